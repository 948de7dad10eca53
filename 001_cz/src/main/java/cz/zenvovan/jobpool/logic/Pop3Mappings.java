/*
 * Contract for POP3 mapping records: Pop3Mapping entries looked up per pool, and
 * TaskpoolPop3Mapping entries per customer. By default every method runs in a read-only,
 * read-committed transaction, joining the caller's transaction if one exists. Methods that write
 * override this with readOnly set to false. Lookups match an address against a pool or customer,
 * with separate lists of id and text pairs for comparison.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.IntStrBean;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
public interface Pop3Mappings {

    /**
     * Writable transaction for the insert; the interface default is read-only.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public int create(Pop3Mapping pop3Mapping);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    public int update(Pop3Mapping pop3Mapping);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    boolean deleteForPool(int poolId);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    boolean delete(int id);

    List<Pop3Mapping> getPop3mappings(int poolId);

    List<Pop3Mapping> getPop3mappings(int poolId, String authenticationId);

    Pop3Mapping getPop3mapping(int id);

    ComponentBuilder getBuilder();

    void setBuilder(ComponentBuilder builder);


    Pop3Mapping getPop3mapping(int poolId, String email);

    Pop3Mapping findMappedHelpdeskEmail(String to, Integer poolId, Boolean ldapActive, Boolean databaseActive);

    TaskpoolPop3Mapping findMappedTaskpoolEmail(String to, Integer customerId);

    Integer compareEmail(List<IntStrBean> list, String escapedTo);

    /**
     * The taskpool mapping writes below use the same writable override.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Boolean insertTaskpoolMapping(TaskpoolPop3Mapping pop3Mapping);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Boolean deleteTaskpoolMapping(Integer id);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
    Boolean updateTaskpoolMapping(TaskpoolPop3Mapping mapping);

    TaskpoolPop3Mapping getTaskpoolPop3Mapping(Integer id);

    List<TaskpoolPop3Mapping> getTaskpoolPop3Mappings(Integer customerId);

    List<IntStrBean> getTaskpoolIntStrBeans(Integer customerId);

    List<IntStrBean> getHelpdeskIntStrBeans(Integer poolId, Boolean ldapActive, Boolean databaseActive);

    Boolean isUniqueTaskpoolMapping(String email, Integer id, Integer customerId);

    Integer deleteTaskpoolMappingAll(Integer customerId);

}
