/*
 * Plain bean for a job's subject, description, urgency flag, pool id and deadline, accessed only
 * through its getters and setters.
 */
package cz.zenvovan.webservice.beans;

public class Job {

	private String subject, decription;
	/**
	 * A new job is not urgent until setUrgent(true) is called.
	 */
	private boolean urgent = false;

	private int poolId;

	/**
	 * The deadline is kept as text; nothing here parses or checks it.
	 */
	private String deadline;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String name) {
		this.subject = name;
	}

	public boolean getUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urg) {
		this.urgent = urg;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public int getPoolId() {
		return poolId;
	}

	public void setPoolId(int poolId) {
		this.poolId = poolId;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String finalDate) {
		this.deadline = finalDate;
	}

}
