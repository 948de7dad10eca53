/*
 * Holder of a customer id and a pool id; both are ints, so they read 0 until set.
 */
package cz.zenvovan.jobpool.beans;

/**
 * Customer and pool of a task.
 */
public class FunctionFilterBean {
	private int customerId;
	private int jobpoolId;

	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getJobpoolId() {
		return jobpoolId;
	}
	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}
}
