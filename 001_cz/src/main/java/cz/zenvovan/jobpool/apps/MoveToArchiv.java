/*
 * Hourly thread that archives jobs. Jobs.moveToArchiv returns the candidate jobs, and those in
 * states 20 or 25 whose jobpool is short-loop are filtered out. Each remaining job gets an
 * archived history entry with state 50, and its ordering index is recalculated as state 50 through
 * the static helpers of ChangeOrder. Passes are skipped during a status update, and end() stops
 * the loop.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.beans.MoveToArchiveBean;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class MoveToArchiv
    extends Thread {

    private boolean end = false;
    private static Logger log = Logger.getLogger(MoveToArchiv.class);

    public MoveToArchiv() {
        super("Move To Archiv");
    }

    public MoveToArchiv(boolean start) {
        super("Move To Archiv");
        // Runs one pass synchronously on the calling thread, without starting this thread.
        if(start)
            doAction();
    }

    void doAction() {
        try {
            TaskpoolLowLevelDomain tl = TaskpoolLowLevelDomain.getInstance();
            Jobs jobs = tl.getJobs();
            List archivedJobs = jobs.moveToArchiv();
            for (Object archivedJob : archivedJobs) {
                MoveToArchiveBean archJob = (MoveToArchiveBean) archivedJob;
                int id = archJob.getJobId();
                int uid = archJob.getJobCreatedBy();
                int jpid = archJob.getJobJobpoolId();
                int state = archJob.getJobStateId();
                // Looks up the job's jobpool once per candidate job to read its short-loop flag.
                boolean shortLoop = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(jpid).isShortLoop();
                // jobs in states 20 and 25 are archived only outside of short-loop jobpools
                if (state != 20 && state != 25 || (!shortLoop && (state == 20 || state == 25)))
                    storeInArchiv(id, uid, archJob, jobs);
            }
        } catch (Exception e) {
            log.error("Exception (MtA): "+e.getMessage(), e);
        }
    }

    private void storeInArchiv(int id, int uid, MoveToArchiveBean archJob, Jobs jobs) {
        HistoryStates history = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
        // Records the archived transition to state 50, attributed to the user who created the job.
        history.insertHistoryStateArchived(id, 50, uid);
        Calendar c = Calendar.getInstance();
        c.setTime(archJob.getJobDeadline());
        boolean isOver = ChangeOrder.isOverDeadline(c);
        // State 50 gives index 120 if the deadline day has passed and 110 otherwise. Overdue is
        // judged by calendar day only.
        int idx = ChangeOrder.calculateIndex(50, isOver);
        jobs.updateArchivJob(id, idx);
    }

    public static void main(String[] argc) {
        new MoveToArchiv();
    }


    public void run() {
        while(true) {
            if(!TaskpoolStatus.isStatusUpdate()) {
                log.info("Move to Archiv: " + new Date().toString());
                doAction();
                log.debug("Move to archiv done");
            }
            if(end)
                break;
            try {
                // 3,600,000 ms, which is one hour between passes.
                sleep(1000*60*60);
            } catch (InterruptedException e) {
                if(end)
                    break;
                else
                    continue;
            }
        }
    	log.info("Move To Archiv: ending...");
	}

    public void  end(){
        end = true;
        interrupt();
    }

}
