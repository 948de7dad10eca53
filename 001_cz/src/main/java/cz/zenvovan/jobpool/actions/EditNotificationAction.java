/*
 * Loads a notification for editing, or prepares a new one, for users bound to a customer. The id
 * comes from the already-populated form. A found notification is copied into the form only when it
 * belongs to the logged-in user's customer; when none is found the form is bound to that customer
 * as a new one.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Notification;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.NotificationForm;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditNotificationAction extends Action {
    public ActionForward perform(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
        User logged = (User)httpServletRequest.getSession().getAttribute("user");
        AccessList al = (AccessList)httpServletRequest.getSession().getAttribute("access");
		// An access list with customer 0 also closes the window, so only customer-bound users
		// reach the form.
		if(logged==null || al==null || al.getCustomer()==0) return actionMapping.findForward("winclose");

        NotificationForm form = (NotificationForm)actionForm;
        Notification notification=TaskpoolLowLevelDomain.getInstance().getNotifications().getNotification(form.getId());
        // A notification of another customer closes the window, so its data never reaches the
        // form.
        if(notification!=null && notification.getCustomerId()!=logged.getCustomerId()) return actionMapping.findForward("winclose");
        if(form.getId()!=null && notification!=null)
        {
            form.setNotificationBean(notification);
            return actionMapping.findForward("success");
        } else
        {
            // New notification: only the owning customer is filled in.
            form.setCustomerId(logged.getCustomerId());
            return actionMapping.findForward("success");
        }
    }
}
