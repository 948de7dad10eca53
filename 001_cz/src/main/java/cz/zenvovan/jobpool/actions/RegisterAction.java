package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.UserForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

/**
 * Registers a new user together with a new customer record linked to that user.
 */
public final class RegisterAction extends Action {

	// --------------------------------------------------------- Public Methods

	/**
	 * Process the specified HTTP request and return an ActionForward instance describing where and how control should be forwarded.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @exception ServletException if the form cannot be copied into the user
	 */
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		getLocale(request);
		getResources();

		String action = "";
		User u = new User();
		UserForm userform = (UserForm) form;

		if (userform != null) {
			try {
				// Copies matching form properties into the User; any failure becomes a
				// ServletException, with the reflection wrapper unwrapped so the real cause is
				// reported.
				PropertyUtils.copyProperties(u, userform);
				action = userform.getAction();
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t == null) {
					t = e;
				}
				throw new ServletException("UserForm.populate", t);
			} catch (Throwable t) {
				throw new ServletException("UserForm.populate", t);
			}
		}

		// A new customer is named from the form and starts with 1 for users, jobpools, jobs and
		// hdpools.
		Customer c = new Customer();
		c.setName(userform.getName());
		c.setUsers(1);
		c.setJobpools(1);
		c.setJobs(1);
		c.setHdpools(1);

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		// The stored password is whatever Utils.generatePassword returns for the form value.
		u.setPassword(Utils.generatePassword(u.getPassword()));
		// The user is created first because the customer record is linked to it through setUser.
		us.create(u);

		// create new customer record for user
		c.setUser(u);
		Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
		cs.create(c);

		return mapping.findForward("success");
	}
}
