/*
 * Adapts the iterator of a Collection passed as Object; openNext past the end throws
 * NoSuchElementException, and a non-Collection argument throws ClassCastException.
 */
package cz.zenvovan.helpdesk.index;

import java.util.Collection;
import java.util.Iterator;

public class KeywordEnumImpl implements KeywordEnum {

	protected Iterator iter;
	
	public KeywordEnumImpl( Object collection) {
		this.iter =  ( ( Collection) collection).iterator();
	}

	public boolean hasMore() {
		return this.iter.hasNext();
	}

	public Keyword openNext() {
		return (Keyword) this.iter.next();
	}
	
	
	
}
