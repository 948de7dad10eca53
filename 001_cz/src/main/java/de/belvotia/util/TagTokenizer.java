/*
 * Sequence of tags; call hasNext before each next.
 */
package de.belvotia.util;

public interface TagTokenizer {

    boolean hasNext(); 
    AbstractTag next();

}
