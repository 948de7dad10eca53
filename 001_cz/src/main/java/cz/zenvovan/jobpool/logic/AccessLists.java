/*
 * Declares the transactional contract for storing and reading user roles per jobpool and for
 * building a user's combined access list. Every method defaults to a read-only, READ_COMMITTED
 * transaction that joins any transaction already running, and the three writing methods override
 * this with a read-write one.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.AccessList;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED, readOnly = true, isolation = Isolation.READ_COMMITTED)
public interface AccessLists {
    /**
     * Both setRight overloads and delete need read-write transactions, because the read-only
     * default at type level would not fit their changes.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public boolean setRight(int jobpool_id, int[] users_id, int role);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public boolean setRight(int jobpool_id, List<Integer> users_id, int role);

    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, isolation = Isolation.READ_COMMITTED)
    public Integer delete(Integer poolId);

    /**
     * getAccessList gives the full list for one user, and getABAccesList adds address-book rights
     * to a list the caller already has.
     */
    public AccessList getAccessList(int user_id);
    public AccessList getABAccesList(int user_id, AccessList al);

    public int getRoleForUser(int user_id, int jobool_id);

    public List<Integer> getUserIdForPoolAndRole(int jobpoolId, int roleId);
    public ComponentBuilder getBuilder();
    public void setBuilder(ComponentBuilder builder);

}
