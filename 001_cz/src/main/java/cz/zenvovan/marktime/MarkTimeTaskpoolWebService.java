/*
 * JAX-WS endpoint that the remote side calls to record its task id or a state on a local task.
 * Both update methods run the same checks in the same order. They decode the login with TripleDES,
 * resolve the company code to a customer, and require a user with that login in that customer.
 * They then load the task and require its jobpool to belong to the same customer. A failed check
 * returns a plain text message rather than throwing. On success, the value returned by the Jobs
 * update is sent back as a string.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.marktime.utils.TripleDES;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.log4j.Logger;

@WebService(targetNamespace = "https://www.taskpool.net")
public class MarkTimeTaskpoolWebService {
    private static Logger log = Logger.getLogger(MarkTimeTaskpoolWebService.class);

    /**
     * Echo method with no lookups, usable to check that the endpoint answers.
     */
    @WebMethod
    public String sayHello(@WebParam(name = "name") String name) {

        return name + " say hello word.";
    }

    @WebMethod
    public String saveMarktimeIdForTask(
            @WebParam(name = "login") String username,
            @WebParam(name = "company") String customerCode,
            @WebParam(name = "taskpoolTaskId") Integer taskId,
            @WebParam(name = "marktimeTaskId") String marktimeTaskId) {
        log.info("Call service saveMarktimeIdForTask taskId="+taskId+"  teplateId="+marktimeTaskId);
        // Login and company code are trimmed here but not in updateStateForTask, so surrounding
        // spaces are tolerated only by this method.
        username = TripleDES.decode(username.trim());
        Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(customerCode.trim());
        if (customer == null) {
            return "Unknown company";
        }
        int userId;
        if ((userId = TaskpoolLowLevelDomain.getInstance().getUsers().getUserIdLogin(customer.getId(), username)) == 0) {
            return "Unknown marktimeLogin";
        }
        Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(taskId);
        if (job == null) {
            return "Unknown task Id";
        }
        Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(job.getJobpoolId(), false);
        // A task from another customer's pool gets the same reply as a missing task, so the caller
        // cannot tell the two apart.
        if (jobpool.getCustomerId() != customer.getId()) {
            return "Unknown task Id";
        }
        log.info("Service saveMarktimeIdForTask was executed");
        // userId is non-zero after the check above, so this loads the caller's own user record.
        User u = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(userId);
        HistoryState mths = new HistoryState();
        mths.setBundleId(Utils.generateUniqueID());
        // Language id 1 maps to en and 3 to de; any other value falls back to cs. The result picks
        // the locale used to load the history comment text from ApplicationResources.
        String lang = "cs";
        if (u.getLangid() == 1) {
            lang = "en";
        } else if (u.getLangid() == 3) {
            lang = "de";
        }
        ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));

        mths.setCreatedBy(u);
        mths.setJobId(taskId);
        mths.setPubId(2);
        mths.setStateId(-1);
        mths.setPriority(-1);
        mths.setComments(res.getString("marktimeConnector.history.taskCreated"));

        // The history entry is stored before the task id update, so it is kept whatever
        // updateMarktimeTaskId returns.
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(mths);

        return String.valueOf(TaskpoolLowLevelDomain.getInstance().getJobs().updateMarktimeTaskId(taskId, marktimeTaskId));
    }

    @WebMethod
    public String updateStateForTask(
            @WebParam(name = "login") String username,
            @WebParam(name = "company") String customerCode,
            @WebParam(name = "taskpoolTaskId") Integer taskId,
            @WebParam(name = "stateId") Integer stateId) {
        // Unlike saveMarktimeIdForTask, nothing is trimmed here and no history entry is written
        // for the state change.
        username = TripleDES.decode(username);
        Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(customerCode);
        if (customer == null) {
            return "Unknown company";
        }
        if (TaskpoolLowLevelDomain.getInstance().getUsers().getUserIdLogin(customer.getId(), username) == 0) {
            return "Unknown marktimeLogin";
        }
        Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(taskId);
        if (job == null) {
            return "Unknown task Id";
        }
        Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(job.getJobpoolId(), false);
        if (jobpool.getCustomerId() != customer.getId()) {
            return "Unknown task Id";
        }
        return String.valueOf(TaskpoolLowLevelDomain.getInstance().getJobs().updateMarktimeState(taskId, stateId));
    }

}
