package o5.aeiou.teledata;

/**
 * Classes implementing this interface may be on the lookout for notifications
 * on the events of a transceiver. The relay package translates remote
 * changes of data into local change. If an application is interested in
 * such changes, it may addDeltaListener(...)
 * @see o5.aeiou.relay.Transceiver
 */
public interface DeltaListener {
	//---------------------------------------------------------- Public methods

	/**
	 * Is called on an event received from the transceiver.
	 * @param e the event received.
	 */
	public void notify(o5.aeiou.relay.Delta e);
}
