/*
 * Prepares the registration form for someone who is not logged in. It fixes the session's Struts
 * locale to Czech, puts the status and language lists in the session for the page's select boxes,
 * makes sure a UserForm exists, and saves a transaction token in the session so the submit can be
 * matched to this page.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.forms.UserForm;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.Status;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class EditRegisterAction extends Action {

	public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession session = request.getSession();
		Locale loc = new Locale("cs","CZ");
		// Stored under the key Struts reads for the user's locale, so message resources on the
		// page come out in Czech whatever the browser asks for.
		session.setAttribute("org.apache.struts.action.LOCALE", loc);
        Status st = TaskpoolLowLevelDomain.getInstance().getStatus();
        // Statuses for language id 1, since no logged-in user is there to supply a language.
        request.getSession().setAttribute("statuslist",st.list(1));
        Langs ls = TaskpoolLowLevelDomain.getInstance().getLangs();
        request.getSession().setAttribute("langlist",ls.list());

        if (form == null) {
          form = new UserForm();
          request.setAttribute(mapping.getAttribute(), form);
        }

		// Struts keeps this token in the session for a later token check on submit.
		saveToken(request);

        return mapping.findForward("success");
    }
}
