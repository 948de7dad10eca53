/*
 * Abstract plugin hook: subclasses supply a lookup of objects by key and a key string of their
 * own.
 */
package de.belvotia.script;

public abstract class PluginController {
   public abstract Object get(Object key);
   public abstract String getKey();
}
