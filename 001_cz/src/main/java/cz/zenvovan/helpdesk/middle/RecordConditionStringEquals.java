package cz.zenvovan.helpdesk.middle;

/**
 * Tests if the field of specified name containes string that is equal to the defined argument.
 */
public class RecordConditionStringEquals extends RecordCondition {
	
	protected String name;
	
	protected String value;
	
	public RecordConditionStringEquals(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public boolean matches(Record record) {
		// hasField is checked first, so a record without the field does not match rather than
		// failing on a missing value.
		return (record.hasField(name)) && (record.getField(name).equals(value));
	}

}
