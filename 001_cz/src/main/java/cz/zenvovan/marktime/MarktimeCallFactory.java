/*
 * Runs outgoing calls to the remote service, chosen by a numeric call id; only
 * CREATE_MARKTIME_TASK is handled. The first execute is the live path. On RemoteException it
 * stores a MarktimeQueueItem and sets the job's state to 2 instead of 1, and in both cases it
 * saves the task id and state. The second execute replays a queued item. It lets RemoteException
 * escape so that MarktimeQueueTask can count the failed retry.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.marktime.bean.MarktimeQueueItem;
import cz.zenvovan.marktime.utils.TripleDES;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class MarktimeCallFactory {
    public final static int CREATE_MARKTIME_TASK = 1;

    private static Logger log = Logger.getLogger(MarktimeCallFactory.class);

    /**
     * Private constructor
     */
    private MarktimeCallFactory() {}

    /**
     * Returns a new instance on each call; the class holds no fields, so any instance behaves the
     * same.
     */
    public static MarktimeCallFactory getInstance() {
        return new MarktimeCallFactory();
    }

    /**
     * Execute function, if the call fails it is added to marktime Queue
     * @param callId Call Id
     * @param login User login
     */
    public void execute(int callId, User user, String login, String company, Jobpool jobpool, Job job) {
        MarktimeQueueDAO marktimeQueueDAO = TaskpoolLowLevelDomain.getInstance().getMarktimeQueueDAO();
        MarkTimeServiceCall markTimeServiceCall = TaskpoolLowLevelDomain.getInstance().getMarkTimeService();
        Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs();

        // Any other callId falls through with no remote call and nothing saved.
        switch (callId) {
            case CREATE_MARKTIME_TASK:
                try {
                    // The login is TripleDES-encoded only for the remote call. The queue item
                    // stores it as received, and the replay encodes it again.
                    job.setMarktimeTaskId(markTimeServiceCall.createMarkTimeTask(TripleDES.encode(login), company, jobpool, job));
                    job.setMarktimeTaskState(1);
                    TaskpoolLowLevelDomain.getInstance().getHistoryStates().createMarktimeHistory(job, user);
                } catch (RemoteException e) {
                    log.error("Marktime Call was saved to marktimeQueue - call ID: " + callId + " TaskId: " + job.getId() );
                    log.error(e);
                    marktimeQueueDAO.createEntry(new MarktimeQueueItem(user, login, company, callId, jobpool,  job));
                    job.setMarktimeTaskState(2);
                }
                // Runs after both try and catch, so state 1 or 2 is saved either way. After a
                // failure, the task id saved is whatever the job held before.
                jobs.updateMarktimeTaskId(job.getId(), job.getMarktimeTaskId(), job.getMarktimeTaskState());
                break;
        }
    }

    /**
     * Execute function
     * @param marktimeQueueItem marktimeQueue Item
     * @throws RemoteException if marketime call don't work
     */
    public void execute(MarktimeQueueItem marktimeQueueItem) throws RemoteException {
        MarkTimeServiceCall markTimeServiceCall = TaskpoolLowLevelDomain.getInstance().getMarkTimeService();
        Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs();

        // An unknown call id does nothing and returns normally, so MarktimeQueueTask deletes such
        // an item as if it had succeeded.
        switch (marktimeQueueItem.getCallId()) {
            case CREATE_MARKTIME_TASK:
            {
                Job job = marktimeQueueItem.getJob();
                job.setMarktimeTaskId(markTimeServiceCall.createMarkTimeTask(TripleDES.encode(marktimeQueueItem.getUsername()), marktimeQueueItem.getCompany(), marktimeQueueItem.getJobpool(), job));
                // Unlike the live path, no state is set on the job here, and only the task id is
                // passed to the update.
                jobs.updateMarktimeTaskId(job.getId(), job.getMarktimeTaskId());
                TaskpoolLowLevelDomain.getInstance().getHistoryStates().createMarktimeHistory(job, marktimeQueueItem.getUser());
                break;
            }
        }
    }
}
