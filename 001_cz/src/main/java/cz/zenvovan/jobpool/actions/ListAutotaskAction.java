/*
 * Lists the logged user's autotasks, split into three groups fetched with status arguments 0, 1
 * and 2. They are stored as request attributes "at_active", "at_not_active" and "at_done" for the
 * "success" view. The login check runs first, because the user and access list are then read from
 * the session without null checks.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Autotasks;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListAutotaskAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        if (!LoginUtils.isAnyLogged(request, response)) {
            return mapping.findForward("login");
        }
        HttpSession session = request.getSession();
        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");

        Autotasks as = TaskpoolLowLevelDomain.getInstance().getAutotasks();
        // Loads the logged user's customer so its main user can be compared with the logged user
        // by id.
        Customer c = TaskpoolLowLevelDomain.getInstance().getCustomers()
                .getCustomer(logged.getCustomerId(), false);

        // the customer's main user sees the autotasks of the whole customer, others only their own
        if (logged.getId() == c.getUser().getId()) {
            // The customer id here comes from the session access list, not from
            // logged.getCustomerId().
            request.setAttribute("at_active", as.getAutotasksForCustomer(al.getCustomer(), 0));
            request.setAttribute("at_not_active", as.getAutotasksForCustomer(al.getCustomer(), 1));
            request.setAttribute("at_done", as.getAutotasksForCustomer(al.getCustomer(), 2));
        }
        else {
            request.setAttribute("at_active", as.getAutotasksForUser(logged.getId(), 0));
            request.setAttribute("at_not_active", as.getAutotasksForUser(logged.getId(), 1));
            request.setAttribute("at_done", as.getAutotasksForUser(logged.getId(), 2));
        }
        return mapping.findForward("success");
    }
}
