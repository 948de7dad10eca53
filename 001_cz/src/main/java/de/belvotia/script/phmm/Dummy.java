/*
 * An empty class with no members, state or behaviour.
 */
package de.belvotia.script.phmm;

public class Dummy {

}
