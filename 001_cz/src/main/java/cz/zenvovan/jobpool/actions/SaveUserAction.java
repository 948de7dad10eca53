/*
 * Hands saving a user to the high-level domain's SaveUser handler, passing along the servlet
 * context.
 */
package cz.zenvovan.jobpool.actions;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public final class SaveUserAction extends BaseAction {

	/**
	 * The annotation declares a read-write transaction with SERIALIZABLE isolation. It joins an
	 * existing transaction or starts a new one.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws ServletException {
		return getTaskpoolHighLevelDomain().getSaveUser().perform(mapping, form, request, response, getServlet().getServletContext());
	}
}
