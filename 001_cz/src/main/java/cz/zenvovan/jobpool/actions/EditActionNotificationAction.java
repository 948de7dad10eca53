/*
 * Runs a named operation on one notification for the logged-in user. The operation name and the
 * notification id come from request parameters, or from request attributes when the parameters are
 * absent. The notification must belong to the user's customer. The operation is then invoked by
 * reflection on the notifications component, and the request forwards to success whatever the
 * invocation does.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Notification;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditActionNotificationAction extends Action {

  private static String ACTION = "action";
  private static String ID = "id";

  public ActionForward perform(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse) throws IOException, ServletException {
    User logged=(User)httpServletRequest.getSession().getAttribute("user");
    AccessList al=(AccessList)httpServletRequest.getSession().getAttribute("access");
    
    // Without a session user or access list, or with customer 0 in the access list, the window is
    // closed instead.
    if(logged==null || al==null || al.getCustomer()==0) {
        return actionMapping.findForward("winclose");
    }


    String action = String.valueOf(httpServletRequest.getParameter(ACTION) == null ? httpServletRequest.getAttribute(ACTION): httpServletRequest.getParameter(ACTION));
    Integer id = Integer.valueOf( httpServletRequest.getParameter(ID) == null ? httpServletRequest.getAttribute(ID).toString(): httpServletRequest.getParameter(ID));
    if (id == null) return actionMapping.findForward("success");
    Notification notification = TaskpoolLowLevelDomain.getInstance().getNotifications().getNotification(id);
    // Notifications of other customers are skipped by forwarding to success without running
    // anything.
    if (notification == null || notification.getCustomerId() != logged.getCustomerId()) return actionMapping.findForward("success");
    try {
      // Looks up a public method whose name is the action value and whose only parameter is
      // Integer, so the action must name such a method exactly. Lookup and invocation errors are
      // only logged, not reported to the caller.
      Method m = TaskpoolLowLevelDomain.getInstance().getNotifications().getClass().getMethod(action, new Class[]{Integer.class}) ;
      m.invoke(TaskpoolLowLevelDomain.getInstance().getNotifications(), new Object[]{id});
    } catch (Exception e) {
      Logger.getLogger(this.getClass()).error(e, e);
    }
    return actionMapping.findForward("success");
  }
}
