/*
 * Implements the synchronization store with iBATIS statements from the "Synchronization"
 * namespace, run through Spring's SqlMapClientTemplate.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.webservice.beans.Synchronization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class SynchronizationDAOIbatis extends SqlMapClientDaoSupport implements SynchronizationDAO {

    public void createEntry(Synchronization s) {
        // The whole bean is the insert parameter.
        getSqlMapClientTemplate().insert("Synchronization.insert", s);
    }



    public void updateEntry(Synchronization s) {
        // Only count, date and id are passed to the statement; other fields of the entry are not
        // sent.
        Map<String, Number> params = new HashMap<String, Number>();
        params.put("count", s.getCount());
        params.put("date", s.getDate());
        params.put("id", s.getId());
        getSqlMapClientTemplate().update("Synchronization.update", params);
    }

    public List<Synchronization> getEntrys() {
        // Returns the rows the statement selects; it is given no parameter.
        return getSqlMapClientTemplate().queryForList("Synchronization.getSynchronizations", null);
    }

    public void deleteEntry(Integer id) {
        Map<String, Number> params = new HashMap<String, Number>();
        params.put("id", id);
        getSqlMapClientTemplate().delete("Synchronization.delete", params);
    }
}
