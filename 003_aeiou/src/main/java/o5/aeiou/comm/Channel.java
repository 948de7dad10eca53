package o5.aeiou.comm;

public interface Channel {

/**
 * Type-less method for communication protocol
 */
	void send(String str) throws CommunicationException;
	/**
	 * Each send on one end is meant to be matched by one receive on the other.
	 */
	String receive() throws CommunicationException;
	void close();
	/**
	 * Discard this channel - not closing socket.
	 */
	void discard();

}
