/*
 * Declares a channel that sends and receives integers and whole byte streams as well as strings,
 * each as one message.
 */
package o5.aeiou.comm;

import java.io.InputStream;

public interface TypedChannel {
	
	void send(String str) throws CommunicationException;
	void send(int i) throws CommunicationException;
	void send(InputStream is) throws CommunicationException;
	
	String receive() throws CommunicationException;
	int receiveInt() throws CommunicationException;
	InputStream receiveStream() throws CommunicationException;
	
	void close();
}
