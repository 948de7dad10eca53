/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package de.belvotia.profilehmm.xml;

public class Dummy
{
}
