/*
 * Adds integer and byte-stream messages on top of the line-based text channel. Integers travel as
 * decimal text. A stream is read fully into memory and sent as one encoded message. On receipt,
 * the bytes are handed back through a pipe that a helper thread fills.
 */
package o5.aeiou.comm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Typed implementation of channel.
 *
 */
public class TypedChannelCore extends ChannelCore 
							  implements TypedChannel {

	public TypedChannelCore(Socket socket) {
		super(socket);
	}

	public void send(int i) throws CommunicationException {
		send(String.valueOf(i));
	}
	
	public void send(InputStream is) throws CommunicationException {
		try {
			is = new BufferedInputStream(is);
			ArrayList al = new ArrayList();
			int data;
			while( (data = is.read()) != -1 )
				al.add(new Byte((byte)data));
			is.close();

			byte[] bytes = new byte[al.size()];
			for(int i = 0; i < al.size(); i++)
				bytes[i] = ((Byte)al.get(i)).byteValue();
			
			send(bytes);
		} catch (IOException ioe) {
			valid = false;
			throw new CommunicationException();	
		}
	}
	
	public int receiveInt() throws CommunicationException {
		// A message that is not a decimal integer makes parseInt throw NumberFormatException,
		// which is not wrapped in CommunicationException.
		return Integer.parseInt(receive());
	}
	
	public InputStream receiveStream() throws CommunicationException {
		try {
			final byte[] data = receiveBytes();

			final InvalidablePipedInputStream pis = new InvalidablePipedInputStream();
			final PipedOutputStream pos = new PipedOutputStream(pis);
			
			// A separate thread writes into the pipe because a PipedOutputStream blocks when the
			// pipe buffer is full, until the reader drains it. Writing here before returning the
			// stream would hang on large messages.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						for(int i = 0; i < data.length; i++)
							pos.write(data[i]);
						pos.close();
						} catch (IOException ioe) {
							pis.invalidate();
						}
					}
			});
			thread.start();
	
			return pis;
		} catch (IOException ioe) {
			valid = false;
			throw new CommunicationException();	
		}
	}
	
	static class InvalidablePipedInputStream extends PipedInputStream {
		private boolean valid = true;
		
		public void invalidate() {
			valid = false;
		}
		
		public InvalidablePipedInputStream() {
			super();
		}
		
		public int read() throws IOException {
			if( valid )
				return super.read();
			else
				throw new IOException();
		}
	}
}
