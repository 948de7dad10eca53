/*
 * Wraps a collection's iterator: hasMore and openNext delegate to hasNext and next, casting each
 * element to Content.
 */
package cz.zenvovan.helpdesk.metadata;

public class MetatagEnumImpl implements MetatagEnum
{
	protected java.util.Iterator iter;

	/**
	 * A non-Collection argument throws ClassCastException here; a non-Content element only fails
	 * later, in openNext, and openNext past the end throws NoSuchElementException.
	 */
	public MetatagEnumImpl(Object obj) {
		iter = ((java.util.Collection)obj).iterator();
	}

	public boolean hasMore() {
		return iter.hasNext();
	}

	public Content openNext() {
		return (Content)iter.next();
	}
}
