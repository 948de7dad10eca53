/*
 * Collects appended objects and turns them into text only when getStringBuffer or toString runs,
 * so each object's toString is taken at that moment; null entries give empty text.
 */
package cz.zenvovan.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LazyStringBuffer {
	protected List elements = new ArrayList();

	public LazyStringBuffer append(Object obj) {
		elements.add(obj);
		return this;
	}

	public LazyStringBuffer append(char x) {
		elements.add(String.valueOf(x));
		return this;
	}

	/**
	 * Drops the last appended entry as a whole, not one character; does nothing when empty.
	 */
	public LazyStringBuffer deleteLastElement() {
		if (elements.size() > 0) {
			elements.remove(elements.size() - 1);
		}
		return this;
	}
	
	public StringBuffer getStringBuffer() {
		StringBuffer sb = new StringBuffer();
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			sb.append(obj != null ? obj.toString() : "");
		}
		return sb;
	}
	
	public String toString() {
		return getStringBuffer().toString();
	}
	
}
