/*
 * Base for periodic worker threads. run calls the subclass's doAction, skipping it while
 * TaskpoolStatus reports a status update, then sleeps period milliseconds. period is re-read
 * before every sleep, so a subclass may change it between passes. end() sets the flag and
 * interrupts the sleep, so the loop stops after the current pass.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;

import java.util.Date;

import org.apache.log4j.Logger;

public abstract class SpringThread
    extends Thread {

    protected boolean end = false;
    protected long period;
    protected static Logger log = Logger.getLogger(SpringThread.class);

    protected abstract void doAction();

    protected SpringThread(String name, Long period) {
        super(name);
        // The Long is unboxed here, so a null period throws NullPointerException at construction.
        this.period = period;
    }

    public void run() {
        log.info(super.getName() + ": starting...");
        while(true) {
            if(!TaskpoolStatus.isStatusUpdate()) {
                log.info(super.getName() + " " + new Date().toString());
                doAction();
                log.info(super.getName() + " done");
            }
            if(end)
                break;
            try {
                sleep(period);
            } catch (InterruptedException e) {
                // An interrupt without end() set starts the next pass at once.
                if(end)
                    break;
                else
                    continue;
            }
        }
        log.info(super.getName() + ": ending...");
    }

    public void  end(){
        end = true;
        interrupt();
    }
}
