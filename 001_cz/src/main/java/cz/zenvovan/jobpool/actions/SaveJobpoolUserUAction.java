/*
 * Delegates saving job pool user settings to the high-level domain's SaveJobpoolUserU handler,
 * passing only the mapping, form, request and response.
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

/**
 * Implementation of <strong>Action </strong> that saves job pool user settings.
 * 
 */
public final class SaveJobpoolUserUAction extends BaseAction {

	/**
	 * This method is not synchronized; it declares a writable, serializable transaction that joins
	 * or starts one. Spring applies it only when the call goes through its transaction proxy.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE)
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException {

		return getTaskpoolHighLevelDomain().getSaveJobpoolUserU().perform(mapping, form, request, response);

	}
}
