/*
 * Declares the service contract for job pools: listing them per customer, building label/value
 * lists for selection, creating and updating pools, and loading and saving per-role boolean
 * settings. Each method's Spring @Transactional annotation sets its transaction. Reads are
 * read-only at READ_COMMITTED, both create overloads run at SERIALIZABLE, and the other writes use
 * READ_COMMITTED. setStatusFilter, getBuilder, setBuilder and deleteAll carry no annotation, and
 * the interface has none at type level, so this contract gives those four no transaction settings.
 */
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
    void setStatusFilter(int filter);

    /**
     * Propagation.REQUIRED joins a caller's transaction if there is one and otherwise starts a new
     * one; READ_COMMITTED lets the read see only committed rows.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> getJobpools(int customerId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> getJobpool(int customerId, StringBuffer inId);


	/**
	 * The listForJobWithEmpty and listForJob overloads differ only by the forHelpdesk flag; the
	 * two-argument forms leave its value to the implementation. All of them return Struts
	 * LabelValueBean pairs.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	List<LabelValueBean> listForJobWithEmpty(int userId, AccessList accessList, boolean forHelpdesk);

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForJobWithEmpty(int userId, AccessList accessList);

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForJob(int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<LabelValueBean> listForJob(int userId, AccessList accessList, boolean forHelpdesk);

    /**
     * The three list overloads add the loadMetaData and then the extendedMetaData flags; the
     * shorter forms leave those choices to the implementation.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int customerId, int langId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int customerId, int langId, boolean loadMetaData);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    List<Jobpool> list(int customerId, int langId, boolean loadMetaData, boolean extendedMetaData);

    /**
     * Creating a pool runs at SERIALIZABLE, the strictest isolation in this contract, so
     * concurrent creations cannot interleave their reads and writes.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
    public int create(Jobpool newJobpool);

    /**
     * Same as create(Jobpool), but also takes a HelpdeskPool component along with the new pool.
     */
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

    /**
     * Both getJobpool lookups take the user id and AccessList along with the pool id; only the
     * three-argument form declares SQLException.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getJobpool(int jobpoolId, boolean b, int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getJobpool(int id, int userId, AccessList accessList) throws SQLException;

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getSmallJobpool(int id);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Jobpool getSmallJobpool(int id, boolean b);

    /**
     * Returns a raw Set, so callers must cast its elements themselves.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Set getIdsForUser(int userId, int customerId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public Map getAllPoolsWithId(Set jobPoolIds, AccessList accessList, int langId, ResourceBundle bundle);

    /**
     * getBuilder and setBuilder hold the ComponentBuilder and have no transaction annotation.
     */
    public ComponentBuilder getBuilder();

    public void setBuilder(ComponentBuilder builder);


    //k jobu
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadPrioritySettings(int jobpoolId, int roleId);

    /**
     * Each loader returns a map from integer key to boolean state for one pool and role.
     * loadRightSettings names its table through the table argument instead of using a specific
     * method.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadPriceSettings(int jobpoolId, int roleId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Map<Integer, Boolean> loadDeadlineSettings(int jobpoolId, int roleId);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public Map<Integer, Boolean> loadRightSettings(int jobpoolId, int roleId, String table);

    /**
     * Each save method takes the same pool, role and Map<Integer, Boolean> shape that the matching
     * loader returns, so a loaded map can be changed and written back.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void savePrioritySettings(int jobpoolId, int roleId, Map<Integer, Boolean> states);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void savePriceSettings(int jobpoolId, int roleId, Map<Integer, Boolean> states);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    void saveDeadlineSettings(int jobpoolId, int roleId, Map<Integer, Boolean> states);

    /**
     * Generic counterpart of the specific savers; the table argument picks where the states are
     * written, as in loadRightSettings.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public void saveRightSettings(int jobpoolId, int roleId, Map<Integer, Boolean> states, String table);

    /**
     * Takes boxed Integer ids, unlike the int ids of the load and save methods.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public void deleteRightSettings(Integer jobpoolId, Integer roleId, String table);


    /**
     * Scoped by customer id and returns an Integer count; it declares no transaction of its own.
     */
    public Integer deleteAll(Integer customerId);

    /**
     * Mirrors the listForJobWithEmpty and listForJob pair, but builds the lists for autotasks.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForAutotaskWithEmpty(int userId, AccessList accessList);

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public List<LabelValueBean> listForAutotask(int userId, AccessList accessList);
}
