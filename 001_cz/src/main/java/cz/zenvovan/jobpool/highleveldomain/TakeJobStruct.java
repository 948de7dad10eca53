/*
 * Picks the job for the logged-in user to take, either a job given by the "id" parameter or the
 * next job of the pool given by "pid". It records the take through Jobs, sends mail and a
 * notification, runs the auto workflow engine with the new history state, then calls the connector
 * with UPDATE_TASK. If both parameters are missing, if either is not numeric, or if the session
 * lacks its user or access attribute, it forwards to "logout". The three collaborators come in
 * through setters and must be set before perform is called.
 */
package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.awe.AutoWorkflowEngine;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;
import cz.zenvovan.webservice.ConnectorManager;
import cz.zenvovan.webservice.ConnectorType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class TakeJobStruct implements TakeJob {

    /**
     * Job data access: it supplies the next job of a pool, the take itself and every job lookup
     * below.
     */
    private Jobs js;
    private Jobpools jobpools;
    private ConnectorManager connectorManager;

    // <editor-fold defaultstate="collapsed" desc="property declaration">
    public Jobs getJs() {
        return js;
    }

    public void setJs(Jobs js) {
        this.js = js;
    }

    public Jobpools getJobpools() {
        return jobpools;
    }

    public void setJobpools(Jobpools jobpools) {
        this.jobpools = jobpools;
    }

    /**
     * @return the connectorManager
     */
    public ConnectorManager getConnectorManager() {
        return connectorManager;
    }

    /**
     * @param connectorManager the connectorManager to set
     */
    public void setConnectorManager(ConnectorManager connectorManager) {
        this.connectorManager = connectorManager;
    }
    // </editor-fold>

    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response,
            MessageResources resource) {
        // Extract attributes we will need

        String jid = request.getParameter("id");
        String jpid = request.getParameter("pid");

        int id = 0;
        int pid = 0;

        // Either parameter is enough; the one that is absent stays 0.
        if ((jid == null) && (jpid == null)) {
            return mapping.findForward("logout");
        }

        if (jid != null) {
            try {
                // Non-numeric text such as "abc" makes valueOf throw, and the catch turns that
                // into a logout forward.
                id = Integer.valueOf(jid).intValue();
            } catch (Exception e) {
                return mapping.findForward("logout");
            }
        }

        if (jpid != null) {
            try {
                pid = Integer.valueOf(jpid).intValue();
            } catch (Exception e) {
                return mapping.findForward("logout");
            }
        }

        HttpSession session = request.getSession();

        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");

        // do not performe action in case that the session has been
        // invalidated
        if ((logged == null) || (al == null)) {
            return mapping.findForward("logout");
        }

        // A pool overrides any id parameter: with id=5&pid=3 the job taken is whatever
        // getNextJob(3) returns, not job 5.
        if (pid > 0) {
            id = js.getNextJob(pid);
            System.out.println("pool/job: " + pid + "/" + id);
        }

        // zaber ukol
        if (id > 0) {
            // The returned history state feeds the mail, the notification and the engine's bundle
            // id.
            HistoryState hs = js.takeJob(id, logged.getId());
            Job job = js.getJob(id);
            // pid is reset to the job's own pool, so a request that named only a job id also ends
            // in the showJob redirect below.
            pid = js.getJob(id).getJobpoolId();

            MailImpl.send(job, hs, logged, false);
            NotificationSender.send(job, hs);

            // volej auto workflow engine
            AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();
            // The engine is set up through setters on the instance from getInstance, so all three
            // setters must run before execute.
            awe.setOldDynamicFieldValues(null); // neporovnavam s predchozimi hodnotami
            awe.setBundledId(hs.getBundleId());
            awe.setJob(job);
            awe.execute();
        }

        // Connector call (only when a job has been taken)
        if (id > 0) {
            // The job is loaded again here, after the engine has run, and its pool is looked up
            // for the connector call.
            Jobpool jobpool = jobpools.getSmallJobpool(js.getJob(id).getJobpoolId());
            Job job = js.getJob(id);

            connectorManager.makeConnection(ConnectorType.UPDATE_TASK, jobpool, job);
        }

        // prebirani na jedine vybrany ukol, jinak pokracuj ve vyberu ukolu z pool(e)
        if ((pid > 0) && (id == 0)) {
            // Marks in the session that the requested pool had no job to hand out.
            request.getSession().setAttribute("nojob", "1");
        }

        // redirect to the detail of the taken job
        if ((pid > 0) && (id > 0)) {
            // The redirect copies the path of the configured showJob forward and appends the job
            // id, so a path P with id 42 becomes P?id=42.
            request.getSession().setAttribute("jobid", "" + id);
            ActionForward actionForward = mapping.findForward("showJob");
            ActionForward newActionForward = new ActionForward("showJob", true);
            newActionForward.setPath(actionForward.getPath() + "?id=" + id);
            return newActionForward;
        }

        // Reached only when no job was taken: the pool was empty, or the id parameter was 0 or
        // negative.
        return mapping.findForward("success");
    }
}
