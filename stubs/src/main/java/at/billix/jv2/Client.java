/*
 * Stand-in for at.billix.jv2.Client, the object client of a JAM2 server,
 * which no registry serves. The teledata Manager only stores and returns it.
 */
package at.billix.jv2;

public class Client {
}
