/*
 * Plain mutable pair of a role id and a jobpool id; both stay 0 until set.
 */
package cz.zenvovan.jobpool.beans;

/**
 * Beans entrito opravneni.
 * 
 */
public class AccessListEntry {
	
	private int roleId;
	private int jobpoolId;

	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public int getJobpoolId() {
		return jobpoolId;
	}
	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}
}
