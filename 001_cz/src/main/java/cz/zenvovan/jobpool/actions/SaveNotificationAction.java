/*
 * Saves a notification from NotificationForm. Without a logged user and an access list with a
 * non-zero customer, the request forwards to "winclose". A form without an id is inserted as new.
 * A form with an id updates the existing record only when that record belongs to the logged user's
 * customer; otherwise it forwards to "winclose" without changes.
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

public class SaveNotificationAction extends Action {
	@Override
	public ActionForward perform(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws IOException, ServletException {
		User logged = (User) httpServletRequest.getSession().getAttribute("user");
		AccessList al = (AccessList) httpServletRequest.getSession().getAttribute("access");

		// Here the guard failures go to "winclose" instead of the login page used by the other
		// actions.
		if (logged == null || al == null || al.getCustomer() == 0)
			return actionMapping.findForward("winclose");

		NotificationForm notificationForm = (NotificationForm) actionForm;
		// A null id marks a new notification.
		if (notificationForm.getId() == null) {
			TaskpoolLowLevelDomain.getInstance().getNotifications().insert(notificationForm.getNotificationBean());
		} else {
			Notification notification = TaskpoolLowLevelDomain.getInstance().getNotifications().getNotification(notificationForm.getId());
			// The ownership check uses the stored record, not the form, so a form cannot claim
			// another customer's notification id.
			if (notification == null || notification.getCustomerId() != logged.getCustomerId())
				return actionMapping.findForward("winclose");
			// The update writes the bean built from the form; the loaded record served only for
			// the ownership check.
			TaskpoolLowLevelDomain.getInstance().getNotifications().update(notificationForm.getNotificationBean());
		}

		return actionMapping.findForward("success");
	}
}
