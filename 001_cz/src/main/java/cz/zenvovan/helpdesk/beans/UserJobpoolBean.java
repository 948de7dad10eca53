package cz.zenvovan.helpdesk.beans;

/**
 * Pool of a user with the letter of the user's role in it.
 */
public class UserJobpoolBean {
	/**
	 * The id is kept as a String here, not as an int as in the other beans.
	 */
	String id;
	String poolName;
	String role;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
