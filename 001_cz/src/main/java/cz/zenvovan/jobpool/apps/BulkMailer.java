/*
 * Thread that triggers bulk e-mail sending at quarter-hour marks. The field last holds the next
 * minute mark at which a send is due. run first sleeps to just past the next minute boundary, then
 * wakes about once a minute. isTime tests the current minute against last and advances last by 15
 * after each send. doAction passes the message resources and a minute-aligned Calendar to
 * EmailLogs.bulk.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.logic.EmailLogs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;

public class BulkMailer
    extends Thread {

    private static Logger log = Logger.getLogger(BulkMailer.class);
    /**
     * Next minute mark that triggers a send: 0, 15, 30 or 45, or 60 after the 45 mark has fired.
     * With the no-arg constructor it stays 0, so the first check fires.
     */
    private int last = 0;
    /**
     * Extra sleep computed by isTime to realign with the minute. When it is 0, run sleeps a full
     * minute.
     */
    private int sleepfors = 0;
    /**
     * Static, so end() on any instance stops the loops of all instances. Only the instance end()
     * is called on is interrupted.
     */
    public static boolean end = false;
    MessageResources resource = null;

    public BulkMailer() {
        super("Bulk Mailer");
    }

    public BulkMailer(boolean start) {
        super("Bulk Mailer");
        Calendar cal = Calendar.getInstance();
        int min = cal.get(Calendar.MINUTE);

        // Picks the next quarter mark after the current minute. For example, minute 20 gives 30.
        // Minutes 45 to 59 give 0, which fires on the first check.
        if(min < 15)
            last = 15;
        else if(min >= 15 && min < 30)
            last = 30;
        else if(min >= 30 && min < 45)
            last = 45;
        else
            last = 0;
    }

    public static void main(String[] argc) {
        new BulkMailer(true);
    }

    void doAction() {
        try {
            log.info("Bulk mailer: "+new Date().toString());
            EmailLogs els = TaskpoolLowLevelDomain.getInstance().getEmailLogs();
            els.setResources(resource);
            Calendar cal = Calendar.getInstance();
            // Seconds and milliseconds are zeroed so bulk receives a time on the exact minute.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            els.bulk(cal);
        } catch (Exception e) {
            log.error("Exception: "+e.getMessage(), e);
        }
    }

    public boolean isTime() {
        Calendar cal = Calendar.getInstance();
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // Late in a minute, the next sleep is cut short to land one second into the following
        // minute. For example, second 40 gives 1000*(60-40+1) = 21000 ms.
        if(sec > 30)
            sleepfors = 1000*(60-sec+1);
        else
            sleepfors = 0;
        // After the 45 mark, last sits at 60, which no minute reaches. During minutes 0 to 4 it is
        // reset to 0, so the next check fires and sets last to 15.
        if(min < 5 && last == 60) {
            last = 0;
        }
        // Fires whenever the minute has reached the mark. A mark missed during a status update
        // therefore fires at the first check after the update.
        if(min >= last) {
            last+=15;
            if(last >= 60)
                last = 60;
            return true;
        }
        return false;
    }

    public void run() {
        // wait until the start of the next minute
        Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        // For example, second 20 gives 41000 ms, which wakes the thread one second into the next
        // minute.
        int sleepfor = 1000*(60-sec+1);

        try {
            sleep(sleepfor);
        } catch (InterruptedException e) {
            if(end)
                return;
        }

        while(!end) {
            try {
                if(!TaskpoolStatus.isStatusUpdate()) {
                    if(isTime())
                        doAction();
                }
                if(sleepfors > 0)
                    sleep(sleepfors);
                else
                    sleep(60000);
            } catch (InterruptedException e) {
                if(end)
                    break;
                else
                    continue;
            }
        }
        	log.info("BulkMailer: ending...");
    }

    public MessageResources getResource() {
        return resource;
    }

    public void setResource(MessageResources resource) {
        this.resource = resource;
    }

    public void  end(){
        end = true;
        interrupt();
    }

}
