package o5.aeiou.teledata;

/**
 * Thrown when a telespace cannot be read or changed.
 */
public class TelespaceException extends Exception {
}
