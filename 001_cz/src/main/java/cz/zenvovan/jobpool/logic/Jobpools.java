package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.struts.webapp.example.LabelValueBean;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface Jobpools {

    /**
     * Nastaví hodnotu indikující zda se mají vybírat pouze aktivní fronty
     */
    void setFilter2(int filter);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> getJobpools(int groupId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> getJobpool(int userId, StringBuffer groups);


	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	List<LabelValueBean> listForJobWithEmpty(int userId, AccessList accessList, boolean isSuperAdmin);

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForJobWithEmpty(int userId, AccessList accessList);

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForJob(int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<LabelValueBean> listForJob(int userId, AccessList accessList, boolean currentSelected);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int isSuperAdmin, int activeUser);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int isSuperAdmin, int activeUser, boolean withTasks);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int isSuperAdmin, int activeUser, boolean withTasks, boolean full);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
    public int create(Jobpool newJobpool);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
    public int create(Jobpool newJobpool, HelpdeskPool component);

    /**
     * Funkce pro provedení updatu fronty.
     *
     * @param jobpool nastavené údaje v nové fronta
     * @return true/false - výsledek provedení akce
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public abstract boolean update(Jobpool jobpool);


    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List listForUser(int userId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getJobpool(int jobpoolId, boolean b, int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getJobpool(int id, int branchId, AccessList accessList) throws SQLException;

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getSmallJobpool(int id);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getSmallJobpool(int id, boolean b);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Set getIdsForUser(int userId, int branchId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public Map getAllPoolsWithId(Set jobPoolIds, AccessList accessList, int userId, ResourceBundle bundle);

    public ComponentBuilder getBuilder();

    public void setBuilder(ComponentBuilder builder);


    //k jobu
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadPrioritySettings(int jobId, int userId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadPriceSettings(int jobId, int userId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadDeadlineSettings(int jobId, int userId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public Map<Integer, Boolean> loadRightSettings(int jobId, int userId, String right);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void savePrioritySettings(int jobId, int userId, Map<Integer, Boolean> states);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void savePriceSettings(int jobId, int userId, Map<Integer, Boolean> states);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void saveDeadlineSettings(int jobId, int userId, Map<Integer, Boolean> states);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public void saveRightSettings(int jobId, int userId, Map<Integer, Boolean> states, String right);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public void deleteRightSettings(Integer jobId, Integer right, String roleCode);


    public Integer deleteAll(Integer roleId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForAutotaskWithEmpty(int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForAutotask(int userId, AccessList accessList);
}
