package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action </strong> that prepares and displays user management page.
 */
public final class ListUsersAction extends Action {

	// --------------------------------------------------------- Public Methods

	/**
	 * Process the specified HTTP request and return an ActionForward instance describing where and how control should be forwarded.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 */
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");

		// Admins pass regardless of customer; other users need a positive customer in their access
		// list.
		if (logged == null || al == null || (al != null && !al.isAdmin() && !(al.getCustomer() > 0) )) {
			return (mapping.findForward("login"));
		}

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		List<User> listA = new ArrayList<User>();
		// Admins get the list without a user id, customer users a list restricted by their own id;
		// filter 1 feeds users_active.
		if (al.isAdmin()) {
			listA = us.getUserForFilter(1, us.list(0, logged.getLangid()).getList());
		} else if (al.getCustomer() > 0) {
			listA = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
		}
		request.setAttribute("users_active", listA);
        
        // The same list is fetched again for filter 2; the guard above ensures one of the branches
        // always runs, so neither list stays empty by default.
        List<User> listB = new ArrayList<User>();
        if (al.isAdmin()) {
            listB = us.getUserForFilter(2, us.list(0, logged.getLangid()).getList());
        } else if (al.getCustomer() > 0) {
            listB = us.getUserForFilter(2, us.list(0, logged.getId(), logged.getLangid()).getList());
        }
        request.setAttribute("users_closed", listB);
		return mapping.findForward("success");

	}
}
