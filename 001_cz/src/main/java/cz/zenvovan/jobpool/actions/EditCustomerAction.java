package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.forms.CustomerForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

/** 
 * Action to edit selected customer. 
 */
public final class EditCustomerAction extends Action {
	/**
	 * Prepares the form for creating or editing a customer.
	 */
	public ActionForward perform(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException {

		// Extract attributes we will need
		getLocale(request);
		getResources();

		// Check for correct parameters
		String id = request.getParameter("id");								// id of customer to be edited
		// A missing action parameter is treated as "Create", so only an explicit "Edit" needs a
		// customer id.
		String action = request.getParameter("action");
		if (action == null) action = "Create";
		int idi = 0;
		if (action.equals("Edit"))
			try {
				// A missing or non-numeric id (including null) throws here and closes the window
				// instead of loading a customer.
				idi = Integer.valueOf(id).intValue();
			} catch (Exception e) {
				//TODO: log, report
				return mapping.findForward("winclose");
			}

		// Extract details from session
		HttpSession session = request.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");			// extract access list
		Customer c = null;
		Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		UsersListBean usersListBean;			// contains 'userlist' = others
		if (action.equals("Create")) {
			// A new customer has no id yet, so the user list is built for customer 0.
			usersListBean = us.listForCustomer(0);
		} else {
			// This requires the "access" list in the session. The last argument is true for
			// non-administrators.
			c = cs.getCustomer(idi, true, !al.isAdmin());
			// The id string and the loaded customer are kept in the session for the requests that
			// follow this form.
			request.getSession().setAttribute("custid", id);
			request.getSession().setAttribute("cust", c);
			usersListBean = us.listForCustomer(c.getId());
		}
		request.getSession().setAttribute("userlist", usersListBean.getOthers());
		if (action.equals("Edit")) {
			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			// Editing also requires a logged-in "user" in the session for its language id.
			request.setAttribute("jobpoolslist", jps.list(c.getId(), logged.getLangid()));
			request.setAttribute("jobpools", jps);
		}

		// Create an empty form
		if (form == null) {
			form = new CustomerForm();
			// The new form is stored under the mapping's attribute name so the page finds it.
			request.setAttribute(mapping.getAttribute(), form);
		}
		CustomerForm custform = (CustomerForm) form;

		// Populate form from Customer
		if (c != null) {
			try {
				PropertyUtils.copyProperties(custform, c);
				if (action.equals("Edit"))
					// additional required data
					custform.setUserid(c.getUser().getId());
			} catch (InvocationTargetException e) {
				// The cause thrown by the invoked accessor is unwrapped, falling back to the
				// wrapper when there is none.
				Throwable t = e.getTargetException();
				if (t == null) t = e;
				throw new ServletException("UserForm.populate", t);
			} catch (Throwable t) {
				throw new ServletException("UserForm.populate", t);
			}
		}

		// Set a transactional control token to prevent double posting
		saveToken(request);

		// JSP-code assisting parameters
		request.setAttribute("enableOwnUsername",!custform.isOwnUsername());

		// Forward control to the specified success URI
		return (mapping.findForward("success"));

	}
}
