/*
 * Reads and writes per-job dynamic field values, and the settings that tie dynamic fields to
 * workflow states and to each other, through named iBatis statements in the DynamicFields
 * namespace. Each kind of setting (workflow-on-field, field-on-workflow, field-on-field
 * transitions) is saved by deleting the field's rows and then inserting the bean's items, so a
 * save replaces rather than merges. The per-pool use of a field is flattened into one row per role
 * and state on save, and regrouped into UsedDynamicFieldBean objects on load; states -2 and -3
 * carry the visible and overview flags. Saving a used field ends by giving the field's default
 * value to the pool's tasks that have none.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldDbBean;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionDbBean;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean;
import cz.zenvovan.jobpool.beans.DfOnWfBean;
import cz.zenvovan.jobpool.beans.DfOnWfDbBean;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.WfOnDfBean;
import cz.zenvovan.jobpool.beans.WfOnDfDbBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * All data access goes through getSqlMapClientTemplate() from the Spring base class, so an
 * SqlMapClient must be set before any method runs.
 */
public class DynamicFieldsImpl extends SqlMapClientDaoSupport implements DynamicFields {

	public DynamicFieldsImpl() {
		super();
	}
		
	/**
	 * Runs the shared getDynamicFieldValue statement, and the keys in conds decide the filter; the
	 * overloads below build these maps for one job or one field of a job.
	 */
	public List<DynamicFieldValue> getDynamicFields(Map<String, Object> conds) {
		return this.getSqlMapClientTemplate().queryForList("DynamicFields.getDynamicFieldValue", conds);
	}
	
    public List<DynamicFieldValue> getDynamicFields(int jobId){
        Map<String, Object> conds = new HashMap<String, Object>();
		conds.put("jobId", jobId);
        return getDynamicFields(conds);
    }

	/**
	 * queryForObject expects at most one row, so conds should narrow the query to a single field
	 * of a single job, as the jobId plus dynamicFieldId overload does.
	 */
	public DynamicFieldValue getDynamicField(Map<String, Object> conds) {
		return (DynamicFieldValue) this.getSqlMapClientTemplate().queryForObject("DynamicFields.getDynamicFieldValue", conds);
	}
	
	public DynamicFieldValue getDynamicField(int jobId, int fieldId){
        Map<String, Object> conds = new HashMap<String, Object>();
        conds.put("jobId", jobId);
        conds.put("dynamicFieldId", fieldId);
        return getDynamicField(conds);
    }
    
	/**
	 * Uses the same statement as getDynamicFields but returns only dynamicFieldId mapped to
	 * valueString, not full beans.
	 */
	public Map<Integer, String> getDynamicFieldAsMap(int jobId) {
		Map<String, Integer> conds = new HashMap<String, Integer>();
		conds.put("jobId", jobId);
		return this.getSqlMapClientTemplate().queryForMap("DynamicFields.getDynamicFieldValue", conds, "dynamicFieldId", "valueString");
	}

	public void insert(DynamicFieldValue dynamicFieldValue) {
		this.getSqlMapClientTemplate().insert("DynamicFields.insert", dynamicFieldValue);
	}

	public void update(DynamicFieldValue dynamicFieldValue) {
		this.getSqlMapClientTemplate().update("DynamicFields.update", dynamicFieldValue);
	}

	/**
	 * Returns the number of rows the delete statement removed for the job.
	 */
	public Integer deleteAllDynamicFields(Integer jobId) {
		return (Integer) this.getSqlMapClientTemplate().delete("DynamicFields.delete",jobId);
	}
	
	/**
	 * The map sends each targetDfValue to its targetWfState for this field; the Transition variant
	 * below runs the same statement with a dfValue filter added.
	 */
	public WfOnDfBean getWfOnDfBean(int dynamicFieldId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("dynamicFieldId", dynamicFieldId);
		return new WfOnDfBean(dynamicFieldId, 
				this.getSqlMapClientTemplate().queryForMap("DynamicFields.getWfOnDf", p, "targetDfValue", "targetWfState"));
	}
	
