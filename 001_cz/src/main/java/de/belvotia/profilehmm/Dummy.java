/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package de.belvotia.profilehmm;

public class Dummy
{
}
