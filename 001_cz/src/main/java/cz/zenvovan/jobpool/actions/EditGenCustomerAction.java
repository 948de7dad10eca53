package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.CustomerForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 * Action preparing an empty customer form; available to administrators only. 
 */
public final class EditGenCustomerAction extends Action {


	// --------------------------------------------------------- Public Methods


	/**
	 * Prepares an empty customer form.
	 */
	public ActionForward perform(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {

		// Extract attributes we will need
		getLocale(request);
		getResources();

		// Extract details from session
		HttpSession session = request.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");			// extract access list
		// Only a logged-in user whose access list marks an administrator gets past this. A missing
		// user or access list closes the window.
		if (logged == null || al == null || al != null && !al.isAdmin()){
			//TODO: log, report
			return mapping.findForward("winclose");
		}

		// Create an empty form
		if (form == null) {
			form = new CustomerForm();
			// The new form is stored under the mapping's attribute name, so the page renders empty
			// customer fields.
			request.setAttribute(mapping.getAttribute(), form);
		}
		Customer c = null;
		CustomerForm custform = (CustomerForm) form;

		// Set a transactional control token to prevent double posting
		saveToken(request);

		// Forward control to the specified success URI
		return (mapping.findForward("success"));

	}
}
