/*
 * Interface for a named tag whose string attributes can be read, set and tested for presence.
 */
package de.belvotia.util;

public interface AbstractTag {
  public String getName();
  public String getAttribute(String key);
  public String setAttribute(String key, Object value);
  public boolean hasAttribute(String key);
}
