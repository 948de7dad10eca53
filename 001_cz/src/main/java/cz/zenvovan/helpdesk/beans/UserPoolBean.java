/*
 * Describes one pool a user belongs to, with role, pool id, name and status, ordered by pool name.
 */
package cz.zenvovan.helpdesk.beans;

/**
 * objekt osahujici informace o poolech, ve kterych je uzivatel urcite roli
 */
public class UserPoolBean implements java.lang.Comparable {
					
	private int role;
	private int idPool;
	private String poolName;
	private int poolStatus;
	
	/**
	 * Leaves poolName null, which compareTo cannot handle until a name is set.
	 */
	public UserPoolBean() {
		
	}
	
	public UserPoolBean(int role, int idPool, String poolName) {
		this.role = role;
		this.idPool = idPool;
		this.poolName = poolName;
	}
	
	public int getPoolStatus() {
		return poolStatus;
	}
	public void setPoolStatus(int poolStatus) {
		this.poolStatus = poolStatus;
	}
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}	
	public int getIdPool() {
		return idPool;
	}
	public void setIdPool(int idPool) {
		this.idPool = idPool;
	}

	/**
	 * Compares pool names only, case-sensitively, so both names must be non-null, and two pools
	 * with the same name compare as equal and would be a single entry in a TreeSet.
	 */
	public int compareTo(Object o) {
		UserPoolBean upb = (UserPoolBean)o;
		return getPoolName().compareTo(upb.getPoolName());
	}
}
