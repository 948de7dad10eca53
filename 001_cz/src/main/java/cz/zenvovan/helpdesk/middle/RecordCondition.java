package cz.zenvovan.helpdesk.middle;

/**
 * Allows to test a record if it satisfies a condition.
 */
public abstract class RecordCondition {

	/**
	 * Tests the record if it satisfies a condition.
	 *
	 * @param record record to be tested
	 * @return true if the record satisfies a condition
	 */
	public abstract boolean matches(Record record);
}
