package o5.aeiou.teledata;

/**
 * Thrown when a record set engine cannot read or write its records.
 */
public class RecordSetException extends Exception {
}
