/*
 * Stores and reads user roles per jobpool through iBATIS statements, and merges in address-book
 * permissions from the injected ComponentBuilder. getAccessList reads a user's role rows and
 * customer id into a new AccessList, then passes it to getABAccesList. That method adds the
 * address-book flags and address-book roles per pool. The builder must be set before this path
 * runs. The setRight overloads replace the members of one role in one pool, and getRoleForUser and
 * getUserIdForPoolAndRole read single values back.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.AddressBookAccessRole;
import cz.zenvovan.helpdesk.middle.AddressBookAccessUser;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.AccessListEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class AccessListsImpl extends SqlMapClientDaoSupport implements AccessLists {


    /**
     * Stays null until setBuilder runs. getABAccesList, and therefore getAccessList, calls it
     * directly.
     */
    private ComponentBuilder builder;

    public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    /**
     * Deletes the rows for this pool and role first, then inserts one row per user and runs
     * Users.updateAccessList with the same map. The userId key is overwritten on each pass. An
     * empty array leaves the role with no users. A duplicate id is inserted twice. The method
     * returns true whenever no exception is thrown.
     */
    public boolean setRight(int jobpool_id, int[] users_id, int role) {
        Map p = new HashMap();
        p.put("jobpoolId", jobpool_id);
        p.put("roleId", role);
        getSqlMapClientTemplate().delete("AccessLists.deleteAccessList", p);

        for (int anUsers_id : users_id) {
            p.put("userId", anUsers_id);
            getSqlMapClientTemplate().insert("AccessLists.insertAccessList", p);
            getSqlMapClientTemplate().update("Users.updateAccessList", p);
        }
        return true;
    }

    /**
     * Does the same as the array overload. Unboxing to int means a null element in the list throws
     * a NullPointerException partway through, after the delete has run.
     */
    public boolean setRight(int jobpool_id, List<Integer> users_id, int role) {
        Map p = new HashMap();
        p.put("jobpoolId", jobpool_id);
        p.put("roleId", role);
        getSqlMapClientTemplate().delete("AccessLists.deleteAccessList", p);

        for (int anUsers_id : users_id) {
            p.put("userId", anUsers_id);
            getSqlMapClientTemplate().insert("AccessLists.insertAccessList", p);
            getSqlMapClientTemplate().update("Users.updateAccessList", p);
        }
        return true;
    }

    public AccessList getAccessList(int user_id) {
        AccessList al = new AccessList();
        Map p = new HashMap();
        p.put("userId", user_id);
        List alEntry =
                getSqlMapClientTemplate().queryForList("AccessLists.getAccessList", p);
        for (Object anAlEntry : alEntry) {
            AccessListEntry ale = (AccessListEntry) anAlEntry;
            // A row with role id 1 marks the whole list as admin and is not recorded as a pool
            // right.
            if (ale.getRoleId() == 1) {
                al.setAdmin();
            } else {
                al.setJobpoolRight(ale.getJobpoolId(), ale.getRoleId());
            }
        }
        // Reuses the map, which holds only userId. A null result leaves the customer unset.
        Integer customerId = (Integer) getSqlMapClientTemplate().queryForObject("Customers.getCustomerId", p);
        if(customerId != null)
            al.setCustomer(customerId);
        return getABAccesList(user_id,al);
    }

    /**
     * The address-book flags add up across records, but role takes the highest flag of the last
     * user record only: read 1, create 2, edit 4, delete 8. For example, read plus edit gives 4.
     * No records leaves -1, and a record with no flags gives 0.
     */
    public AccessList getABAccesList(int user_id,AccessList al) {
        HashMap<Integer, Object> conds = new HashMap<Integer, Object>();
        // condition on the user
        conds.put(296,user_id);
        Collection c = builder.getAddressBookAccessUserCollection(conds);
        Iterator it = c.iterator();
        int role = -1;
        while(it.hasNext()) {
            int id =  ((Integer)it.next()).intValue();
            AddressBookAccessUser a = builder.getAddressBookAccessUser(id);
            role = 0;
            if(a.getAccRead()>0){ role = 1; al.setAbRead(true); }
            if(a.getAccCreate()>0){ role = 2; al.setAbCreate(true); }
            if(a.getAccEdit()>0){ role = 4; al.setAbEdit(true); }
            if(a.getAccDelete()>0){ role = 8; al.setAbDelete(true); }
            a.close();
        }
        al.setABRole(role);

        conds.clear();
        // condition on the jobpools
        conds.put(290,al.getJobpools());
        c = builder.getAddressBookAccessRoleCollection(conds);
        it = c.iterator();
        while(it.hasNext()) {
            int id =  ((Integer)it.next()).intValue();
            AddressBookAccessRole a = builder.getAddressBookAccessRole(id);

            role = 0;
            if(a.getAccRead()>0){ role = 1; al.setAbRead(true); }
            if(a.getAccCreate()>0){ role = 2; al.setAbCreate(true); }
            if(a.getAccEdit()>0){ role = 4; al.setAbEdit(true);  }
            if(a.getAccDelete()>0){ role = 8; al.setAbDelete(true); }

            // The read, create, edit and delete flags above are set for every role record. The
            // per-pool role is set only when the user's role in that pool equals the record's
            // role. For example, a user with role 3 in pool 7 matches a record for pool 7 with
            // role 3.
            if(al.getJobpoolRight(a.getPoolId())==a.getRoleId()) {
                al.setABJobpoolRight(a.getPoolId(),role);
            }
            a.close();
        }

        return al;
    }

    /**
     * Runs the same statement as getAccessList with jobpoolId added. It returns the role of the
     * first row, or 0 when there is none.
     */
    public int getRoleForUser(int user_id, int jobpool_id) {
        Map p = new HashMap();
        p.put("userId", user_id);
        p.put("jobpoolId", jobpool_id);
        List alEntry =
                getSqlMapClientTemplate().queryForList("AccessLists.getAccessList", p);
        if (alEntry.size() != 0)
            return ((AccessListEntry) alEntry.get(0)).getRoleId();
        else
            return 0;
    }

    public List<Integer> getUserIdForPoolAndRole(int jobpoolId, int roleId) {
        Map p = new HashMap();
        p.put("roleId", roleId);
        p.put("jobpoolId", jobpoolId);
        return getSqlMapClientTemplate().queryForList("AccessLists.getUserIdForPoolAndRole", p);
    }

    /**
     * Returns, boxed, the row count that the template's delete reports for the pool.
     */
    public Integer delete(Integer poolId) {
        return (Integer) getSqlMapClientTemplate().delete("AccessLists.deleteAll", poolId);
    }
}
