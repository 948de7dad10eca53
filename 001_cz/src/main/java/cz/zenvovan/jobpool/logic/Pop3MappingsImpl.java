/*
 * Stores and looks up two kinds of POP3 address mappings through named iBATIS statements:
 * pool-level mappings (Pop3Mapping) and customer-level taskpool mappings (TaskpoolPop3Mapping).
 * Most methods pack their arguments into a parameter map and run one statement, so the rows that
 * match depend on how the statement handles the keys present. The two find methods do the routing.
 * They load id/value pairs of configured addresses, use compareEmail to pick the longest value
 * that the incoming email ends with, then load the full mapping by that id.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.IntStrBean;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class Pop3MappingsImpl 
extends SqlMapClientDaoSupport
implements Pop3Mappings {

	private ComponentBuilder builder = null;
	
	Logger log = Logger.getLogger(Pop3MappingsImpl.class);

	public Pop3MappingsImpl() {
		super();
	}

	public int create(Pop3Mapping mapping) {
		// Relies on the insert statement returning the generated key; its string form is parsed to
		// give the new id.
		return Integer.parseInt(getSqlMapClientTemplate().insert("pop3mapping.insert", mapping).toString());
	}

	public boolean deleteForPool(int id) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pool", id);
		// Shares the pop3mapping.delete statement with delete(int); only the key in the map (pool
		// here, id there) decides which rows go. Returns true when at least one row was deleted.
		return getSqlMapClientTemplate().delete("pop3mapping.delete", p) > 0;
	}

	public boolean delete(int id) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", id);
		return getSqlMapClientTemplate().delete("pop3mapping.delete", p) > 0;
	}

	public ComponentBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(ComponentBuilder builder2) {
		builder = builder2;
	}

	public Pop3Mapping getPop3mapping(int pool, String email) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pool", pool);
		p.put("email", email);
		// Uses the same pop3mapping.get statement as the list lookups, read here as a single row;
		// null when nothing matches the pool and email.
		return (Pop3Mapping)getSqlMapClientTemplate().queryForObject("pop3mapping.get", p);
	}

	public int update(Pop3Mapping mapping) {
		getSqlMapClientTemplate().update("pop3mapping.update", mapping);
		return 0;
	}

	public Pop3Mapping getPop3mapping(int id) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", id);
		return (Pop3Mapping)getSqlMapClientTemplate().queryForObject("pop3mapping.get", p);
	}

	@SuppressWarnings("unchecked")
	public List<Pop3Mapping> getPop3mappings(int pool) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pool", pool);
		return getSqlMapClientTemplate().queryForList("pop3mapping.get", p);
	}

	@SuppressWarnings("unchecked")
	public List<Pop3Mapping> getPop3mappings(int pool, String authId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pool", pool);
		p.put("authenticationId", authId);
		// Filters by pool and authenticationId; the pool-only overload differs just by leaving
		// that key out.
		return getSqlMapClientTemplate().queryForList("pop3mapping.get", p);
	}

    public Pop3Mapping findMappedHelpdeskEmail(String email, Integer poolId, Boolean ldapActive, Boolean databaseActive)
    {
        // An empty candidate list or no suffix match gives a null id, so the method returns null
        // without running a second query.
        Integer id = compareEmail(getHelpdeskIntStrBeans(poolId, ldapActive, databaseActive), email);

        return id != null ? getPop3mapping(id) : null;
    }

    public TaskpoolPop3Mapping findMappedTaskpoolEmail(String email, Integer customerId)
    {
        Integer id = compareEmail(getTaskpoolIntStrBeans(customerId), email);

        return id != null ? getTaskpoolPop3Mapping(id) : null;
    }

    /**
     * Returns the id of the entry with the longest value that the email ends with, or null.
     */
    public Integer compareEmail(List<IntStrBean> list, String email)
    {
        // Starts from an empty value of length 0, so only an entry with a nonempty value can win,
        // and an empty list returns the null id.
        IntStrBean ret = new IntStrBean(null, "");

        for(IntStrBean emailBean : list)
        {
            String value = emailBean.getValue();

            if(email.endsWith(value) && ret.getValue().length() < value.length())
            {
                ret.setId(emailBean.getId());
                ret.setValue(value);
            }
        }

        return ret.getId();
    }

    public Boolean insertTaskpoolMapping(TaskpoolPop3Mapping mapping)
    {
        return getSqlMapClientTemplate().insert("pop3mapping.insertTaskpoolMapping", mapping) != null;
    }

    public Boolean deleteTaskpoolMapping(Integer id)
    {
        // Returns true when the statement reports any deleted row.
        return getSqlMapClientTemplate().delete("pop3mapping.deleteTaskpoolMapping", id) != 0;
    }

    public Boolean updateTaskpoolMapping(TaskpoolPop3Mapping mapping)
    {
        return getSqlMapClientTemplate().update("pop3mapping.updateTaskpoolMapping", mapping) != 0;
    }

    public TaskpoolPop3Mapping getTaskpoolPop3Mapping(Integer id)
    {
        Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("id", id);
		return (TaskpoolPop3Mapping)getSqlMapClientTemplate().queryForObject("pop3mapping.getTaskpoolPop3Mapping", p);
    }

    @SuppressWarnings("unchecked")
    public List<TaskpoolPop3Mapping> getTaskpoolPop3Mappings(Integer customerId)
    {
        Map<String, Integer> p = new HashMap<String, Integer>();
		p.put("customerId", customerId);
		return getSqlMapClientTemplate().queryForList("pop3mapping.getTaskpoolPop3Mapping", p);
    }

    @SuppressWarnings("unchecked")
    public List<IntStrBean> getTaskpoolIntStrBeans(Integer customerId)
    {
        // Passes the customer id itself as the statement parameter, not a map.
        return getSqlMapClientTemplate().queryForList("pop3mapping.getTaskpoolIntStrBeans", customerId);
    }

    @SuppressWarnings("unchecked")
    public List<IntStrBean> getHelpdeskIntStrBeans(Integer poolId, Boolean ldapActive, Boolean databaseActive)
    {
        // With both sources off, no query runs and an empty list comes back, which makes
        // findMappedHelpdeskEmail return null.
        if(ldapActive || databaseActive)
        {
            // Example: ldapActive true and databaseActive false give ["ldap"], which is passed as
            // authentications together with the pool id.
            List<String> auths = new ArrayList<String>();

            if(ldapActive)
                auths.add("ldap");

            if(databaseActive)
                auths.add("database");

            Map<String, Object> p = new HashMap<String, Object>();
            p.put("authentications", auths);
            p.put("poolId", poolId);
            
            return getSqlMapClientTemplate().queryForList("pop3mapping.getHelpdeskIntStrBeans", p);
        }

        return new ArrayList<IntStrBean>();
    }

    public Boolean isUniqueTaskpoolMapping(String email, Integer id, Integer customerId)
    {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("email", email);
        p.put("notId", id);
        p.put("customerId", customerId);
        // Reuses the taskpool lookup with email, notId and customerId as keys; returns true when
        // that lookup finds no row.
        return getSqlMapClientTemplate().queryForObject("pop3mapping.getTaskpoolPop3Mapping", p) == null;
    }

    public Integer deleteTaskpoolMappingAll(Integer customerId)
    {
        // Returns the number of rows the statement deleted for the customer.
        return getSqlMapClientTemplate().delete("pop3mapping.deleteTaskpoolMappingAll", customerId);
    }
}
