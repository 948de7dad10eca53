package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Autotask;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods default to read-only transactions. create, update and deleteAll override this so they
 * can write.
 */
@Transactional(propagation = Propagation.REQUIRED, readOnly = true, isolation = Isolation.READ_COMMITTED)
public interface Autotasks {
    /**
            * Constant for identifying that in getAutotasksForUser or getAutotasksForCustomer function
            * do we want to get active task.
            */
    public static final int TYPE_ACTIVE = 0;

    /**
     * Constant for identifying that in getAutotasksForUser or getAutotasksForCustomer function
     * do we want to get not active task.
     */
    public static final int TYPE_NOT_ACTIVE = 1;

    /**
     * Constant for identifying that in getAutotasksForUser or getAutotasksForCustomer function
     * do we want to get task that are already done.
     */
    public static final int TYPE_DONE = 2;

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public int create(Autotask autotask);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public int update(Autotask autotask);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public Integer deleteAll(Integer customerId);

    /**
     * type is one of the TYPE_ constants above. The implementation handles any other value like
     * TYPE_DONE.
     */
    public List getAutotasksForCustomer(int customer, int type);

    public List getAutotasksForUser(int user, int type);

    /**
     * Returns the tasks that are active and not yet done, queried together with the current time.
     */
    public List process();

    public Integer getCount();

    /**
     * id is passed as a string to the same statement the list queries use.
     */
    public Autotask getAutotask(String id);

    public ComponentBuilder getBuilder();

    public void setBuilder(ComponentBuilder builder);
}
