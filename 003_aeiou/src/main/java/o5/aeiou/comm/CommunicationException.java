/*
 * Checked exception for channel failures, always reporting one fixed message.
 */
package o5.aeiou.comm;

public class CommunicationException extends Exception {
	public String getMessage() { return "Communication exception"; }
}
