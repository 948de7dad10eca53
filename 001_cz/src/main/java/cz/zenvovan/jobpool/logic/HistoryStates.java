package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;

import java.util.List;
import java.util.Locale;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods default to read-only READ_COMMITTED transactions. Every method that writes must carry
 * its own readOnly=false annotation.
 */
@Transactional(readOnly=true, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
public interface HistoryStates {
    
    /**
     * Role 0 is the pool owner, who sees all dynamic fields, prices and deadlines. Other roles are
     * filtered by the pool's visibility rules.
     */
    List<HistoryState> list(int jobId, int poolId, int role, Locale locale, int langId, boolean extended);
    
    /**
     * HistoryStates.getHistoryState
     * @param jobId
     * @return list of used HistoryState.
     */
    List<HistoryState> getHistoryStateOnly(String jobId);
    /**
     * Takes the job id as a String, like getHistoryStateOnly.
     */
    List<Integer> getHistoryStateId(String jobId);

    /**
     * HistoryStates.getHistoryState
     */
    List<HistoryState> getHistoryStateStateId(int jobId, int stateId);
    
    /**
     * List of HistoryState loaded by HistoryStates.getHistoryState
     * @param jobId
     * @param poolId
     * @return list of used HistoryState.
     */
    List<HistoryState> list(int jobId, int poolId);
    
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
	int create(HistoryState hs);
    /**
     * Generates a fresh bundle id, so the entry forms its own bundle.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    int createMarktimeHistory(Job j, User u);
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    int createMarktimeHistory(Job j, User u, String bundleId);
    
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    Integer deleteAll(Integer jobId);
    
    /**
     * Loads one entry by its history state id.
     */
    HistoryState getHistoryState(int historyStateId);
    
    public ComponentBuilder getBuilder();
    
    public void setBuilder(ComponentBuilder builder);

    /**
     * HistoryStates.insertHistoryStateArchived
     * @param jobId
     * @param stateId
     * @param userId
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.SERIALIZABLE)
    void insertHistoryStateArchived(int jobId, int stateId, int userId);

    /**
     * Get last assigned user
     * HistoryStates.lastAssigned
     */    
    HistoryState getLastAssigned(int jobId);
    
    /**
     * Saves to database the information about deleting of job in MarkTime.
     * @param j - updated job
     * @param u - worker which updates job
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    void deletedMarktimeHistory(Job j, User u);
    
    /**
     * Pass one bundleId to several calls so their entries can later be fetched together by
     * getHistoryStateByBundledId.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED)
    void deletedMarktimeHistory(Job j, User u, String bundleId);
    
    /**
     * Returns all entries sharing the given bundle id.
     */
    List<HistoryState> getHistoryStateByBundledId(String bundledId);
}
