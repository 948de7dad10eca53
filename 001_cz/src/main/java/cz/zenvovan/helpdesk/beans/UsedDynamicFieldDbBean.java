package cz.zenvovan.helpdesk.beans;

/**
 * One database row of a dynamic field used in a pool: the value (visible, visible in overview
 * or access) of a role for a state; stateId -2 is visible, -3 visible in overview.
 */
public class UsedDynamicFieldDbBean {
	/**
	 * fieldId is an Integer and may be null, unlike the other ids.
	 */
	Integer fieldId;
	int jobpoolId;
	int sort;
	int roleId;
	/**
	 * Besides state ids, this holds -2 or -3, as described above.
	 */
	int stateId;
	boolean value;

	public Integer getFieldId() {
		return fieldId;
	}

	public void setFieldId(Integer fieldId) {
		this.fieldId = fieldId;
	}

	public int getJobpoolId() {
		return jobpoolId;
	}

	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
