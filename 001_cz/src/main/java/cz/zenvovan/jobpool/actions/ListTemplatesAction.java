/*
 * Puts the templates of the logged user's customer into the request as "templates" for the
 * "success" view. Without a session user, without an access list, or with an access-list customer
 * of 0, the action forwards to "login".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListTemplatesAction extends Action {

    static Logger log = Logger.getLogger(SaveTemplateAction.class);

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#perform(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward perform(
            ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse)
            throws IOException, ServletException {

        User logged = (User) httpServletRequest.getSession().getAttribute("user");
        AccessList al = (AccessList) httpServletRequest.getSession().getAttribute("access");

        // The guard tests the access list's customer, while the lookup uses
        // logged.getCustomerId().
        if (logged != null && al != null && al.getCustomer() != 0) {
            httpServletRequest.setAttribute("templates", TaskpoolLowLevelDomain.getInstance()
                    .getTemplates().getTemplatesByCustomerId(logged.getCustomerId()));
        } else {
            return actionMapping.findForward("login");
        }

        return actionMapping.findForward("success");
    }

}
