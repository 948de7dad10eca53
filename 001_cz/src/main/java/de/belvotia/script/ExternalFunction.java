/*
 * Abstract source of Function objects, found or built by name in the way each subclass chooses.
 */
package de.belvotia.script;

public abstract class ExternalFunction {
   public abstract Function getFunction(String name);
}
