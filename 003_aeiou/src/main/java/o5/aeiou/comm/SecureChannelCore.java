/*
 * Implements the handshake with integer messages. commit sends 1 and rollback sends 2. finish
 * reads one integer, throws RolledBackException on 2, and returns normally on any other value.
 */
package o5.aeiou.comm;

import java.net.Socket;

/**
 * Semi-typed with finish and input stream support implementation.
 *
 */
public class SecureChannelCore extends TypedChannelCore
		implements SecureChannel {

	public SecureChannelCore(Socket socket) {
		super(socket);
	}

	public void finish() throws CommunicationException {
		if( receiveInt() == 2 ) {
			throw new RolledBackException();
		}
	}

	public void commit() throws CommunicationException {
		send(1);
	}

	public void rollback() throws CommunicationException {
		send(2);
	}
}
