package o5.aeiou.teledata;

/**
 * Handles the answer of a service called in a thread.
 * @see Manager#callServiceInThread(int, String[], ServiceRunnable)
 */
public interface ServiceRunnable {
	/**
	 * Receives the answer. failed is called when there is none.
	 */
	public void perform(String[] result);
	public void failed();
}
