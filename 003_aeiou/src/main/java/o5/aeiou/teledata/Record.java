package o5.aeiou.teledata;

import java.util.Collection;

/**
 * A record of a <code>RecordSetEngine</code>: named string fields, stored
 * in the <code>records</code> and <code>recordfields</code> tables, one row
 * of <code>records</code> (an object id) for each version.
 */
public interface Record {
	/**
	 * Fields are strings. The long setter stores the value as decimal text.
	 */
	public String getField(String name);
	public void setField(String name, String value);
	public void setField(String name, long value);
	public Collection getFieldNames();
	/** The names of the fields set since the record was read or created. */
	public Collection getChangedFieldNames();
	public long getId();
	public void setId(long id);
	public int getVersion();
	public void setVersion(int version);
	/**
	 * Each version of a record has its own object id.
	 */
	public void setObjectId(int objectId);
	public long getParentId();
	public void setParentId(long parentId);
	public RecordSetEngine getEngine();
}
