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

@Transactional(propagation = Propagation.REQUIRED, readOnly = true, isolation = Isolation.READ_COMMITTED)
public interface DynamicFields {

    /**	 * Return all dynamic fields customer	 *	 * @param params	 * @return	 */
    public List<DynamicFieldValue> getDynamicFields(Map<String, Object> params);

    /** * Return all dynamic fields customer	 	 *	 * @param customerId	 * @return	 */
    public List<DynamicFieldValue> getDynamicFields(int customerId);

    /** * Return dynamic field where customer and id	 	 *	 * @param customerId	 * @param dynamicFieldValueId	 * @return	 */
    public DynamicFieldValue getDynamicField(int customerId, int dynamicFieldValueId);

    /** * Return dynamic fields as map for customer	 	 *	 * @param customerId	 * @return	 */
    public Map<Integer, String> getDynamicFieldAsMap(int customerId);

    /** * Insert	 	 *	 * @param dynamicFieldValue	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void insert(DynamicFieldValue dynamicFieldValue);

    /** * Update	 	 *	 * @param dynamicFieldValue	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void update(DynamicFieldValue dynamicFieldValue);

    /** * Delete by customer	 	 *	 * @param customerId	 * @return	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public Integer deleteAllDynamicFields(Integer customerId);

    /** * Return where Df transition on WF Bean by customer	 	 *	 * @param customerId	 * @return	 */
    public WfOnDfBean getWfOnDfBean(int customerId);

    /** * Return where Df transition on WF Bean by customer and transition	 	 *	 * @param customerId	 * @param transitionId	 * @return	 */
    public WfOnDfBean getWfOnDfBeanTransition(int customerId, String transitionId);

    /** * Save Df transition on WF bean	 	 *	 * @param wfOnDfBean	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveWfOnDfBean(WfOnDfBean wfOnDfBean);

    /** * Delete Df transition on WF bean	 	 *	 * @param customerId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteWfOnDfBean(int customerId);

    /** * Return Workflow's states on DF bean by customer	 *	 * @param customerId	 * @return	 */
    public DfOnWfBean getDfOnWfBean(int customerId);

    /** * Return Workflow's states on DF bean by customer, state	 *	 * @param customerId	 * @param stateId	 * @param type	 * @return	 */
    public DfOnWfBean getDfOnWfBeanTransition(int customerId, Integer stateId, String type);

    /** * Save Workflow's states on DF	 	 *	 * @param dfOnWfBeans	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveDfOnWfBean(DfOnWfBean dfOnWfBeans);

    /** * Delete Workflow's states on DF	 	 *	 * @param customerId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteDfOnWfBean(int customerId);

    /** * Return DF on DF transitions bean by customer	 *	 * @param customerId	 * @return	 */
    public DfOnDfTransitionsBean getDfOnDfTransitionsBean(Integer customerId);

    /** * Save DF on DF transitions	 	 *	 * @param dfOnDfTransitionsBean	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveDfOnDfTransitionsBean(DfOnDfTransitionsBean dfOnDfTransitionsBean);

    /** * Delete DF on DF transitions	 	 *	 * @param customerId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void deleteDfOnDfTransitionsBean(int customerId);

    /** * Save used Df	 *	 * @param usedField	 * @param field	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void saveUsedDynamicField(UsedDynamicFieldBean usedField, DynamicFieldBean field);

    /** * Return Used Df by customer	 *	 * @param customerId	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicField(Integer customerId);

    /** * Return one Used Df by customer and Df ID	 *	 * @param customerId	 * @param dynamicFieldId	 * @return	 */
    public UsedDynamicFieldBean loadUsedDynamicField(Integer customerId, Integer dynamicFieldId);

    /** * Return Used Df for customer by allowed Df for pool	 *	 * @param dynamicFieldForPoolId	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicField(Set<Integer> dynamicFieldForPoolId);

    /** * Return Df for customer	 *	 * @param customerId	 * @return	 */
    public List<UsedDynamicFieldBean> loadUsedDynamicFieldCustomer(Integer customerId);

    /** * Remove Df for customer	 *	 * @param customerId	 * @param Id	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void removeUsedDynamicField(Integer customerId, Integer Id);

    /** * Set default value for tasks	 *	 * @param df	 * @param poolId	 */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public void setDefaultValueForTasks(DynamicFieldBean df, Integer poolId);

    /** * Return id's not set Df (for pool) for customer by pool id	 *	 * @param customerId	 * @param poolId	 * @return	 */
    public List<Integer> notSetDefaultValueOfDynamicField(Integer customerId, Integer poolId);

}
