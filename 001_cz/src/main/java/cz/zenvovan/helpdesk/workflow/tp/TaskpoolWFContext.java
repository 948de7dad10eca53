/*
 * Carries the access lists, job, user and pool that AtomicCondition reads when deciding a
 * transition, plus an optional precalculated role and a level string.
 */
package cz.zenvovan.helpdesk.workflow.tp;

import cz.zenvovan.helpdesk.workflow.WFContext;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.AccessLists;

/**
 * Implementation of {@link WFContext}.
 * 
 */
public class TaskpoolWFContext implements WFContext {

	private Job job;
	private User user;
	private Jobpool pool;
	private AccessLists als;
	/**
	 * Zero means the role is not precalculated, so AtomicCondition looks it up; callers can set it
	 * beforehand to skip the lookup.
	 */
	private int roleId = 0;
	private String level;
	
	public TaskpoolWFContext(AccessLists als, Job job, User user, Jobpool pool) {
		this.als = als;
		this.job = job;
		this.user = user;
		this.pool = pool;
	}
	
	public User getUser() {
		return user;
	}
	
	public AccessLists getAccessLists() {
		return als;
	}
	
	public Job getJob() {
		return job;
	}
	
	public Jobpool getJobpool() {
		return pool;
	}
	
	public int getRoleId() {
		return roleId;
	}
	
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	
	public String getLevel() {
		return level;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	/**
	 * Needs a non-null pool, and shows the three pool settings that the returnTo check relies on.
	 */
	@Override
	public String toString() {
		return String.format("Context: Pool.returnTo = %d, Pool.loopConfirm = %b, Pool.loopCheck = %b",
			pool.getReturnTo(), pool.isShortLoop(), pool.isPoolType()
		);
	}

}
