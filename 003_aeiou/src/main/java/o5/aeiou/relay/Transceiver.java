package o5.aeiou.relay;

import java.util.List;

/**
 * Sends the deltas of the local member to the relay and hands the deltas
 * that the relay keeps for it to <code>process</code>.
 */
public interface Transceiver {

	/**
	 * Syncs with the relay every <code>period</code> milliseconds.
	 * @param daemon whether the sync thread may end with the program
	 */
	public void schedule(int period, boolean daemon);

	/**
	 * Keeps a delta for an addressee until the relay has taken it.
	 */
	public void post(String addressee, String data);

	/**
	 * Asks the relay for a service; waits for the answer.
	 * @return the answer, or null if the service could not be called
	 */
	public String[] callService(int service, String[] params);

	/**
	 * Makes a delta for the local member out of the elements of a received delta.
	 */
	public Delta createDelta(List items);
}
