/*
 * Orders Records by one named field's string value, using the parent comparator and flipping its
 * sign by direction.
 */
package o5.aeiou.util;

import o5.aeiou.teledata.Record;

/** Regarding Record.getField(key) */
public class RecordComparator extends AutoComparator {
	
	public RecordComparator(String key) {
		this(key, -1);
	}
	
	/** @param dir -1 = ascending 1 = descending*/
	public RecordComparator(String key, int dir) {
		this.key = key;
		// Stored negated: -1 becomes 1, keeping the parent's order; 1 becomes -1, reversing it.
		this.dir = -dir;
	}
	
	public int compare(Object o1, Object o2) {
		Record rec1 = (Record) o1;
		Record rec2 = (Record) o2;
		String value1 = rec1.getField(this.key);
		String value2 = rec2.getField(this.key);
		if (value1 == null) value1 = "";
		if (value2 == null) value2 = "";
		return (this.dir * super.compare(value1, value2));
	}
	
	protected String key;
	protected int dir;
	
} // RecordComparator
