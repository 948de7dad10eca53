/*
 * Links one user to one jobpool, by id and optionally by loaded object, together with that user's
 * notification settings for the jobpool. The id fields and the object fields are set
 * independently, so keeping them consistent is the caller's job. ownnotif starts false.
 */
package cz.zenvovan.jobpool.beans;

/**
 * Bean representing assignment between jobpool and user.
 */
public class JobpoolUser {
	
	/**
	 * Values 1, 2 and 4; nothing in this class checks that notifBy or notifType holds one of them.
	 */
	public static final int NOTIF_NEVER = 1;
	public static final int NOTIF_ALWAYS = 2;
	public static final int NOTIF_CUSTOM = 4;
	
	/**
	 * The fields have package access, so other classes in this package can read and write them
	 * without the accessors.
	 */
	int id;
	
	int userId;
	
	/**
	 * setUser does not update userId, and setJobpool does not update jobpoolId.
	 */
	User user;
	
	int jobpoolId;
	
	Jobpool jobpool;
	
	int notifBy;
	
	int notifType;
	
	int notifInterval;
	
	String notifStart;
	
	String notifStop;
	
	boolean ownnotif = false;

	public int getId() {
		return id;
	}

	public int getNotifBy() {
		return notifBy;
	}

	public int getNotifInterval() {
		return notifInterval;
	}

	public String getNotifStart() {
		return notifStart;
	}

	public String getNotifStop() {
		return notifStop;
	}

	public int getNotifType() {
		return notifType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNotifBy(int notifBy) {
		this.notifBy = notifBy;
	}

	public void setNotifInterval(int notifInterval) {
		this.notifInterval = notifInterval;
	}

	public void setNotifStart(String notifStart) {
		this.notifStart = notifStart;
	}

	public void setNotifStop(String notifStop) {
		this.notifStop = notifStop;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Jobpool getJobpool() {
		return jobpool;
	}

	public void setJobpool(Jobpool jobpool) {
		this.jobpool = jobpool;
	}

	public boolean isOwnnotif() {
		return ownnotif;
	}

	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	public void setOwnnotif(boolean ownnotif) {
		this.ownnotif = ownnotif;
	}

	public int getJobpoolId() {
		return jobpoolId;
	}

	public int getUserId() {
		return userId;
	}

	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
