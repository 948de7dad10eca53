package cz.zenvovan.helpdesk.middle;

import java.util.Collection;
import java.util.List;

/**
 * A container for data stored as named string fields. Each record has
 * a string identifier.
 */
public interface Record {

	/**
	 * Returns a list of string, where each value represents one part of this record. The first
	 * position in the list is the record id. 
	 *
	 * @return the list with all fields values of this record and its id
	 */
	public List toList();

	/**
	 * Sets the value of a field.
	 *
	 * @param name name of the field
	 * @param value value of the field
	 */
	public void setField(String name, String value);

	/**
	 * Sets boolean value of a field.
	 *
	 * @param name name of the field
	 * @param value boolean value of the field (1 for true, 0 for false)
	 */
	public void setField(String name, boolean value);

	/**
	 * Sets integer value of a field.
	 *
	 * @param name name of the field
	 * @param value integer value of the field
	 */
	public void setField(String name, int value);

	/**
	 * Returns String value of a field.
	 *
	 * @param name name of the field
	 * @return string value of the field
	 */
	public String getField(String name);

	/**
	 * Returns if this record has a field or not.
	 *
	 * @param name name of the field
	 * @return true if the record contains the field, false otherwise
	 */
	public boolean hasField(String name);

	/**
	 * Sets the value of a field as list of strings.
	 *
	 * @param name name of the field
	 * @param value value of the field
	 */
	public void setField(String name, List value);

	/**
	 * Returns list of string, which the field value contains.
	 *
	 * @param name name of the field
	 * @return list of strings stored in the field
	 */
	public List getFieldAsList(String name);

	/**
	 * Returns integer value of a field.
	 *
	 * @param name name of the field
	 * @return integer value of the field
	 */
	public int getFieldAsInteger(String name);

	/**
	 * Returns boolean value of a field.
	 *
	 * @param name name of the field
	 * @return true if the value is 1, false otherwise
	 */
	public boolean getFieldAsBoolean(String name);

	/**
	 * Sets the value of a field as Record.
	 *
	 * @param name name of the field
	 * @param value value of the field
	 */
	public void setField(String name, Record value);

	/**
	 * Returns Record that is value of the field.
	 *
	 * @param name name of the field
	 * @return record which is value of the field
	 */
	public Record getFieldAsRecord(String name);

	/**
	 * Sets the value of a field as RecordSet.
	 *
	 * @param name name of the field
	 * @param value value of the field
	 */
	public void setField(String name, RecordSet value);

	/**
	 * Returns RecordSet that is value of the field.
	 *
	 * @param name name of the field
	 * @return record set which is value of the field
	 */
	public RecordSet getFieldAsRecordSet(String name);

	/**
	 * Returns a collection of names of all fields.
	 * 
	 * @return collection of names
	 */
	public Collection getFieldNames();

	/**
	 * Returns an identifier of this Record. 
	 *
	 * @return identifier of this record
	 */
	public String getId();
}
