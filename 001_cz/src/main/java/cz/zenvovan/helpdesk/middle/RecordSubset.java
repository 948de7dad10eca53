package cz.zenvovan.helpdesk.middle;

import java.util.Collection;

/**
 * A subset of records.
 */
public interface RecordSubset {
	
	/**
	 * Returns the subset of this subset that contains only items with the field
	 * of wanted name that contains wanted string value.
	 * @param fieldname name of the field
	 * @param fieldvalue string value of the field
	 * @return records which have the field of wanted name that contains wanted string value
	 */
	public RecordSubset getSubset(String fieldname, String fieldvalue);
	
	/**
	 * Returns the subset of this subset that contains only items with the field
	 * of wanted name that contains wanted integer value.
	 * @param fieldname name of the field
	 * @param fieldvalue integer value of the field
	 * @return records which have the field of wanted name that contains wanted integer value
	 */
	public RecordSubset getSubset(String fieldname, int fieldvalue);
		
	/**
	 * Returns the subset of this subset that contains only items with the field
	 * of wanted name that contains wanted boolean value.
	 * @param fieldname name of the field
	 * @param fieldvalue boolean value of the field
	 * @return records which have the field of wanted name that contains wanted boolean value
	 */
	public RecordSubset getSubset(String fieldname, boolean fieldvalue);
	
	/**
	 * Returns all records wrapped in this subset.
	 * @return all records wrapped in this subset
	 */
	public Collection getRecords();
	
}
