package o5.aeiou.comm;

import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * Writes the given bytes into a piped stream and closes it.
 */
class TypedChannelCoreClosure2 implements Runnable {
	private final byte[] data;
	private final PipedOutputStream pos;
	private final TypedChannelCore core;

	TypedChannelCoreClosure2(TypedChannelCore core, byte[] data, PipedOutputStream pos) {
		this.core = core;
		this.data = data;
		this.pos = pos;
	}

	/**
	 * Runs on its own thread. The reader of the pipe gets end of stream only after close.
	 */
	public void run() {
		try {
			for(int i = 0; i < data.length; i++)
				pos.write(data[i]);
			pos.close();
		} catch (IOException ioe) {
			// write failures are ignored
		}
	}
}
