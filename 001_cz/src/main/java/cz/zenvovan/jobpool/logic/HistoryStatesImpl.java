/*
 * Reads and writes job history entries through iBatis statements, and builds a display view of a
 * job's history. Every insert goes through create, which normalises comments, takes a component id
 * from an in-memory counter and passes the entry to TpIndexer. The marktime helpers fill fixed
 * fields and then call create. With extend set, list loads the pool's dynamic-field definitions
 * through builder and filters or rewrites entries by role. builder must therefore be set before
 * list is called with extend true. deleteAll removes uploaded files as well as rows.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.utils.TpIndexer;

import de.belvotia.script.taskpool.FunctionListTasks;

import java.io.File;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class HistoryStatesImpl extends SqlMapClientDaoSupport implements HistoryStates {
	
    private ComponentBuilder builder = null;
    
    Logger log = Logger.getLogger(HistoryStatesImpl.class);

    private Integer maxComponentId;
    
    /**
     * Seeds the counter from the database maximum on the first call only and increments in memory
     * afterwards. An empty table seeds 1, so the first id handed out is 2; a maximum of 40 yields
     * 41, then 42. The method is synchronized, so concurrent creates on this instance get distinct
     * ids.
     */
    synchronized int getNextComponentId() {
        if (maxComponentId == null) {
            maxComponentId = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getMaxComponentId", null);
            if (maxComponentId == null) maxComponentId = 1;
            
        }
        return ++maxComponentId;
    }
    
    public List<HistoryState> getHistoryStateOnly(String jobId) {
        // A null or empty jobId returns an empty list without running the query.
        if(jobId == null || jobId.length() == 0) return new LinkedList<HistoryState>();
        
		Map<String, String> p = new HashMap<String, String>();
		p.put("inJobId", jobId);
        return getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryState", p);
    }
    
    public List<Integer> getHistoryStateId(String jobId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("inJobId", jobId);
        return getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryStateId", p);
    }
    
    public List<HistoryState> getHistoryStateStateId(int jobId, int stateId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("jobId", jobId);
		p.put("stateId", stateId);
        // Same statement as getHistoryStateOnly, but filtered by the jobId and stateId keys.
        return getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryState", p);
    }
    
    
    
	/**
	 * Get list of historyStates for jobId,poolId and role (only for worker)
	 * @param jobId
	 * @param poolId
	 * @param role
	 * @param locale
	 * @param langId
	 * @param extend
	 * @return
	 */
	public List<HistoryState> list(int jobId, int poolId, int role, Locale locale, int langId, boolean extend) {
		List<HistoryState> list = new LinkedList<HistoryState>();
		ResourceBundle bundle = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", locale);
		Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(poolId, true);
		// Once an entry with state 25 is seen, that entry and every later non-dynamic-field entry
		// are marked locked, so the result depends on the order the query returns rows.
		boolean isLocked = false;
		TreeSet<Integer> usedDynamicField = new TreeSet<Integer>();
        Map dynamicFieldsBean = new HashMap();
        if (extend) {
            List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(new Integer(poolId));
            for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
                // Role 0 is treated as the pool owner and sees every used field. Other roles keep
                // a field only when its visibility map has true for that role.
                if (role != 0) {
                    // worker role > test Visible
                    Boolean isVisible = (Boolean) udfb.getVisible().get(role);
                    if (isVisible) usedDynamicField.add(udfb.getIdDynamicField());
                } else {
                    // this is Owner of pool in this the function is visible for all fields
                    usedDynamicField.add(udfb.getIdDynamicField());
                }
            }
            // load dynamic fields
            for (Iterator it = usedDynamicField.iterator(); it.hasNext();) {
                int idField = ((Integer) it.next()).intValue();
                // Each visible field is loaded with labels and options, given its label for langId
                // and cached by id for the loop below; the component is closed after use.
                HelpdeskDynamicField hdf = this.builder.getHelpdeskDynamicField(idField);
                hdf.loadLabels();
                hdf.loadOptions();
                DynamicFieldBean dfb = hdf.getAsBean();
                dfb.setShowLabel(dfb.getLabel(langId).getValue());
                dynamicFieldsBean.put(dfb.getId(), dfb);
                hdf.close();
            }
        }
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("jobId", jobId);
        List<HistoryState> histories = getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryState", p);
		for(Object historyObj: histories){
            HistoryState hs = (HistoryState) historyObj;
            if(extend) {
                boolean shouldBeCommentAdded = true;
                String comments = hs.getComments();
                String uploadPath = hs.getUploadPath();
                String jobURL = hs.getJobURL();
                // if empty comments, uploaded file and jobURL and negative state, then we dont add it.
                if((comments == null || comments.equals(""))
                        && (uploadPath == null || uploadPath.equals(""))
                        && (jobURL == null || jobURL.equals(""))
                        && hs.getStateId() < 0) {
                    shouldBeCommentAdded = false;
                }
                // State 55 marks a dynamic-field entry. It is dropped when its field is not
                // visible to the role; otherwise its comment becomes "label : shown value".
                if (shouldBeCommentAdded && hs.getStateId() == 55) {
                    // dynamic field
                    if (!usedDynamicField.contains(new Integer(hs.getDynFieldId()))) {
                        // field is not visible
                        continue;
                    }
                    String value = hs.getDynFieldValue();
                    DynamicFieldBean dfb = (DynamicFieldBean) dynamicFieldsBean.get(hs.getDynFieldId());
                    hs.setDynFieldId(hs.getDynFieldId());
                    hs.setDynFieldValue(hs.getDynFieldValue());
                    String showValue = null;
                    switch (dfb.getType()) {
                        case 1:
                        case 2:
                            // Types 1 and 2 map the stored option ident to its label in langId.
                            // "neni" or an empty value shows as blank, and an ident matching no
                            // option leaves showValue null.
                            if (value.equals("neni") || value.length() == 0) {
                                showValue = "";
                            } else {
                                Set options = dfb.getOptions();
                                // Iterates while holding the set's monitor, which excludes other
                                // code that synchronizes on the same set.
                                synchronized (options) {
                                    for (Iterator it = options.iterator(); it.hasNext();) {
                                        OptionDynamicFieldBean o = (OptionDynamicFieldBean) it.next();
                                        if (value.equals(o.getOptionIdent())) showValue = o.getLabel(langId).getValue();
                                    }
                                }
                            }
                            break;
                        case 3 :
                            // Type 3 shows localized on or off text from the bundle, and any other
                            // type shows the raw value.
                            if (value.equals("on")) {
                                showValue = bundle.getString("dynamicField.checkbox.on");
                            } else {
                                showValue = bundle.getString("dynamicField.checkbox.off");
                            }
                            break;
                        default:
                            showValue = value;
                    }
                    hs.setComments(dfb.getShowLabel()+" : "+showValue);
				}
                if (shouldBeCommentAdded && hs.getStateId() != 55) {
                    // State 60 entries are kept only when condId is 3.
                    if (hs.getCondId() != 3 && hs.getStateId() == 60) {
                        continue;
                    }
                    // visible price for role of worker and others
                    if (role != 0
                            && !FunctionListTasks.isPriceVisible(jobpool, role)) {
                        hs.setPrice("");
                        hs.setCurrency("");
                    }
                    // visible deadline for role of worker and others
                    if (role != 0
                            && !FunctionListTasks.isDeadlineVisible(jobpool, role)) {
                        hs.setDeadline("");
                    }
                    // for stateID = 60 and deadline = "", price = "", currency = "", we dont show
                    if (hs.getStateId() == 60 && Utils.isEmpty(hs.getDeadline()) && Utils.isEmpty(hs.getPrice()) && Utils.isEmpty(hs.getCurrency())) {
                        continue;
                    }
                    if (hs.getStateId() == 25) {
                        isLocked = true;
                    }
                    if (isLocked) {
                        hs.setLocked(true);
                    } else {
                        hs.setLocked(false);
                    }
                }
            }
            // Runs for every returned entry, extended or not, converting the created value through
            // Utils.SQL2Date.
            hs.setCreated(Utils.SQL2Date(hs.getCreated(),true));
            list.add(hs);
        }
        return list;
    }
	
	/**
	 * Get list of historyStates for jobId,poolId and  - for owner, role == 0 extend == true
	 * @param jobId
	 * @param poolId
	 * @return
	 */
	public List<HistoryState> list(int jobId, int poolId) {
		// Owner view: role 0, an English bundle, language id 1 and the extended processing.
		return list(jobId, poolId, 0, new Locale("en"), 1, true);
	}
	
	/**
	 * HistoryStates.insertHistoryState
	 */
	public int create(HistoryState hs) {
        log.debug("HS created: "+hs.getCreatedDate()+"//"+hs.getCreatedDate().getTime()+"//"+new Date(hs.getCreatedDate().getTime()));
		// State 60 entries are stored with an empty comment, and other comments pass through
		// Utils.replaceWhiteChar.
		if(hs.getStateId() == 60){
			hs.setComments("");
		}else{
			hs.setComments(Utils.replaceWhiteChar(hs.getComments()));
		}
        hs.setComponentId(getNextComponentId());
		getSqlMapClientTemplate().insert("HistoryStates.insertHistoryState", hs);
		TpIndexer.indexing(hs);
		// Returns the id held by hs after the insert statement has run.
		return hs.getId();
	}
	
	public int createMarktimeHistory(Job j, User u) {
	    // Each call gets a fresh bundle id; the three-argument form lets several entries share one
	    // bundle.
	    return createMarktimeHistory(j, u, Utils.generateUniqueID());
	}
	public int createMarktimeHistory(Job j, User u, String bundleId) {
    	HistoryState mths = new HistoryState();
    	mths.setBundleId(bundleId);
    	mths.setCreatedBy(u);
    	mths.setJobId(j.getId());
    	mths.setPubId(2);
    	mths.setPriority(-1);
    	// Marktime state 2 records state 103 without a comment. Any other state records 102 with
    	// the comment "ID: " plus the marktime task id.
    	if (j.getMarktimeTaskState() == 2) {
    	    mths.setStateId(103);
    	} else {
    	    mths.setComments("ID: " + j.getMarktimeTaskId());
    	    mths.setStateId(102);
    	}
    	return create(mths);
	}
    public void deletedMarktimeHistory(Job j, User u, String bundleId) {
        HistoryState mths = new HistoryState();
        mths.setBundleId(bundleId);
        mths.setCreatedBy(u);
        mths.setJobId(j.getId());
        mths.setPubId(2);
        mths.setPriority(-1);
        // Deletion is recorded as state 104 with the same fixed pubId 2 and priority -1 as the
        // create entries.
        mths.setStateId(104);
        create(mths);
    }
    public void deletedMarktimeHistory(Job j, User u) {
        deletedMarktimeHistory(j, u, Utils.generateUniqueID());
    }

	public Integer deleteAll(Integer jobId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("jobId", jobId);
        List<HistoryState> histories = getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryState", p);
        for (HistoryState hs : histories) {
        	// The upload path is resolved under TaskpoolProperties.getLogosPatch(). An existing
        	// file is deleted along with its parent directory, and File.delete leaves a non-empty
        	// directory in place. Otherwise the parent is scheduled for removal at JVM exit.
        	File f = new File(TaskpoolProperties.getLogosPatch()+hs.getUploadPath());
        	if (f.exists()) {
            	f.delete();
            	f.getParentFile().delete();
        	} else {
        		f = f.getParentFile();
        		f.deleteOnExit();
        	}
        	getSqlMapClientTemplate().delete("HistoryStates.deleteHistoryState", hs.getId());
        }
        // Rows are removed one by one, and the count is the number of entries found before
        // deletion.
        return histories.size();
	}

	/**
     * HistoryStates.getHistoryStateJob
	 */
	public HistoryState getHistoryState(int historyStateId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", historyStateId);
		return (HistoryState) getSqlMapClientTemplate().queryForObject("HistoryStates.getHistoryStateJob", p);
	}

	public ComponentBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(ComponentBuilder builder) {
		this.builder = builder;
	}
    
    /**
     * HistoryStates.insertHistoryStateArchived
     * @param jobId
     * @param stateId
     * @param userId
     */
    public void insertHistoryStateArchived(int jobId, int stateId, int userId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobId", jobId);
        p.put("stateId", stateId);
        p.put("createdBy",userId);
        getSqlMapClientTemplate().insert("HistoryStates.insertHistoryStateArchived", p);
    }
    
    // Get last assigned user
    public HistoryState getLastAssigned(int jobId) {
        Map<String, Integer> p = new HashMap<String, Integer>();
        p.put("jobId", jobId);
        return (HistoryState) getSqlMapClientTemplate().queryForObject("HistoryStates.lastAssigned", p);
    }
    
	public List<HistoryState> getHistoryStateByBundledId(String bundledId) {
		// Reuses the getHistoryState statement with only the bundleId key, returning every entry
		// written in one bundle.
		Map<Object,Object> conds = new HashMap<Object,Object>();
		conds.put("bundleId", bundledId);
		return this.getSqlMapClientTemplate().queryForList("HistoryStates.getHistoryState",conds);
	}

}
