/*
 * Takes a job by handing the request and the action's message resources to the high-level domain's
 * TakeJob handler.
 */
package cz.zenvovan.jobpool.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Prevezme ukol
 */
public final class TakeJobAction extends BaseAction 
{	
	public ActionForward perform(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		return getTaskpoolHighLevelDomain().getTakeJob().perform(mapping, form, request, response, getResources());
	}
}
