/*
 * Stores and reads user-to-job-pool links through iBatis statements in the JobpoolUsers namespace,
 * run via Spring's SqlMapClientTemplate. insertOrUpdate counts the matching rows for the bean and
 * then hands it to either update or create.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.JobpoolUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class JobpoolUsersImpl extends SqlMapClientDaoSupport implements JobpoolUsers {

	public boolean insertOrUpdate(JobpoolUser ju) {
		Integer countJPU = (Integer) getSqlMapClientTemplate().queryForObject("JobpoolUsers.getCountJobpoolUser",ju);
		// Any count above zero means a row already exists, so it is updated instead of inserted.
		if (countJPU.intValue() > 0) {
			return update(ju);
		}
		else {
			return create(ju);
		}
	}
	
	public boolean create(JobpoolUser ju) {
		boolean ret = true;
		// An attached User's id replaces userId; with no User, the existing userId is kept. The
		// next line applies the same rule to the jobpool. update passes the bean as it is, so its
		// ids must already be set.
		ju.setUserId(ju.getUser() == null?ju.getUserId():ju.getUser().getId());
		ju.setJobpoolId(ju.getJobpool() == null?ju.getJobpoolId():ju.getJobpool().getId());
		getSqlMapClientTemplate().insert("JobpoolUsers.insertJobpoolUser", ju);
		return ret;
	}

	public boolean update(JobpoolUser ju) {
		getSqlMapClientTemplate().update("JobpoolUsers.updateJobpoolUser", ju);
		return true;
	}

	public List<JobpoolUser> getJobpoolUsers(Integer jobpoolId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("jobpoolId", jobpoolId);
		// Only jobpoolId is put in the map, so the shared statement gets no userId.
		return (List<JobpoolUser>) getSqlMapClientTemplate().queryForList("JobpoolUsers.getJobpoolUser",p);
	}

	public JobpoolUser getJobpoolUser(Integer userId, Integer jobpoolId) {

		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("userId", userId);
		p.put("jobpoolId", jobpoolId);
		// Same statement as getJobpoolUsers, but with userId added; queryForObject expects at most
		// one row.
		return (JobpoolUser) getSqlMapClientTemplate().queryForObject("JobpoolUsers.getJobpoolUser",p);
	}

	public Integer deleteAll(Integer poolId) {
		return getSqlMapClientTemplate().delete("JobpoolUsers.deleteJobpoolUser", poolId);
	}
	

}
