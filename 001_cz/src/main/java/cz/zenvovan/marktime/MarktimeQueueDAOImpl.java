package cz.zenvovan.marktime;

import cz.zenvovan.marktime.bean.MarktimeQueueItem;

import java.util.List;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * iBATIS implementation through Spring's template. The statement ids refer to the MarktimeQueue
 * SQL map, which must define insert, getItems, update and delete.
 */
public class MarktimeQueueDAOImpl
        extends SqlMapClientDaoSupport
        implements MarktimeQueueDAO {

    /**
     * Create method
     * @param marktimeQueueItem entity item
     */
    public void createEntry(MarktimeQueueItem marktimeQueueItem) {
        getSqlMapClientTemplate().insert("MarktimeQueue.insert", marktimeQueueItem);
    }

    /**
     * Return list of all records in marktimeQueue table
     * @return list of all MarktimeQueueItem in queue table
     */
    public List<MarktimeQueueItem> getEntrys() {
        // queryForList returns a raw List, so the cast is unchecked and relies on the SQL map's
        // result type.
        return (List<MarktimeQueueItem>) getSqlMapClientTemplate().queryForList("MarktimeQueue.getItems", null);
    }

    /**
     * Update method
     * @param marktimeQueueItem entity item
     */
    public void updateEntry(MarktimeQueueItem marktimeQueueItem) {
        getSqlMapClientTemplate().update("MarktimeQueue.update", marktimeQueueItem);
    }

    /**
     * Delete method
     * @param marktimeQueueItem entity item
     */
    public void deleteEntry(MarktimeQueueItem marktimeQueueItem) {
        getSqlMapClientTemplate().delete("MarktimeQueue.delete", marktimeQueueItem);
    }
}
