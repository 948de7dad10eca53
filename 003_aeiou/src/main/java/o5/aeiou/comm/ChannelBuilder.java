/*
 * Opens TCP connections and wraps each connected socket in a plain, typed or secure channel
 * object. The new* methods connect out to a host and port. The get* methods listen on a local port
 * and block in accept until a peer connects. All three get* methods share one ServerSocket per
 * port through serverSockets, so a later call on the same port takes the next waiting connection
 * instead of binding again. Every method turns an IOException into a null result, so callers must
 * check what they get back.
 */
package o5.aeiou.comm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods for creating new communication channels.
 * NETWORK FACTORY
 */
public class ChannelBuilder {

	/**
	 * Maps an Integer port to the ServerSocket listening on it; entries are added on first use and
	 * never removed here.
	 */
	protected Map serverSockets;

	public ChannelBuilder() {
		serverSockets = new HashMap();
	}

	public Channel newChannel(String hostname, int port) {
		try {
			Socket socket = new Socket(hostname, port);
			return new ChannelCore(socket);
		} catch (IOException e) {
			return null;
		}
	}
	
	public TypedChannel newTypedChannel(String hostname, int port) {
			try {
				Socket socket = new Socket(hostname, port);
				return new TypedChannelCore(socket);
			} catch (IOException e) {
				return null;
			}
	}

	public SecureChannel newSecureChannel(String hostname, int port) {
			try {
				Socket socket = new Socket(hostname, port);
				return new SecureChannelCore(socket);
			} catch (IOException e) {
				return null;
			}
		}

	public Channel getChannel(int port) {
		try {
			Integer iPort = new Integer(port);
			ServerSocket serverSock = (ServerSocket) serverSockets.get(iPort);
			if (serverSock == null) {
				serverSock = new ServerSocket(port);
				serverSockets.put(iPort, serverSock);
			}
			Socket socket = serverSock.accept();
			return new ChannelCore(socket);
		} catch (IOException e) {
			return null;
		}
	}
	
	public TypedChannel getTypedChannel(int port) {
		try {
				Integer iPort = new Integer(port);
				ServerSocket serverSock = (ServerSocket) serverSockets.get(iPort);
				if (serverSock == null) {
					serverSock = new ServerSocket(port);
					serverSockets.put(iPort, serverSock);
				}
				Socket socket = serverSock.accept();
				return new TypedChannelCore(socket);
			} catch (IOException e) {
				return null;
			}
	}

	public SecureChannel getSecureChannel(int port) {
		try {
				Integer iPort = new Integer(port);
				ServerSocket serverSock = (ServerSocket) serverSockets.get(iPort);
				if (serverSock == null) {
					serverSock = new ServerSocket(port);
					serverSockets.put(iPort, serverSock);
				}
				Socket socket = serverSock.accept();
				return new SecureChannelCore(socket);
			} catch (IOException e) {
				return null;
			}
		}

}
