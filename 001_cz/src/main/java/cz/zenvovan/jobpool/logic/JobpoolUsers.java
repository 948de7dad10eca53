/*
 * Declares access to pool-user records, which hold per-user settings for a pool, such as the
 * notification schedule EmailLogsImpl reads. The type-level annotation makes reads read-only
 * transactions, and each write method overrides it with a read-write READ_COMMITTED transaction.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.JobpoolUser;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=true, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
public interface JobpoolUsers {

	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	boolean insertOrUpdate(JobpoolUser jobpoolUser);

	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	boolean create(JobpoolUser jobpoolUser);
	
	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    boolean update(JobpoolUser jobpoolUser);
	
	List<JobpoolUser> getJobpoolUsers(Integer jobpoolId);
	
	/**
	 * EmailLogsImpl treats a null result as "no record" and falls back to the pool's schedule.
	 */
	JobpoolUser getJobpoolUser(Integer userId,Integer jobpoolId);

	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	Integer deleteAll(Integer jobpoolId);

}
