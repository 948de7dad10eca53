/*
 * Prepares the page that lists POP3 mappings for admins or users bound to a customer. It loads a
 * filtered user list and the customer's mappings, and makes sure a form bean exists. A one-time
 * duplicity flag in the session becomes a global validation error. Users without rights go to
 * "winclose".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.TaskpoolPop3MappingForm;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListTaskpoolPop3Mapping  extends Action {

    public ActionForward perform(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {

        HttpSession session = request.getSession();

        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");

        // Admin rights or a positive customer id are required, besides a user and access list in
        // the session.
        if(logged != null && al != null && (al.isAdmin() || al.getCustomer() > 0)) {
            listAttribute(request, logged, al);

            // A form already in the request is kept; an empty form is created only when none is
            // present.
            if(request.getAttribute("taskpoolPop3MappingForm") == null) {
                request.setAttribute("taskpoolPop3MappingForm", new TaskpoolPop3MappingForm());
            }

            // The session flag is removed before the error is saved, so the duplicate-email
            // message appears on one listing only.
            if(request.getSession().getAttribute("TaskpoolPop3MappingDuplicity") != null) {
                request.getSession().removeAttribute("TaskpoolPop3MappingDuplicity");
                ActionErrors errors = new ActionErrors();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("taskpoolPop3Mapping.validate.notUniqueTaskpoolEmail") );
                saveErrors(request, errors);
            }
        } else {
            return mapping.findForward("winclose");
        }

        return mapping.findForward("list");
    }

    /**
     * Static and driven only by its arguments, so it needs no action instance.
     */
    public static void listAttribute(HttpServletRequest request, User logged, AccessList al) {
        Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        // Lists users for customer 0 with the logged user's id and language, then filters that
        // list with getUserForFilter(1, ...).
        request.setAttribute("usersList", us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList()));

        // Mappings are looked up by the access list's customer id, which is 0 or below for an
        // admin without a customer.
        request.setAttribute("mappings", TaskpoolLowLevelDomain.getInstance().getPop3mappings().getTaskpoolPop3Mappings(al.getCustomer()));
    }
}
