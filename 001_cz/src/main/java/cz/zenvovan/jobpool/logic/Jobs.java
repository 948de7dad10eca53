/*
 * Declares the service contract for jobs: querying, creating, updating, taking or assigning,
 * archiving, and statistics. The type-level @Transactional makes each method read-only at
 * READ_COMMITTED unless the method has its own annotation. Writes override it as read-write:
 * SERIALIZABLE for the map-based update, the marktime updates, takeOrAssign and the description
 * and name edits, and READ_COMMITTED for the rest.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.FunctionFilterBean;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.ListTasksBean;
import cz.zenvovan.jobpool.beans.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
public interface Jobs {
    public List<Job> getAllJobs(Map filter);

    FunctionFilterBean getJobAllId(int jobId);


    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public boolean update(Map newJob);

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public boolean updateMarktimeState(int jobId, int marktimeState);


	/**
	 * The three-argument overload also sets marktimeState in the same call.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public boolean updateMarktimeTaskId(int jobId, String marktimeTaskId);


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public boolean updateMarktimeTaskId(int jobId, String marktimeTaskId, int marktimeState);


	/**
	 * Creation returns the HistoryState entries as a list, not an id.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public List<HistoryState> create(Job newJob);


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	List getJobABC(int customerId);

	/**
	 * Unlike update(Map), this overload returns a raw List and runs at READ_COMMITTED instead of
	 * SERIALIZABLE.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	List update(Job job);


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	boolean takeOrAssign(Job job);


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public Integer deleteAll(Integer jobpoolId);


	/**
	 * Has no annotation of its own, so it takes the interface default: read-only at
	 * READ_COMMITTED.
	 */
	List moveToArchiv();


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	void updateArchivJob(int jobId, int idx);


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	List findValueInDynamicField(int fieldId, String value, Set<Integer> pools);

	Job getJob(int jobId);

    Job getJob(Map map);

    Job getJobByComponentId(int componentId);


	/**
	 * Takes a jobSeqId together with a jobpoolId, whereas getJob(int) takes only jobId.
	 */
	Job getJob(int jobSeqId, int jobpoolId);


	/**
	 * Returns a single HistoryState for the take, unlike create, which returns a list.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	HistoryState takeJob(int id, int userId);

	int getNextJob(int jobpoolId);

	/**
	 * List form of getNextJob for the same pool id.
	 */
	List getNextJobList(int jobpoolId);


	void convert(Job job);

    ComponentBuilder getBuilder();

    public void setBuilder(cz.zenvovan.helpdesk.middle.ComponentBuilder builder);

    List getListJobs(Map map);

    /**
     * Both text edits run at SERIALIZABLE and return a String, not a boolean.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
    String updateJobDescription(int jobId, String jobDescription);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
    String updateJobName(int jobId, String jobName);

	public Statistics getStatistics(User logged, List<Integer> dynamicFieldIds, Integer useArchive, String where);

    /**
     * Takes a ListTasksBean and returns one, so the request and the result share one bean type.
     */
    ListTasksBean getListTasks(ListTasksBean listTasksBean);
}
