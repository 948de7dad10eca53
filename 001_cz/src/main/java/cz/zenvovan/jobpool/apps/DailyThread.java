/*
 * Once a day, unless a status update is in progress, mails administration info about each customer
 * returned by licenceAfterExpiration. Each mail goes to the customer's user and carries the
 * customer name, the formatted expiration date and a whole-day count. end() sets a flag and
 * interrupts the sleep to stop the loop.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.List;

/**
 * Processes daily time-based events.
 */
public class DailyThread
    extends Thread {

    private boolean end = false;
    /**
     * 86,400,000 ms. It is used both as the sleep between passes and as the length of a day when
     * counting days.
     */
    private static final long CHECK_PERIOD = 1000 * 60 * 60 * 24;

    public DailyThread() {
        super("DailyThread");
    }

    void doAction() {
        // There is no try/catch here, so an exception leaves run and ends the thread.
        TaskpoolLowLevelDomain inst = TaskpoolLowLevelDomain.getInstance();
        List<Customer> customers = inst.getCustomers().licenceAfterExpiration();
        for (Customer c : customers) {
            // The day count is (expiration - now) / one day, truncated toward zero. An expiration
            // 3.5 days ago gives "-3".
            MailImpl.sendAdministrationInfo(c.getUser(),
                "administration.mail.licence_expired",
                c.getName(),
                Utils.SQL2Date(Utils.Date2SQL(c.getExpirationDate().longValue()), true),
                String.valueOf((c.getExpirationDate().longValue() - System.currentTimeMillis())/CHECK_PERIOD));
        }
    }

    @Override
    public void run() {
        while(true) {
            if (!TaskpoolStatus.isStatusUpdate()) {
                doAction();
            }
            if(end)
                return;
            try {
                sleep(CHECK_PERIOD);
            } catch (InterruptedException e) {
                if(end)
                    return;
            }
        }
    }

    public void  end(){
        end = true;
        interrupt();
    }
}
