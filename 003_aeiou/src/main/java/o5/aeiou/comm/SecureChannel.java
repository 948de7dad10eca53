/*
 * Declares a typed channel that ends an exchange with a handshake: one side calls commit or
 * rollback, and the peer calls finish to learn which was chosen. discard drops the channel without
 * closing its socket.
 */
package o5.aeiou.comm;

import java.io.InputStream;

public interface SecureChannel {
	
	void send(String str) throws CommunicationException;
	void send(int i) throws CommunicationException;
	void send(InputStream is) throws CommunicationException;
	
	String receive() throws CommunicationException;
	int receiveInt() throws CommunicationException;
	InputStream receiveStream() throws CommunicationException;
	
	void close();

	void finish() throws CommunicationException;	
	void commit() throws CommunicationException;
	void rollback() throws CommunicationException;
	
	void discard();
}
