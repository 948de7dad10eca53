/*
 * Empty marker type; Grammar only checks whether an instance exists.
 */
package de.belvotia.dscript;

public class Transaction {
}
