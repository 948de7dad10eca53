/*
 * Declares an empty Query type with no fields or methods.
 */
package de.belvotia.dscript;

public class Query {}
