/*
 * Plain holder for one logged e-mail: the job, job sequence and job pool ids it belongs to, the
 * user, its title and body, and its creation time kept as text. It has no logic, and every field
 * is read and written only through its getters and setters.
 */
package cz.zenvovan.jobpool.beans;

public class EmailLog {
	int jobId;
	int jobSeqId;
	int jobpoolId;
	User user;
	String title;
	String body;
	/**
	 * Kept as a String, not a Date, so its format is whatever the caller stores.
	 */
	String created;
	public String getBody() {
		return body;
	}
	public String getCreated() {
		return created;
	}
	public int getJobId() {
		return jobId;
	}
	public int getJobpoolId() {
		return jobpoolId;
	}
	public int getJobSeqId() {
		return jobSeqId;
	}
	public String getTitle() {
		return title;
	}
	public User getUser() {
		return user;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}
	public void setJobSeqId(int jobSeqId) {
		this.jobSeqId = jobSeqId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
