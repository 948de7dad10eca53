package cz.zenvovan.helpdesk.middle;

import java.util.Collection;
import java.util.List;

/**
 * Represents a set of Record objects.
 */
public interface RecordSet {

	/**
	 * Returns a list of strings, where every string represents one Record.
	 *
	 * @return list representation of the set
	 */
	public List toList();

	/**
	 * Creates a new record and return it. The new record is not 
	 * automatically stored in the set.
	 *
	 * @return a new record
	 */
	public Record newRecord();

	/**
	 * Returns an existing record with specified id if one exists. Returns null
	 * elsewise. 
	 *
	 * @param id identifier of the searched record
	 * @return record with specified id
	 */
	public Record getRecord(String id);

	/**
	 * Stores a record in the set.
	 *
	 * @param record to be stored
	 */
	public void store(Record record);

	/**
	 * Return ids of all records in the set.
	 *
	 * @return id collection
	 */
	public Collection getRecordIds();

	/**
	 * Return all records in the set.
	 *
	 * @return record collection
	 */
	public Collection getRecords();
	
	/**
	 * Returns all records in the set wrapped in a subset.
	 * 
	 * @return all records in the set wrapped in a subset
	 */
	public RecordSubset getAllRecords();
}
