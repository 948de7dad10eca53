/*
 * Every three hours, recomputes each job's ordering index from its state and from whether its
 * deadline day has passed. Only jobs whose index changed are written back through Jobs.update, as
 * an "idx"/"id" map. The static calculateIndex and isOverDeadline are also used by MoveToArchiv
 * when it archives jobs. Unlike the other loops in this package, run does not check
 * TaskpoolStatus.
 */
package cz.zenvovan.jobpool.apps;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangeOrder
    extends Thread {

    public static boolean end = false;

    public ChangeOrder() {
    }

    public ChangeOrder(boolean start) {
        super("Change Order");
        if(start)
            doAction();
    }

    public static void main(String[] argc) {
        new ChangeOrder(true);
    }

    void doAction() {
        try {
            TaskpoolLowLevelDomain tl = TaskpoolLowLevelDomain.getInstance();
            Jobs jobsDomain = tl.getJobs();
            List jobs = jobsDomain.getAllJobs(null);
            Iterator i = jobs.iterator();
            Job job;
            // One map is reused for every update. It is cleared after each write so one job's
            // values never carry into the next.
            Map<String, Object> params = new HashMap<String, Object>();
            while(i.hasNext()) {
                job = (Job)i.next();
                int id = job.getId();
                Calendar c = Calendar.getInstance();
                Date d = null;
                try {
                     // The deadline must be "yyyy-MM-dd HH:mm". If parsing fails, d stays null and
                     // the job is skipped.
                     d = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(job.getDeadlineDb());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(d == null)
                    continue;
                c.setTime(d);
                boolean isOver = isOverDeadline(c);
                int status = job.getStateId();
                // States 50 to 59 are skipped, so this loop never changes their index.
                if(status >= 50 && status < 60)
                    continue;
                int oldidx = job.getIdx();
                int idx = calculateIndex(status, isOver);
                // A job whose index is unchanged causes no database write.
                if(idx == oldidx)
                    continue;
                System.out.println(id+" "+idx+" "+c.getTime().toString());
                params.put("idx", idx);
                params.put("id", id);
                jobsDomain.update(params);
                params.clear();
            }
        } catch (Exception e) {
            System.err.println("Exception: "+e.getMessage());
            e.printStackTrace();
        }
    }
        public void run() {
            while(true) {
                System.out.println("Changing order: " + new Date().toString());
                doAction();
                if(end)
                    break;
                try {
                    // 1000*60*60*3 = 10,800,000 ms, which is three hours.
                    sleep(1000*60*60*3);
                } catch (InterruptedException e) {
                    if(end)
                        break;
                    else
                        continue;
                }
            }
          	System.out.println("Changing order: ending...");
    	}

    /**
     * Maps a state band to an index, with a separate table for overdue jobs. For example, state 22
     * gives 50 when overdue and 60 when on time. A state below 0 or at least 60 falls through to
     * 0.
     */
    public static int calculateIndex(int status, boolean isOver) {
        if(isOver) {
            if(status >= 0 && status < 10)
                return 10;
            else if(status >= 10 && status < 20)
                return 20;
            else if(status >= 20 && status < 25)
                return 50;
            else if(status >= 25 && status < 30)
                return 65;
            else if(status >= 30 && status < 35)
                return 70;
            else if(status >= 35 && status < 40)
                return 85;
            else if(status >= 40 && status < 50)
                return 100;
            else if(status >= 50 && status < 60)
                return 120;
        } else {
            if(status >= 0 && status < 10)
                return 30;
            else if(status >= 10 && status < 20)
                return 40;
            else if(status >= 20 && status < 25)
                return 60;
            else if(status >= 25 && status < 30)
                return 68;
            else if(status >= 30 && status < 35)
                return 80;
            else if(status >= 35 && status < 40)
                return 88;
            else if(status >= 40 && status < 50)
                return 90;
            else if(status >= 50 && status < 60)
                return 110;
        }
        return 0;
    }

    /**
     * Compares only calendar days. Both the deadline day and today are set to 23:59:59, so the
     * deadline's own time is ignored. For example, a deadline yesterday at 15:00 gives true, and
     * any time today gives false.
     */
    public static boolean isOverDeadline(Calendar dead) {
        int y = dead.get(Calendar.YEAR);
        int m = dead.get(Calendar.MONTH)+1;
        int d = dead.get(Calendar.DAY_OF_MONTH);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, d);
        cal.set(Calendar.MONTH, m-1);
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);

        // Both Calendars keep the millisecond field from their own getInstance call. The +10 ms
        // absorbs that small gap, so a deadline of today is not counted as over.
        boolean isOver = cal.getTime().getTime()+10 < cal2.getTime().getTime();
        return isOver;
    }
}
