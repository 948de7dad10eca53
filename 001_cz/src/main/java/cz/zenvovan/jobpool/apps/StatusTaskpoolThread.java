/*
 * Periodic thread that prepares the taskpool status. It runs even while a status update is in
 * progress. A successful pass sets status id 1, refreshes the available updates, initialises
 * component access and switches to longPeriod. A failure marks a start error and retries at
 * shortPeriod, which is the period given to the constructor. setUpdateLog and setLongPeriod must
 * be called before start.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.ComponentDbDomain;
import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.logic.UpdateLog;

import java.util.Date;

public class StatusTaskpoolThread
    extends SpringThread {

    private UpdateLog updateLog;
    private Long longPeriod;
    private Long shortPeriod;

    protected void doAction() {
        try {
            // Steps run in order. An exception at any step, even after the status is set to 1,
            // leads to setStartError and the short retry period.
            updateLog.getUpdateByVersion(1);
            TaskpoolStatus.setStatusIDDirect(1);
            updateLog.getAvailableUpdates();
            ComponentDbDomain.getInstance().getComponentAccess().init();
            // The new period applies to the sleep that directly follows this pass.
            period = longPeriod;
        } catch (Exception e) {
            TaskpoolStatus.setStartError();
            period = shortPeriod;
        }
    }

    public StatusTaskpoolThread(String name, Long period) {
        super(name, period);
        shortPeriod = period;
    }

    /**
     * Overrides the base loop only to drop the status-update check, so every pass calls doAction.
     */
    public void run() {
        log.info(super.getName() + ": starting...");
        while(true) {
            log.info(super.getName() + " " + new Date().toString());
            doAction();
            log.info(super.getName() + " done");
            if(end)
                break;
            try {
                sleep(period);
            } catch (InterruptedException e) {
                if(end)
                    break;
                else
                    continue;
            }
        }
        log.info(super.getName() + ": ending...");
    }

    public void setUpdateLog(UpdateLog updateLog) {
        this.updateLog = updateLog;
    }

    public void setLongPeriod(Long longPeriod) {
        this.longPeriod = longPeriod;
    }
}
