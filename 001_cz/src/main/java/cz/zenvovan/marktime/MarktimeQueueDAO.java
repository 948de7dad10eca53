package cz.zenvovan.marktime;

import cz.zenvovan.marktime.bean.MarktimeQueueItem;

import java.util.List;

/**
 * Storage for MarkTime calls that failed and wait for retry by MarktimeQueueTask.
 */
public interface MarktimeQueueDAO {

    /**
     * Create method
     * @param marktimeQueueItem entity item
     */
    public void createEntry(MarktimeQueueItem marktimeQueueItem);

    /**
     * Return list of all records in marktimeQueue table
     * @return list of all MarktimeQueueItem in queue table
     */
    public List<MarktimeQueueItem> getEntrys();

    /**
     * Update method
     * @param marktimeQueueItem entity item
     */
    public void updateEntry(MarktimeQueueItem marktimeQueueItem);

    /**
     * Delete method
     * @param marktimeQueueItem entity item
     */
    public void deleteEntry(MarktimeQueueItem marktimeQueueItem);
}
