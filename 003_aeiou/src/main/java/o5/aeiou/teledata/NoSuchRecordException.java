package o5.aeiou.teledata;

/**
 * Thrown when a record asked for is not in its engine.
 */
public class NoSuchRecordException extends Exception {
}
