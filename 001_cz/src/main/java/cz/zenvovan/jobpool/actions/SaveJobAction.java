/*
 * Delegates saving a job to the high-level domain's SaveJob handler, passing the servlet's message
 * resources.
 */
package cz.zenvovan.jobpool.actions;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action </strong> that saves a job.
 * 
 */
public final class SaveJobAction extends BaseAction {
	/**
	 * synchronized on the shared action instance, so concurrent job saves are handled one request
	 * at a time.
	 */
	@Override
	public synchronized ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		return getTaskpoolHighLevelDomain().getSaveJob().perform(mapping, form, request, response, getServlet().getResources());

	}
}
