/*
 * Carries an id, a user id and an email for a taskpool POP3 mapping and validates them against the
 * user and access list in the session. Checks run only for an admin or a positive customer,
 * covering a blank email and whether the email is unique for that customer.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.actions.ListTaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class TaskpoolPop3MappingForm extends ActionForm {

	/**
	 * Starts at 0, which passes the id>=0 tests in validate.
	 */
	private Integer id = 0;
	private Integer userId;
	private String email;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		User logged = (User) request.getSession().getAttribute("user");
		AccessList al = (AccessList) request.getSession().getAttribute("access");

		// Without both session objects no errors are returned and the form is accepted.
		if (logged == null || al == null) return errors;
		if (al.isAdmin() || al.getCustomer() > 0) {
			// Only a non-null email made of whitespace, such as "  ", gets the emptyEmail error; a
			// null email passes here.
			if (id >= 0 && email != null && email.trim().equals(""))
				errors.add("email", new ActionError("taskpoolPop3Mapping.validate.emptyEmail"));

			if (id >= 0 && !Utils.isEmpty(email)
					&& !TaskpoolLowLevelDomain.getInstance().getPop3mappings().isUniqueTaskpoolMapping(email, id,
							al.getCustomer()))
				errors.add("uniqueMapping", new ActionError("taskpoolPop3Mapping.validate.notUniqueMapping"));

			// The list attributes are rebuilt only when validation fails.
			if (errors.size() > 0)
				ListTaskpoolPop3Mapping.listAttribute(request, logged, al);
		}
		return errors;
	}
}
