/*
 * Declares the email log service with Spring transaction rules: methods join any running
 * transaction under READ_COMMITTED and are read-only by default. Only add, delete and bulk
 * override this with readOnly=false. Getters and setters expose the collaborators and message
 * resources.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.EmailLog;
import cz.zenvovan.jobpool.beans.JobpoolUser;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.apache.struts.util.MessageResources;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=true, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
public interface EmailLogs {
	
	public JobpoolUsers getJobpoolUsers();

	public void setJobpoolUsers(JobpoolUsers jobpoolUsers);

	public Jobpools getJobpools();

	public void setJobpools(Jobpools jobpools);

	public Users getUsers();

	public void setUsers(Users users);

	public List list(Calendar time, int userId, int jobpoolId);

	/**
	 * Each writing method needs its own readOnly=false annotation, since without it the
	 * interface-level read-only setting applies.
	 */
	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	public boolean add(EmailLog el) throws SQLException;

	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	public boolean delete(int userId, int jobpoolId, Calendar day);

	@Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	public JobpoolUser bulk(Calendar day);

	public MessageResources getResources();

	public void setResources(MessageResources resources);

}
