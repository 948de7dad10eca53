/*
 * Plain mutable holder for one job's id, creator id, deadline, pool id and state id, each read and
 * written through a matching getter and setter with no checks.
 */
package cz.zenvovan.jobpool.beans;

import java.util.Date;

public class MoveToArchiveBean {
	private int jobId;
	private int jobCreatedBy;
	/**
	 * Only this field can be null; the int fields start at 0 when unset.
	 */
	private Date jobDeadline;
	private int jobJobpoolId;
	private int jobStateId;
	
	public int getJobId() {
		return jobId;
	}
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	public int getJobCreatedBy() {
		return jobCreatedBy;
	}
	public void setJobCreatedBy(int jobCreatedBy) {
		this.jobCreatedBy = jobCreatedBy;
	}
	public Date getJobDeadline() {
		return jobDeadline;
	}
	/**
	 * Stores the caller's Date object itself, so later changes to that object show through
	 * getJobDeadline.
	 */
	public void setJobDeadline(Date jobDeadline) {
		this.jobDeadline = jobDeadline;
	}
	public int getJobJobpoolId() {
		return jobJobpoolId;
	}
	public void setJobJobpoolId(int jobJobpoolId) {
		this.jobJobpoolId = jobJobpoolId;
	}
	public int getJobStateId() {
		return jobStateId;
	}
	public void setJobStateId(int jobStateId) {
		this.jobStateId = jobStateId;
	}
}
