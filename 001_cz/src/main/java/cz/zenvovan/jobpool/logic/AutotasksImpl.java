/*
 * Maps autotask operations onto iBATIS statements in the Autotask namespace. Every list and single
 * lookup shares the one Autotask.getAutotask statement and differs only in which keys the
 * parameter map holds: customer, creatorOrCreatorFor, time, active or done. The type constants
 * from Autotasks turn into active and done values. The builder is only stored and returned here.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Autotask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class AutotasksImpl extends SqlMapClientDaoSupport implements Autotasks {

    private ComponentBuilder builder = null;
    Logger log = Logger.getLogger(AutotasksImpl.class);


    /**
     * Returns 0 whatever the insert yields, so callers cannot read a generated key from the
     * result.
     */
    public int create(Autotask autotask) {

        getSqlMapClientTemplate().insert("Autotask.insertAutotask", autotask);
        return 0;
    }

    public Integer deleteAll(Integer customerId) {
        return (Integer) getSqlMapClientTemplate().delete("Autotask.deleteAutotask", customerId);
    }

    /**
     * The id is passed as a String under "id". Any type conversion is left to the statement.
     */
    public Autotask getAutotask(String id) {
        Map p = new HashMap();
        p.put("id", id);
        return (Autotask) getSqlMapClientTemplate().queryForObject("Autotask.getAutotask", p);
    }

    /**
     * TYPE_ACTIVE gives active=1 and done=0, and TYPE_NOT_ACTIVE gives active=2 and done=0. Every
     * other value, TYPE_DONE included, puts only done=1, so finished tasks are not filtered by the
     * active flag.
     */
    public List getAutotasksForCustomer(int customer, int type) {
        Map p = new HashMap();
        p.put("customer", customer);
        if (type == Autotasks.TYPE_ACTIVE) {
            p.put("active", 1);
            p.put("done", 0);
        } else if (type == Autotasks.TYPE_NOT_ACTIVE) {
            p.put("active", 2);
            p.put("done", 0);
        } else {
            p.put("done", 1);
        }

        return getSqlMapClientTemplate().queryForList("Autotask.getAutotask", p);
    }

    public List getAutotasksForUser(int user, int type) {
        Map p = new HashMap();
        // Uses the same type mapping as getAutotasksForCustomer, but filters with the
        // creatorOrCreatorFor key.
        p.put("creatorOrCreatorFor", user);
        if (type == Autotasks.TYPE_ACTIVE) {
            p.put("active", 1);
            p.put("done", 0);
        } else if (type == Autotasks.TYPE_NOT_ACTIVE) {
            p.put("active", 2);
            p.put("done", 0);
        } else {
            p.put("done", 1);
        }
        
        return getSqlMapClientTemplate().queryForList("Autotask.getAutotask", p);
    }


    public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    public int update(Autotask autotask) {
        getSqlMapClientTemplate().update("Autotask.updateAutotask", autotask);
        return 0;
    }

    /**
     * Selects active, unfinished tasks and passes the current epoch milliseconds under "time". How
     * that time is compared is decided by the statement.
     */
    public List process() {
        Map p = new HashMap();
        p.put("time", System.currentTimeMillis());
        p.put("active", 1);
        p.put("done", 0);
        return getSqlMapClientTemplate().queryForList("Autotask.getAutotask", p);
    }

    /**
     * The statement takes no parameter, so null is passed.
     */
    public Integer getCount() {
        return (Integer) getSqlMapClientTemplate().queryForObject("Autotask.getCount", null);
    }
}
