/*
 * Thrown when the peer answered finish with a rollback.
 */
package o5.aeiou.comm;

public class RolledBackException extends CommunicationException {
	public String getMessage() { return "Rolled back exception"; }
}
