/*
 * Holds one user's permissions: an admin flag, a customer number, per-jobpool roles, and per-pool
 * AB roles. A single AB role overrides the per-pool AB roles whenever it is zero or above. Four AB
 * action flags are kept alongside. The class is Serializable, so the maps and the flags travel
 * with it.
 */
package cz.zenvovan.jobpool.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class AccessList implements Serializable {
	boolean isadmin = false;
	int iscustomer = 0;
	/**
	 * Keys are Integer jobpool ids and values are Integer roles; the raw map relies on
	 * setJobpoolRight being the only writer, so the casts in getJobpoolRight hold.
	 */
	private HashMap role_map = new HashMap();
	private HashMap ab_map = new HashMap();
	
	
	/**
	 * Defaults to 0, so getABRight ignores ab_map until setABRole is called with a negative value.
	 */
	private int abRole;
	HashMap al = new HashMap();
	boolean abRead, abEdit, abCreate, abDelete;
	
	public boolean isAbCreate() {
		return abCreate;
	}
	public void setAbCreate(boolean abCreate) {
		this.abCreate = abCreate;
	}
	public boolean isAbDelete() {
		return abDelete;
	}
	public void setAbDelete(boolean abDelete) {
		this.abDelete = abDelete;
	}
	public boolean isAbEdit() {
		return abEdit;
	}
	public void setAbEdit(boolean abEdit) {
		this.abEdit = abEdit;
	}
	public boolean isAbRead() {
		return abRead;
	}
	public void setAbRead(boolean abRead) {
		this.abRead = abRead;
	}
	public void setAdmin() {
		isadmin = true;
	}
	
	public boolean isAdmin() {
		return isadmin;
	}
	
	public void setCustomer(int customer) {
		iscustomer = customer;
	}
	public int getCustomer() {
		return iscustomer;
	}
	
	/**
	 * An unknown pool gives -1, which keeps "no role" apart from any stored role, including 0.
	 */
	public int getJobpoolRight(int jobpool_id) {
		Integer role = (Integer)role_map.get(new Integer(jobpool_id));
		if (role != null) {
			return role.intValue();
		} else {
			return -1;
		}
	}
	
	public void setJobpoolRight(int jobpool_id, int role) {
		role_map.put(new Integer(jobpool_id), new Integer(role));
	}
	
	public void setABJobpoolRight(int jobpool_id, int role) {
		ab_map.put(new Integer(jobpool_id), new Integer(role));
	}
	
	/**
	 * With abRole -1 and ab_map {3→2}, pool 3 gives 2 and pool 5 gives 0; with abRole 1, every
	 * pool gives 1.
	 */
	public int getABRight(int pool_id) {
		if (abRole < 0) {
			Integer role = (Integer)ab_map.get(new Integer(pool_id));
			if (role != null) {
				return role.intValue();
			} else {
				return 0;
			}
		} else {
			return abRole;
		}
	}
	
	public void setABRole(int role) {
		this.abRole = role;
	}
	
	/**
	 * Returns the map's live key view rather than a copy, so removing from it removes the pool's
	 * role.
	 */
	public Set getJobpools() {
		return role_map.keySet();
	}
	
	public Set getABJobpools() {
		return ab_map.keySet();
	}
	
	/**
	 * Looks only at the four flags, never at abRole or ab_map.
	 */
	public boolean hasAccessToAB() {
		return abRead || abEdit || abCreate || abDelete;
	}
	
	/**
	 * Metoda pro debug
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("AccessList: \n");
		sb.append(role_map.toString());
		sb.append("\nAB: ");
		sb.append(abRole);
		sb.append("\n");
		sb.append(ab_map.toString());
		return sb.toString();
	}

}
