/*
 * Builds the lists of jobpools with status filter 1 and status filter 2 and stores them as
 * "jobpools_active" and "jobpools_closed". It uses the user and access list from the session
 * rather than LoginUtils. An admin lists with customer id 0, a customer-bound user lists with
 * their own customer id, and anyone else is sent to login.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListJobpoolsAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();

        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");

        // Requires a user and access list in the session, plus either admin rights or a positive
        // customer id.
        if(logged != null && al != null && (al == null || al.isAdmin() || al.getCustomer() > 0)) 
        {
            Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
            // The filter is set on jps before each list call, so the two lists are fetched with
            // filter 1 and then filter 2 in turn.
            jps.setStatusFilter(1);
            List active = null;
            // Admin is checked first, so an admin with a customer id still gets the list for
            // customer 0.
            if (al.isAdmin()) {
                active = jps.list(0, logged.getLangid(), true,false);
            }
            else if (al.getCustomer() > 0) {
                active = jps.list(al.getCustomer(), logged.getLangid(),true,false);
            }
            jps.setStatusFilter(2);
            List closed = null;
            if (al.isAdmin()) {
                closed = jps.list(0, logged.getLangid(), true,false);
            }
            else if (al.getCustomer() > 0) {
                closed = jps.list(al.getCustomer(), logged.getLangid(),true,false);
            }

            request.setAttribute("jobpools_active", active);
            request.setAttribute("jobpools_closed", closed);

        } else {
            return mapping.findForward("login");
        }
        return mapping.findForward("success");
    }
}
