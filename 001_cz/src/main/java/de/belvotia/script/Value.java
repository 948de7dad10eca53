package de.belvotia.script;

/**
 * A marker interface which says that the object is not
 * an expression but a concrete value.
 */
public interface Value {

}
