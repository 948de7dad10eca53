package o5.aeiou.teledata;

import java.util.Collection;

/**
 * An index of the values of one field in a record set engine.
 */
public interface Index {
	/** Returns the ids (Long) of the records whose field has the value. */
	public Collection getCollection(String value);
	/**
	 * Brings the entry for one record up to date.
	 */
	public void refresh(Record record);
	public void refresh(RecordSetEngine engine, long recordId);
}
