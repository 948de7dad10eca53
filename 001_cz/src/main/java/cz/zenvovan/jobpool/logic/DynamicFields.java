package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean;
import cz.zenvovan.jobpool.beans.DfOnWfBean;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.WfOnDfBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The interface-level default is a read-only REQUIRED transaction at READ_COMMITTED. Every writing
 * method overrides it with readOnly = false, so a new write method needs the same annotation or it
 * runs read-only. Passing a bare null literal to the one-argument loadUsedDynamicField does not
 * compile, because both the Integer and the Set overloads match it.
 */
@Transactional(propagation = Propagation.REQUIRED, readOnly = true, isolation = Isolation.READ_COMMITTED)
public interface DynamicFields {

    /**	 * Return all dynamic fields customer	 *	 * @param params	 * @return	 */
    public List<DynamicFieldValue> getDynamicFields(Map<String, Object> params);

    /** * Return all dynamic fields of task	 	 *	 * @param jobId	 * @return	 */
    public List<DynamicFieldValue> getDynamicFields(int jobId);

    /** * Return dynamic field where task and id	 	 *	 * @param jobId	 * @param dynamicFieldId	 * @return	 */
    public DynamicFieldValue getDynamicField(int jobId, int dynamicFieldId);

    /** * Return dynamic fields as map for task	 	 *	 * @param jobId	 * @return	 */
    public Map<Integer, String> getDynamicFieldAsMap(int jobId);

    /** * Insert	 	 *	 * @param dynamicFieldValue	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void insert(DynamicFieldValue dynamicFieldValue);

    /** * Update	 	 *	 * @param dynamicFieldValue	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void update(DynamicFieldValue dynamicFieldValue);

    /** * Delete by task	 	 *	 * @param jobId	 * @return	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public Integer deleteAllDynamicFields(Integer jobId);

    /** * Return where Df transition on WF Bean by dynamic field	 	 *	 * @param dynamicFieldId	 * @return	 */
    public WfOnDfBean getWfOnDfBean(int dynamicFieldId);

    /** * Return where Df transition on WF Bean by dynamic field and Df value	 	 *	 * @param dynamicFieldId	 * @param dfValue	 * @return	 */
    public WfOnDfBean getWfOnDfBeanTransition(int dynamicFieldId, String dfValue);

    /** * Save Df transition on WF bean	 	 *	 * @param wfOnDfBean	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveWfOnDfBean(WfOnDfBean wfOnDfBean);

    /** * Delete Df transition on WF bean	 	 *	 * @param dynamicFieldId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteWfOnDfBean(int dynamicFieldId);

    /** * Return Workflow's states on DF bean by dynamic field	 *	 * @param dynamicFieldId	 * @return	 */
    public DfOnWfBean getDfOnWfBean(int dynamicFieldId);

    /** * Return Workflow's states on DF bean by dynamic field, state	 *	 * @param dynamicFieldId	 * @param stateId	 * @param dfValue	 * @return	 */
    public DfOnWfBean getDfOnWfBeanTransition(int dynamicFieldId, Integer stateId, String dfValue);

    /** * Save Workflow's states on DF	 	 *	 * @param dfOnWfBeans	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveDfOnWfBean(DfOnWfBean dfOnWfBeans);

    /** * Delete Workflow's states on DF	 	 *	 * @param dynamicFieldId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteDfOnWfBean(int dynamicFieldId);

    /** * Return DF on DF transitions bean by dynamic field	 *	 * @param dynamicFieldId	 * @return	 */
    public DfOnDfTransitionsBean getDfOnDfTransitionsBean(Integer dynamicFieldId);

    /** * Save DF on DF transitions	 	 *	 * @param dfOnDfTransitionsBean	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveDfOnDfTransitionsBean(DfOnDfTransitionsBean dfOnDfTransitionsBean);

    /** * Delete DF on DF transitions	 	 *	 * @param dynamicFieldId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteDfOnDfTransitionsBean(int dynamicFieldId);

    /** * Save used Df	 *	 * @param usedField	 * @param field	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveUsedDynamicField(UsedDynamicFieldBean usedField, DynamicFieldBean field);

    /** * Return Used Df by pool	 *	 * @param jobpoolId	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicField(Integer jobpoolId);

    /** * Return one Used Df by pool and Df ID	 *	 * @param jobpoolId	 * @param dynamicFieldId	 * @return	 */
    public UsedDynamicFieldBean loadUsedDynamicField(Integer jobpoolId, Integer dynamicFieldId);

    /** * Return Used Df for the given pools	 *	 * @param jobpoolIds	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicField(Set<Integer> jobpoolIds);

    /** * Return Df for customer	 *	 * @param customerId	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicFieldCustomer(Integer customerId);

    /** * Remove Df for pool	 *	 * @param jobpoolId	 * @param fieldId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void removeUsedDynamicField(Integer jobpoolId, Integer fieldId);

    /** * Set default value for tasks	 *	 * @param df	 * @param poolId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void setDefaultValueForTasks(DynamicFieldBean df, Integer poolId);

    /** * Return id's of tasks not set Df (for pool) by Df id and pool id	 *	 * @param fieldId	 * @param poolId	 * @return	 */
    public List<Integer> notSetDefaultValueOfDynamicField(Integer fieldId, Integer poolId);

}
