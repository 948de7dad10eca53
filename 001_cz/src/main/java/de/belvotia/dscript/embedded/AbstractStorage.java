package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;

/**
 * Base class for storage predicates
 * 
 * 
 */
public abstract class AbstractStorage extends AbstractEmbeddedPredicate {

}
