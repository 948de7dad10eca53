package cz.zenvovan.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holder na bytes
 */
public class StreamCache {
	protected List bytes = new ArrayList();
	protected Iterator iter;

	/**
	 * Reads the whole stream into memory until -1, one boxed Integer per byte. The stream is not
	 * closed here.
	 */
	public StreamCache(InputStream stream) throws IOException {
		int c;
		while((c = stream.read()) != -1) {
			bytes.add(new Integer(c));
		}
		// The iterator is created after filling, so the list is never changed while iterating.
		iter = bytes.iterator();
	}

	/**
	 * Na vstupu je dalsi znak?
	 * @return
	 */
	public boolean hasMore() {
		return iter.hasNext();
	}

	/**
	 * Vrati jeden vstupni znak (byte)
	 * @return
	 */
	public int openNext() {
		// Returns 0 to 255. When nothing is left it throws NoSuchElementException, so call
		// hasMore() first.
		return ((Integer) iter.next()).intValue();
	}
}
