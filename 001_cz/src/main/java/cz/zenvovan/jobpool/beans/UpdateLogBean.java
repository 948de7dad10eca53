/*
 * Mutable row bean holding a version number, a state string and start and stop times, each read
 * and written by a plain getter and setter.
 */
package cz.zenvovan.jobpool.beans;

/**
 * Row of the update log: the state of one database update version.
 */
public class UpdateLogBean {
	/**
	 * The state field is a plain String, so the setter does not enforce these three constants.
	 */
	public static final String RUNNING = "RUNNING";
	public static final String DONE_SUCCESSFUL = "DONE_SUCCESSFUL";
	public static final String DONE_WITH_ERROR = "DONE_WITH_ERROR";

	private int version;
	private String state;
	/**
	 * Both times default to 0 until set.
	 */
	private long timeStart;
	private long timeStop;
	private String comment;

	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public long getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}
	public long getTimeStop() {
		return timeStop;
	}
	public void setTimeStop(long timeStop) {
		this.timeStop = timeStop;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
