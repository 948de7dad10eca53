/*
 * Timer task that drains the retry queue filled by MarktimeCallFactory. A run does nothing unless
 * MarkTimeServiceCallImpl.marktimeInitialized is set. Otherwise it replays every stored item once.
 * Success deletes the item. A RemoteException increments its count, stamps the current time and
 * saves it back. Any other runtime error is only logged, so the loop moves on to the next item.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.marktime.bean.MarktimeQueueItem;

import java.rmi.RemoteException;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class MarktimeQueueTask extends TimerTask {

    /**
     * Has to be injected through the setter before the timer first fires.
     */
    private MarktimeQueueDAO marktimeQueueDAO;

    private static Logger log = Logger.getLogger(MarktimeQueueTask.class);

    /**
     * Run function is automaticaly started in interval and try to finish marktime call in marktimeQueue if this is exist
     */
    @Override
    public void run() {
        if (!MarkTimeServiceCallImpl.marktimeInitialized) { //marktime don't initialized
            return;
        }
        List<MarktimeQueueItem> marktimeQueueItems = marktimeQueueDAO.getEntrys();
        // Count is never checked against a limit, so an item that keeps failing remotely is
        // retried on every run.
        for (MarktimeQueueItem item : marktimeQueueItems) {
            try {
                MarktimeCallFactory.getInstance().execute(item);
                marktimeQueueDAO.deleteEntry(item);
                log.info("Marktime Call was executed - call ID: " + item.getCallId() + " TaskId: " + item.getJob().getId() );
            } catch (RemoteException e) {
                item.setCount(item.getCount() + 1);
                item.setDate(System.currentTimeMillis());
                marktimeQueueDAO.updateEntry(item);
                log.error("Marktime Call was updated in marktimeQueue - call ID: " + item.getCallId() + " TaskId: " + (item.getJob() != null ? item.getJob().getId() : null) );
            } catch (RuntimeException e) {
                log.error("Marktime Call failed in marktimeQueue - call ID: " + item.getCallId(), e);
            }
        }
    }

    /**
     * MarktimeQueueDAO set function
     * @param marktimeQueueDAO object
     */
    public void setMarktimeQueueDAO(MarktimeQueueDAO marktimeQueueDAO) {
        this.marktimeQueueDAO = marktimeQueueDAO;
    }

}
