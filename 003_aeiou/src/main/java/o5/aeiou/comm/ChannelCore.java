/*
 * Carries text messages over a socket. Each message is turned into UTF-8 bytes, passed through
 * Base64.encodeBytes with the GZIP and DONT_BREAK_LINES flags, and written as one line. The
 * receiver reads one line and reverses this with Base64.decode, so the encoded text must stay on a
 * single line. The byte-level send and receiveBytes serve subclasses. An IOException in receive or
 * in the string send clears valid and is rethrown as a CommunicationException.
 */
package o5.aeiou.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import o5.aeiou.util.Base64;

/**
 * Supplies basic means of communication over the network.
 * Should not be used in implementation. Only ChannelBuilder should use this class.
 *
 */
public class ChannelCore implements Channel {

	protected Socket socket;
	protected BufferedReader reader;
	protected PrintWriter writer;
	protected boolean valid = true;

	public ChannelCore(Socket socket) {
		try {
			// If either stream cannot be obtained, valid becomes false and socket is never
			// assigned, so a later close on this channel has no socket to work on.
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
			writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			this.socket = socket;
		} catch (IOException ioe) {
			valid = false;
		}
	}

	public boolean isValid() {
		return valid;
	}

	protected void send(byte[] data) throws CommunicationException {
		String packedData = Base64.encodeBytes(data, Base64.GZIP | Base64.DONT_BREAK_LINES);
		writer.println(packedData);
		writer.flush();
	}
	
	public void send(String str) throws CommunicationException {
		try {
			String packedData = Base64.encodeBytes(str.getBytes("UTF8"), Base64.GZIP | Base64.DONT_BREAK_LINES);
			writer.println(packedData);
			writer.flush();
		} catch (IOException ioe) {
			valid = false;
			throw new CommunicationException();
		}
	}

	public String receive() throws CommunicationException {
		try {
			String inputLine = reader.readLine();
			return new String(Base64.decode(inputLine), "UTF8");
		} catch (IOException ioe) {
			valid = false;
			throw new CommunicationException();
		}
	}

	protected byte[] receiveBytes() throws CommunicationException {
		try {
			String inputLine = reader.readLine();
			return Base64.decode(inputLine);
		} catch (IOException ioe) {
			valid = false;
			throw new CommunicationException();
	  }
	}

	public void close() {
		try {
			socket.close();
			reader.close();
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			valid = false;
		}
	}
	
	/**
	 * Discard this channel - not closing socket.
	 */
	public void discard() {
			// Only the references are dropped; the socket and streams are not closed, so they stay
			// open for any other holder.
			reader = null;
			writer = null;
			socket = null;
	}
}