	public WfOnDfBean getWfOnDfBeanTransition(int dynamicFieldId, String dfValue) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("dynamicFieldId", dynamicFieldId);
		p.put("dfValue", dfValue);
		return new WfOnDfBean(dynamicFieldId, 
				this.getSqlMapClientTemplate().queryForMap("DynamicFields.getWfOnDf", p, "targetDfValue", "targetWfState"));
	}
	
	/**
	 * Deleting first makes the save a full replace: items missing from the bean are gone
	 * afterwards, and no old row is left next to the new ones.
	 */
	public void saveWfOnDfBean(WfOnDfBean wfOnDfBean) {
		deleteWfOnDfBean(wfOnDfBean.getDynamicFieldId());
		for (WfOnDfDbBean dbItem : wfOnDfBean.getItemsAsList()) {
			this.getSqlMapClientTemplate().insert("DynamicFields.saveWfOnDf", dbItem);
		}
	}
	
	public void deleteWfOnDfBean(int dynamicFieldId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("dynamicFieldId", dynamicFieldId);
		this.getSqlMapClientTemplate().delete("DynamicFields.deleteWfOnDf", p);
	}
	
	public DfOnWfBean getDfOnWfBean(int dynamicFieldId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("dynamicFieldId", dynamicFieldId);
		return new DfOnWfBean(dynamicFieldId, 
				this.getSqlMapClientTemplate().queryForList("DynamicFields.getDfOnWf", p));
	}
	
	/**
	 * Narrows getDfOnWf to one target workflow state and one source field value, where
	 * getDfOnWfBean sends only the field id.
	 */
	public DfOnWfBean getDfOnWfBeanTransition(int dynamicFieldId, Integer wfState, String dfValue) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("dynamicFieldId", dynamicFieldId);
		p.put("targetWfState", wfState);
		p.put("sourceDfValue", dfValue);
		return new DfOnWfBean(dynamicFieldId, 
				this.getSqlMapClientTemplate().queryForList("DynamicFields.getDfOnWf", p));
	}
	
	/**
	 * Uses the same delete-then-insert order as saveWfOnDfBean, so the bean's items become the
	 * whole stored set for the field.
	 */
	public void saveDfOnWfBean(DfOnWfBean dfOnWfBean) {
		deleteDfOnWfBean(dfOnWfBean.getDynamicFieldId());
		for (DfOnWfDbBean dbItem : dfOnWfBean.getItemsAsList()) {
			this.getSqlMapClientTemplate().insert("DynamicFields.saveDfOnWf", dbItem);
		}
	}
	
	public void deleteDfOnWfBean(int dynamicFieldId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("dynamicFieldId", dynamicFieldId);
		this.getSqlMapClientTemplate().delete("DynamicFields.deleteDfOnWf", p);
	}

	public DfOnDfTransitionsBean getDfOnDfTransitionsBean(Integer dynamicFieldId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("dynamicFieldId", dynamicFieldId);
		return new DfOnDfTransitionsBean(dynamicFieldId, 
				this.getSqlMapClientTemplate().queryForList("DynamicFields.getDfOnDfTransition", p));
	}
	
	/**
	 * Transitions are replaced as a whole: every stored transition of the field is deleted before
	 * the bean's list is inserted.
	 */
	public void saveDfOnDfTransitionsBean(DfOnDfTransitionsBean dfOnDfTransitionsBean) {
		deleteDfOnDfTransitionsBean(dfOnDfTransitionsBean.getDynamicFieldId());
		for (DfOnDfTransitionDbBean dbItem : dfOnDfTransitionsBean.getTransitionsAsList()) {
			this.getSqlMapClientTemplate().insert("DynamicFields.saveDfOnDfTransition", dbItem);
		}
	}
	
	public void deleteDfOnDfTransitionsBean(int dynamicFieldId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("dynamicFieldId", dynamicFieldId);
		this.getSqlMapClientTemplate().delete("DynamicFields.deleteDfOnDfTransition", p);
	}

	/**
	 * A single dbBean is reused for every insert. Jobpool, field and sort stay fixed, and only
	 * role, state and value change before each call. The removeUsedDynamicField call makes this a
	 * replace of all rows for that pool and field.
	 */
	public void saveUsedDynamicField(UsedDynamicFieldBean asBean, DynamicFieldBean dfb) {
		UsedDynamicFieldDbBean dbBean = new UsedDynamicFieldDbBean();
		dbBean.setFieldId(asBean.getIdDynamicField());
		dbBean.setJobpoolId(asBean.getIdJobpool());
		removeUsedDynamicField(dbBean.getJobpoolId(), dbBean.getFieldId());//delete first
		
		dbBean.setSort(asBean.getSort());
		dbBean.setStateId(-2);//visible
		// Keys pass through toString() and Integer.valueOf, so both String and Integer keys become
		// role ids, while a non-numeric key throws NumberFormatException; values must be Boolean
		// or the cast fails.
		for(Object k: asBean.getVisible().keySet()) {
			dbBean.setRoleId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)asBean.getVisible().get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		dbBean.setStateId(-3);//visible in overview
		for(Object k: asBean.getVisibleInOverview().keySet()) {
			dbBean.setRoleId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)asBean.getVisibleInOverview().get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		// per-state access for each role
		dbBean.setRoleId(8);
		// In the access blocks the roles swap: the role id is fixed per block, and each key of
		// that role's map becomes the state id. For example, access.get(8) = {5=true} stores role
		// 8, state 5, value true.
		Map m = (Map) asBean.getAccess().get(8);
		for(Object k: m.keySet()) {
			dbBean.setStateId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)m.get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		
		dbBean.setRoleId(4);
		m = (Map) asBean.getAccess().get(4);
		for(Object k: m.keySet()) {
			dbBean.setStateId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)m.get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		
		dbBean.setRoleId(2);
		m = (Map) asBean.getAccess().get(2);
		for(Object k: m.keySet()) {
			dbBean.setStateId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)m.get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		
		dbBean.setRoleId(16);
		m = (Map) asBean.getAccess().get(16);
		for(Object k: m.keySet()) {//k is state id, m.get(k) - true/false
			dbBean.setStateId(Integer.valueOf(k.toString()));
			dbBean.setValue((Boolean)m.get(k));
			this.getSqlMapClientTemplate().insert("DynamicFields.insertUsedDynamicField", dbBean);
		}
		
		// Runs only after every row is written, so the pool's tasks with no value for this field
		// receive dfb's default.
		setDefaultValueForTasks(dfb, asBean.getIdJobpool());
	}
	
	/**
	 * Rows are merged into one bean per field only while rows of the same field come one after
	 * another. fieldId starts at 0 to mean no field yet, and each change of field closes the
	 * previous bean.
	 */
	public List<UsedDynamicFieldBean> loadUsedDynamicField (Integer jobpoolId) {
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("jobpoolId", jobpoolId);
		List<UsedDynamicFieldDbBean> list = this.getSqlMapClientTemplate().queryForList("DynamicFields.getUsedDynamicField", p);
	
		List<UsedDynamicFieldBean> usedDynamicFieldBeanList = new ArrayList<UsedDynamicFieldBean>();
		UsedDynamicFieldBean udfb = null;
		Integer fieldId = 0;
		Map<Integer, Boolean> visInOver = null;
		for (UsedDynamicFieldDbBean udfdb: list) {
			
			// The bean being built is added to the list only when the next field starts or after
			// the loop, and its overview map is attached at that point.
			if (!fieldId.equals(udfdb.getFieldId())) {	//rows of one field are grouped into one bean
				
				if (udfb!=null) {
					udfb.setVisibleInOverview(visInOver);
					usedDynamicFieldBeanList.add(udfb);
				}
				udfb = new UsedDynamicFieldBean();
				udfb.setIdJobpool(jobpoolId);
				udfb.setIdDynamicField(udfdb.getFieldId());
				// Access is prefilled with empty maps for role ids 8, 4, 2 and 16, the same roles
				// saveUsedDynamicField writes, so the default branch below finds a map for each of
				// them.
				udfb.setAccess(new HashMap());
				udfb.getAccess().put(8, new HashMap());
				udfb.getAccess().put(4, new HashMap());
				udfb.getAccess().put(2, new HashMap());
				udfb.getAccess().put(16, new HashMap());
				udfb.setVisible(new HashMap<Integer, Boolean>());
				visInOver = new HashMap<Integer, Boolean>();
				udfb.setSort(udfdb.getSort());
				fieldId = udfdb.getFieldId();
			}
			
			// Rows with state -3 or -2 fill the overview or visible map, keyed by role; any other
			// state is an access entry of role, then state, then value. For example, a row with
			// role 4, state 7 and true gives access.get(4).put(7, true).
			switch(udfdb.getStateId()){
				case -3://visible in overview
					visInOver.put(udfdb.getRoleId(), udfdb.getValue());
					break;
				case -2:
					udfb.getVisible().put(udfdb.getRoleId(), udfdb.getValue());
					break;
				default:
					((Map)udfb.getAccess().get(udfdb.getRoleId())).put(udfdb.getStateId(), udfdb.getValue());
			}
		}
		// Adds the last group, which no later change of field would add; with no rows the returned
		// list stays empty.
		if (udfb!=null) {
			udfb.setVisibleInOverview(visInOver);
			usedDynamicFieldBeanList.add(udfb);
		}
		return usedDynamicFieldBeanList;
	}
	
	/**
	 * Groups rows as the single-pool load does, but a group also ends when the jobpool id changes,
	 * so one field used in two pools yields two beans.
	 */
	public List<UsedDynamicFieldBean> loadUsedDynamicField (Set<Integer> jobpoolIds) {
		Map<String, List<Integer>> p = new HashMap<String, List<Integer>>();
		// The set is copied into a list before 0 is appended, so the caller's set is unchanged; id
		// 0 is always sent along with the requested ids.
		List<Integer> setIds = new ArrayList<Integer>(jobpoolIds);
		setIds.add(0);
		p.put("jobpoolIds", setIds);
		List<UsedDynamicFieldDbBean> list = this.getSqlMapClientTemplate().queryForList("DynamicFields.getUsedDynamicField", p);
	
		List<UsedDynamicFieldBean> usedDynamicFieldBeanList = new ArrayList<UsedDynamicFieldBean>();
		UsedDynamicFieldBean udfb = null;
		Integer fieldId = 0;
		Integer jobpoolId = 0;
		Map<Integer, Boolean> visInOver = null;
		for (UsedDynamicFieldDbBean udfdb: list) {
			
			if (!(fieldId.equals(udfdb.getFieldId()) && jobpoolId.equals(udfdb.getJobpoolId()))) {	//rows of one field in one jobpool are grouped into one bean
				
				if (udfb!=null) {
					udfb.setVisibleInOverview(visInOver);
					usedDynamicFieldBeanList.add(udfb);
				}
				udfb = new UsedDynamicFieldBean();
				udfb.setIdJobpool(udfdb.getJobpoolId());
				udfb.setIdDynamicField(udfdb.getFieldId());
				udfb.setAccess(new HashMap());
				udfb.getAccess().put(8, new HashMap());
				udfb.getAccess().put(4, new HashMap());
				udfb.getAccess().put(2, new HashMap());
				udfb.getAccess().put(16, new HashMap());
				udfb.setVisible(new HashMap<Integer, Boolean>());
				visInOver = new HashMap<Integer, Boolean>();
				udfb.setSort(udfdb.getSort());
				fieldId = udfdb.getFieldId();
				jobpoolId = udfdb.getJobpoolId();
			}
			
			switch(udfdb.getStateId()){
				case -3://visible in overview
					visInOver.put(udfdb.getRoleId(), udfdb.getValue());
					break;
				case -2:
					udfb.getVisible().put(udfdb.getRoleId(), udfdb.getValue());
					break;
				default:
					((Map)udfb.getAccess().get(udfdb.getRoleId())).put(udfdb.getStateId(), udfdb.getValue());
			}
		}
		if (udfb!=null) {
			udfb.setVisibleInOverview(visInOver);
			usedDynamicFieldBeanList.add(udfb);
		}
		return usedDynamicFieldBeanList;
	}

	/**
	 * Builds one bean directly. Sort is overwritten by each row, so the last row's sort wins, and
	 * null is returned when no row matches instead of an empty bean.
	 */
	public UsedDynamicFieldBean loadUsedDynamicField (Integer jobpoolId, Integer fieldId) {
		UsedDynamicFieldBean udfb = new UsedDynamicFieldBean();
		udfb.setIdJobpool(jobpoolId);
		udfb.setIdDynamicField(fieldId);
		udfb.setAccess(new HashMap());
		Map<Integer, Boolean> visInOver = new HashMap<Integer, Boolean>();
		udfb.setVisible(new HashMap<Integer, Boolean>());
		udfb.getAccess().put(8, new HashMap());
		udfb.getAccess().put(4, new HashMap());
		udfb.getAccess().put(2, new HashMap());
		udfb.getAccess().put(16, new HashMap());
		
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("jobpoolId", jobpoolId);
		p.put("fieldId", fieldId);
		List<UsedDynamicFieldDbBean> list = this.getSqlMapClientTemplate().queryForList("DynamicFields.getUsedDynamicField", p);
		for (UsedDynamicFieldDbBean udfdb: list) {
			udfb.setSort(udfdb.getSort());
			switch(udfdb.getStateId()){
				case -3:
					visInOver.put(udfdb.getRoleId(), udfdb.getValue());
					break;
				case -2:
					udfb.getVisible().put(udfdb.getRoleId(), udfdb.getValue());
					break;
				default:
					((Map)udfb.getAccess().get(udfdb.getRoleId())).put(udfdb.getStateId(), udfdb.getValue());
			}
		}
		udfb.setVisibleInOverview(visInOver);
		return (list.size()>0) ? udfb : null;
	}

	/**
	 * Runs one load per pool of the customer and joins the results in the order the pool list
	 * gives them.
	 */
	public List<UsedDynamicFieldBean> loadUsedDynamicFieldCustomer (Integer customerId) {
		List<Jobpool> jobpoolList = TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpools(customerId);
		List<UsedDynamicFieldBean> usedDynamicFieldBeans = new ArrayList<UsedDynamicFieldBean>();
		for (Jobpool jobpool: jobpoolList) {
			usedDynamicFieldBeans.addAll(loadUsedDynamicField(jobpool.getId()));
		}
		return usedDynamicFieldBeans;
	}	
	
	/**
	 * Removes every stored row for this pool and field; saveUsedDynamicField calls it to clear old
	 * rows before writing.
	 */
	public void removeUsedDynamicField (Integer jobpoolId, Integer fieldId) {
		UsedDynamicFieldDbBean dbBean = new UsedDynamicFieldDbBean();
		dbBean.setFieldId(fieldId);
		dbBean.setJobpoolId(jobpoolId);
		this.getSqlMapClientTemplate().delete("DynamicFields.deleteUsedDynamicField", dbBean);
	}
	
	/**
	 * inserts the default value of the dynamic field for tasks of the pool which have no value for it yet
	 * @param dfb
	 * @param poolId
	 */
	public void setDefaultValueForTasks(DynamicFieldBean dfb, Integer poolId) {
		// The job id starts as 0 and is replaced for each task below. The constructor already gets
		// the raw default, and the switch adds a typed value for the listed type codes, leaving
		// other types untouched.
		DynamicFieldValue dfv = new DynamicFieldValue(0, dfb.getId(), dfb.getDefaultValue());
		
		switch (dfb.getType()) {
			case 1:
			case 2: dfv.setValueRadioSelect(dfb.getDefaultValue());break;
			// Type 9 parses the default with pattern d.M.yyyy and type 11 with d.M.yyyy H:mm, and
			// any exception falls back to the current time; types 10 and 12 fall back to 0.0 in
			// the same way.
			case 9: try {dfv.setValueDate(dfb.getDefaultValue(), "d.M.yyyy");
												} catch (Exception e) {dfv.setValueDate(new Date());}; break;
			case 10: 
			case 12: try {dfv.setValueNumber("0", dfb.getDefaultValue());
												} catch (Exception e) {dfv.setValueNumber(0.0);}; break;
			case 11: try {dfv.setValueDate(dfb.getDefaultValue(), "d.M.yyyy H:mm");
												} catch (Exception e) {dfv.setValueDate(new Date());}; break;
			default: break;
		}

		List<Integer> jobIds = notSetDefaultValueOfDynamicField(dfb.getId(), poolId);
		
		// One DynamicFieldValue is reused, and each insert sends it with the job id set just
		// before, so every listed task gets the same default; if the list is empty nothing is
		// inserted.
		for (Integer jobid: jobIds) {
			dfv.setJobId(jobid);
			insert(dfv);
		}	
	}	

	/**
	 * Returns all jobIds whose dynamic field has not been set
	 */	
	public List<Integer> notSetDefaultValueOfDynamicField(Integer fieldId, Integer poolId) {
		// Filters on both the field and the pool; the returned plain Integer list serves directly
		// as the insert targets in setDefaultValueForTasks.
		Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("dynamicFieldId", fieldId);
		p.put("jobpoolId", poolId);
		return this.getSqlMapClientTemplate().queryForList("DynamicFields.notSetDefaultValue", p);
	}
}
