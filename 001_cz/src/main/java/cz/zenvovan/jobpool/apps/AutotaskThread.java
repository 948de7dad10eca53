/*
 * Background thread that runs due autotasks about every ten minutes. Each pass gets the Autotasks
 * object from the TaskpoolLowLevelDomain singleton, calls process(), and hands every returned
 * element to AutotaskUtils.run. A pass is skipped while TaskpoolStatus reports a status update.
 * end() sets a flag and interrupts the sleep, so the loop stops after the current pass.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.logic.Autotasks;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.AutotaskUtils;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class AutotaskThread
    extends Thread {

    /**
     * Set only by end(). The loop reads it after each pass and again when the sleep is
     * interrupted.
     */
    private boolean end = false;
    private static Logger log = Logger.getLogger(AutotaskThread.class);

    public AutotaskThread() {
        super("Autotask");
    }

    public AutotaskThread(boolean start) {
        super("Autotask");
        // Runs one pass synchronously on the calling thread, without starting this thread.
        if(start)
            doAction();
    }

    void doAction() {
        try {
            Autotasks ats = TaskpoolLowLevelDomain.getInstance().getAutotasks();
            List l = ats.process();
            // A null result from process() means there is nothing to run in this pass.
            if(l == null)
                return;
            for (Object o : l) {
                Autotask a = (Autotask) o;
                AutotaskUtils.run(a);
            }
        } catch (Exception e) {
            log.error("Exception (ats): "+e.getMessage(), e);
        }
    }

    public static void main(String[] argc) {
        new AutotaskThread();
    }


    public void run() {
        while(true) {
            if(!TaskpoolStatus.isStatusUpdate()) {
                log.info("Autotask: " + new Date().toString());
                doAction();
                log.info("Autotask done");
            }
            if(end)
                break;
            try {
                // 600000 ms is ten minutes between passes.
                sleep(600000);
            } catch (InterruptedException e) {
                // An interrupt without end() set starts the next pass at once instead of waiting
                // out the sleep.
                if(end)
                    break;
                else
                    continue;
            }
        }
        	log.info("Autotask: ending...");
	}

    public void  end(){
        end = true;
        interrupt();
    }

}
