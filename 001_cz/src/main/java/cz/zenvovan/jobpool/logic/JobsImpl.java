/*
 * Reads and writes job rows through iBATIS statements of the Jobs namespace, using the Spring
 * template inherited from SqlMapClientDaoSupport. Creating a job takes a per-pool sequence number
 * and a component id from two static counters. Both counters are loaded from the database on first
 * use and afterwards advanced only in memory. Creation and edits of name or description re-index
 * the job through TpIndexer after the write. Dynamic fields, history states and the job list used
 * for bulk deletion are reached through the TaskpoolLowLevelDomain singleton.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.apps.ChangeOrder;
import cz.zenvovan.jobpool.beans.FunctionFilterBean;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.ListTasksBean;
import cz.zenvovan.jobpool.beans.MoveToArchiveBean;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.utils.TpIndexer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class JobsImpl extends SqlMapClientDaoSupport implements Jobs {
    private ComponentBuilder builder = null;

    Logger log = Logger.getLogger(JobsImpl.class);

    /**
     * Highest sequence number per pool, keyed by pool id. Loaded once from Jobs.getMaxSeqId;
     * static, so every instance of the class shares it.
     */
    private static HashMap maxSeqId = null;

    /**
     * Last component id handed out; null until the first call loads it.
     */
    private static Integer maxComponentId = null;


    public FunctionFilterBean getJobAllId(int jobId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", new Integer(jobId));
        return (FunctionFilterBean) getSqlMapClientTemplate().queryForObject("Jobs.getJobAllId", p);
    }

    /**
     * Lists one customer's jobs, always passing status id 1 to the statement.
     */
    public List getJobABC(int customer) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("statusId", new Integer(1));
        p.put("customerId", new Integer(customer));
        return getSqlMapClientTemplate().queryForList("Jobs.getJobABC", p);
    }

    public List<Job> getAllJobs(Map p) {
        return getSqlMapClientTemplate().queryForList("Jobs.getJob", p);
    }

    /**
     * Returns the next sequence number inside the pool and stores it in the cache, so repeated
     * calls for one pool never repeat a value. Example: a cached maximum of 12 for pool 7 returns
     * 13 and stores 13. A pool absent from the cache starts at 1.
     */
    synchronized int getMaxSeqId(int jobpoolId) {
        // The map's keys come from the jobpoolId column and its values from the jobId column.
        if (maxSeqId == null)
            maxSeqId = (HashMap) getSqlMapClientTemplate().queryForMap("Jobs.getMaxSeqId", null, "jobpoolId", "jobId");

        Integer maxId = (Integer) maxSeqId.get(Integer.valueOf(jobpoolId));
        if (maxId != null) {
            maxId = new Integer(maxId.intValue() + 1);
            maxSeqId.put(Integer.valueOf(jobpoolId), maxId);
            return maxId.intValue();
        } else {
            maxSeqId.put(Integer.valueOf(jobpoolId), new Integer(1));
            return 1;
        }
    }

    /**
     * Increments the cached component id and returns it. The first call seeds it from
     * Jobs.getMaxComponentId, or from 1 when that yields null, so an empty table gives 2 as the
     * first id. Example: a stored maximum of 41 yields 42, then 43.
     */
    synchronized int getNextComponentId() {
        if (maxComponentId == null) {
            maxComponentId = (Integer) getSqlMapClientTemplate().queryForObject("Jobs.getMaxComponentId", null);
            if (maxComponentId == null)
                maxComponentId = 1;
        }
        maxComponentId = maxComponentId + 1;
        return maxComponentId.intValue();
    }

    public List<HistoryState> create(Job j) {
        List<HistoryState> historyDynamicField = new ArrayList<HistoryState>();
        // Both ids are set before the insert so Jobs.insertJob writes them with the row.
        j.setJobSeqId(getMaxSeqId(j.getJobpoolId()));
        j.setComponentId(getNextComponentId());
        getSqlMapClientTemplate().insert("Jobs.insertJob", j);

        // When the caller supplied no creation date, the row is read back by the job's id so the
        // job carries the date stored by the database.
        if (j.getCreatedDate() == null || j.getCreatedDate().length() == 0) {
            Job jn = getJob(j.getId());
            j.setCreatedDate(jn.getCreatedDate());
        }
        // Dynamic-field values are saved only when present; otherwise the empty list created above
        // is returned.
        if (j.getDynamicFieldValues() != null && j.getDynamicFieldValues().size() > 0) {
            historyDynamicField = j.saveValuesDynField(j.getCreatedBy(), j.getId());
        }

        // Indexing comes last, so the indexed job already has its ids and creation date.
        TpIndexer.indexing(j);
        return historyDynamicField;
    }

    /**
     * True only when exactly one row was updated; zero or several rows give false.
     */
    public boolean update(Map p) {
        return getSqlMapClientTemplate().update("Jobs.updateJob", p) == 1;
    }

    public boolean updateMarktimeState(int jobId, int marktimeState) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(jobId));
        map.put("marktimeTaskState", String.valueOf(marktimeState));
        return getSqlMapClientTemplate().update("Jobs.updateMarktimeTaskState", map) == 1;
    }

    /**
     * Stores the task id with marktime state 1.
     */
    public boolean updateMarktimeTaskId(int jobId, String marktimeTaskId) {
        return updateMarktimeTaskId(jobId, marktimeTaskId, 1);
    }

    public boolean updateMarktimeTaskId(int jobId, String marktimeTaskId, int marktimeTaskState) {
        log.debug("MarktimeTaskID: " + marktimeTaskId + " JobID: " + jobId + "MarktimeState: " + marktimeTaskState);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(jobId));
        map.put("marktimeTaskId", marktimeTaskId);
        // The state is written first, in its own statement. The return value reflects only the
        // task id update, so false can follow a state change that did take effect.
        updateMarktimeState(jobId, marktimeTaskState);
        return getSqlMapClientTemplate().update("Jobs.updateMarktimeTaskID", map) == 1;
    }

    /**
     * Returns the history entries from saving dynamic-field values, attributed to the editor, or
     * an empty list when the job carries none.
     */
    public List update(Job j) {
        List historyDynamicField = new ArrayList();
        getSqlMapClientTemplate().update("Jobs.updateJob", j);

        if (j.getDynamicFieldValues() != null && j.getDynamicFieldValues().size() > 0) {
            historyDynamicField = j.saveValuesDynField(j.getEditedBy(), j.getId());
        }
        return historyDynamicField;
    }

    /**
     * Returns true whatever number of rows the update touched.
     */
    public boolean takeOrAssign(Job j) {
        getSqlMapClientTemplate().update("Jobs.takeOrAssign", j);
        return true;
    }

    /**
     * For each job of the pool, dynamic fields and history states are removed before the job row
     * itself. Returns the number of jobs found.
     */
    public Integer deleteAll(Integer poolId) {
        Map<String, Integer> p = new HashMap<String, Integer>();
        p.put("jobpoolid", poolId);

        List<Job> jobs = TaskpoolLowLevelDomain.getInstance().getJobs().getAllJobs(p);
        for (Job j : jobs) {

            TaskpoolLowLevelDomain.getInstance().getDynamicFields().deleteAllDynamicFields(j.getId());
            TaskpoolLowLevelDomain.getInstance().getHistoryStates().deleteAll(j.getId());
            getSqlMapClientTemplate().delete("Jobs.deleteJob", j.getId());
        }
        return jobs.size();
    }

    /**
     * Collects archive candidates: jobs that Jobs.getMoveToArchive returns for the state ids below
     * and a cutoff 24 hours before now. Any job that Jobs.getMoveToArchiveAfter returns for the
     * same parameters is dropped.
     */
    public List moveToArchiv() {
        Calendar s = Calendar.getInstance();
        s.add(Calendar.HOUR, -24);
        Map<String, Object> p = new HashMap<String, Object>();

        // State ids are passed by name to both queries.
        p.put("CONFIRMED", 30);
        p.put("INVOICED", 35);
        p.put("FINISHED", 20);
        p.put("APPROVED", 25);

        p.put("created", Utils.getCalendarToSQL(s));
        List listBefore = getSqlMapClientTemplate().queryForList("Jobs.getMoveToArchive", p);

        List listAfter = getSqlMapClientTemplate().queryForList("Jobs.getMoveToArchiveAfter", p);

        //store all jobs that were one of these states AFTER 24h 
        //and remove them from archivation
        Set<Integer> wasFinishedAfter = new HashSet<Integer>();
        for (Object archivedJob : listAfter) {
            MoveToArchiveBean archJob = (MoveToArchiveBean) archivedJob;
            wasFinishedAfter.add(archJob.getJobId());
        }
        // Removal goes through the iterator so the list can be pruned while it is walked.
        Iterator it = listBefore.iterator();
        while (it.hasNext()) {
            MoveToArchiveBean archJob = (MoveToArchiveBean) it.next();
            if (wasFinishedAfter.contains(archJob.getJobId())) {
                it.remove();
            }
        }

        return listBefore;
    }

    /**
     * Stores the given index and sets the job to state 50.
     */
    public void updateArchivJob(int id, int idx) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("idx", new Integer(idx));
        p.put("id", new Integer(id));
        p.put("stateId", new Integer(50));
        getSqlMapClientTemplate().update("Jobs.archiveJob", p);
    }

    public Job getJob(int job_id) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", new Integer(job_id));
        return getJob(p);
    }

    public Job getJobByComponentId(int componentId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("componentId", new Integer(componentId));
        return getJob(p);
    }

    public Job getJob(Map p) {
        return (Job) getSqlMapClientTemplate().queryForObject("Jobs.getJob", p);
    }

    /**
     * The first argument is the job's sequence number within the pool, not its primary id.
     */
    public Job getJob(int job_id, int jobpool_id) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobSeqId", new Integer(job_id));
        p.put("jobpoolId", new Integer(jobpool_id));
        return getJob(p);
    }

    /**
     * Marks the job as taken by the user. The previous state is kept and the state becomes 10. The
     * ordering index is recomputed from the new state and whether the deadline has passed, then
     * the job and a matching history entry are saved.
     */
    public HistoryState takeJob(int jid, int userId) {
        Job j = getJob(jid);
        User u = new User();
        u.setId(userId);

        j.setPrevState(j.getStateId());
        j.setTakenBy(u);
        j.setStateId(10);
        // calculate index
        String str = j.getDeadline();
        // The deadline must be day, month and year separated by dots. A null deadline, or one with
        // fewer than two dots or non-numeric parts, throws before anything is written.
        int p = str.indexOf('.');
        int d = Integer.valueOf(str.substring(0, p)).intValue();
        int p1 = str.indexOf('.', p + 1);
        int m = Integer.valueOf(str.substring(p + 1, p1)).intValue();
        int y = Integer.valueOf(str.substring(p1 + 1)).intValue();
        Calendar cld = Calendar.getInstance();
        cld.set(Calendar.DAY_OF_MONTH, d);
        // Calendar months are zero-based, so month 3 in the text becomes 2.
        cld.set(Calendar.MONTH, m - 1);
        cld.set(Calendar.YEAR, y);
        // The deadline counts as the last second of that day.
        cld.set(Calendar.HOUR_OF_DAY, 23);
        cld.set(Calendar.MINUTE, 59);
        cld.set(Calendar.SECOND, 59);

        j.setIdx(ChangeOrder.calculateIndex(j.getStateId(), ChangeOrder.isOverDeadline(cld)));

        takeOrAssign(j);

        HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
        HistoryState hs = new HistoryState();
        hs.setStateId(10);
        hs.setJobId(j.getId());
        hs.setCreatedBy(u);
        // The history entry gets priority -1 and a freshly generated bundle id.
        hs.setPriority(-1);
        hs.setBundleId(Utils.generateUniqueID());
        hss.create(hs);

        return hs;
    }

    /**
     * Returns the id found for the pool in state 0, or 0 when the query yields nothing.
     */
    public int getNextJob(int pid) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobpoolId", new Integer(pid));
        p.put("stateId", new Integer(0));

        Integer result = (Integer) getSqlMapClientTemplate().queryForObject("Jobs.getJobId", p);
        return (result != null) ? result.intValue() : 0;
    }

    /**
     * Same statement as getNextJob but without the state filter, returning every match.
     */
    public List getNextJobList(int pid) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobpoolId", new Integer(pid));
        return getSqlMapClientTemplate().queryForList("Jobs.getJobId", p);
    }

    /**
     * Rewrites price and dph in place with two decimals and a comma separator, e.g. "12,5" becomes
     * "12,50". A value that cannot be parsed becomes an empty string; empty values are left as
     * they are.
     */
    public void convert(Job j) {
        DecimalFormat nf = new DecimalFormat("0.00");
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator(',');
        nf.setDecimalFormatSymbols(s);

        if (!Utils.isEmpty(j.getPrice())) {
            try {
                j.setPrice(nf.format(nf.parse(j.getPrice())));
            } catch (Exception e) {
                j.setPrice("");
            }
        }

        if (!Utils.isEmpty(j.getDph())) {
            try {
                j.setDph(nf.format(nf.parse(j.getDph())));
            } catch (Exception e) {
                j.setDph("");
            }
        }
    }

    public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    /**
     * Pool ids go to the statement as an array, so pools must not be null.
     */
    public List findValueInDynamicField(int fieldId, String value, Set<Integer> pools) {
        Map<String, Object> conds = new HashMap<String, Object>();
        conds.put("dynamicFieldId", fieldId);
        conds.put("valueString", value);
        conds.put("pools", pools.toArray());
        return getSqlMapClientTemplate().queryForList("Jobs.getJobIdFromDynamicFields", conds);
    }

    public List getListJobs(Map p) {
        return getSqlMapClientTemplate().queryForList("Jobs.getLJob", p);
    }

    /**
     * Returns the description held before the change; a null value comes back as the text "null"
     * because of the string concatenation. The job is then read again and re-indexed.
     */
    public String updateJobDescription(int jobId, String description) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", new Integer(jobId));
        String ret = "" + getSqlMapClientTemplate().queryForObject("Jobs.getDescription", p);
        p.put("description", description);
        getSqlMapClientTemplate().update("Jobs.updateDescription", p);
        TpIndexer.indexing(TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId));
        return ret;
    }

    /**
     * Same steps as updateJobDescription, applied to the name.
     */
    public String updateJobName(int jobId, String name) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", new Integer(jobId));
        String ret = "" + getSqlMapClientTemplate().queryForObject("Jobs.getName", p);
        p.put("name", name);
        getSqlMapClientTemplate().update("Jobs.updateName", p);
        TpIndexer.indexing(TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jobId));
        return ret;
    }

    /**
     * Passes the user, field ids, archive flag and where text to Jobs.listTasksStatistics. Each
     * returned string row is fed into a Statistics built for the user's language.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Statistics getStatistics(User logged, List<Integer> dynamicFieldIds, Integer useArchive, String where) {
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("logged", logged);
        par.put("dynamicFieldIds", dynamicFieldIds);
        par.put("useArchive", useArchive);
        par.put("where", where);

        List<String> statList = (List<String>) getSqlMapClientTemplate().queryForList("Jobs.listTasksStatistics", par);

        // create statistics from string representation
        Statistics statistics = new Statistics(logged.getLangid());
        for (String v : statList) {
            statistics.addInStatistics(v);
        }
        return statistics;
    }

    @SuppressWarnings("unchecked")
    public ListTasksBean getListTasks(ListTasksBean listTasksBean) {
        long start = System.currentTimeMillis();
        listTasksBean.setCountAllTasks((Integer)
                getSqlMapClientTemplate().queryForObject("Jobs.listTasksCountAll", listTasksBean));
        long t1 = System.currentTimeMillis();
        // The page offset is currPage times taskPerPage, so currPage counts from 0. Example: page
        // 2 at 20 per page skips 40 rows.
        listTasksBean.setJobs(getSqlMapClientTemplate().queryForList("Jobs.listTasksJobs", listTasksBean,
                listTasksBean.getCurrPage() * listTasksBean.getTaskPerPage(),
                listTasksBean.getTaskPerPage()));
        long t2 = System.currentTimeMillis();
        // With a task id set, the pool list holds only the first job's pool, or stays empty when
        // no job matched.
        if (listTasksBean.getTaskId() != null) {
            listTasksBean.setPoolsId(new ArrayList<Integer>());
            if (!listTasksBean.getJobs().isEmpty())
                listTasksBean.getPoolsId().add(Integer.valueOf(listTasksBean.getJobs().get(0).getJobpoolId()));
        } else if (Utils.isEmpty(listTasksBean.getFilter().getPoolId())) {
            // Without a pool in the filter, every pool of the logged user with status 1 is used.
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("userId", listTasksBean.getLogged().getId());
            p.put("statusId", 1);
            listTasksBean.setPoolsId(getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolId", p));
        } else {
            // Otherwise the single pool from the filter is used.
            listTasksBean.setPoolsId(new ArrayList<Integer>());
            listTasksBean.getPoolsId().add(Integer.valueOf(listTasksBean.getFilter().getPoolId()));
        }
        long t3 = System.currentTimeMillis();
        log.debug("ListTasks where:'" + listTasksBean.getWhere() + "'\n\torder:'"
                + listTasksBean.getOrder() + "'\n\t"
                + "CountAll:" + (t1 - start) + "ms "
                + "Tasks:" + (t2 - t1) + "ms "
                + "PoolId:" + (t3 - t2) + "ms "
                + "ALL:" + (t3 - start) + "ms");
        return listTasksBean;
    }

    /**
     * Prints the current time and the time 24 hours earlier, each also in Utils' SQL form, the
     * same shift moveToArchiv applies.
     */
    public static void main(String[] p) {
        Calendar s = Calendar.getInstance();
        System.out.println(s.getTime());
        System.out.println(Utils.getCalendarToSQL(s));
        s.add(Calendar.HOUR_OF_DAY, -24);
        System.out.println(s.getTime());
        System.out.println(Utils.getCalendarToSQL(s));
    }
}
