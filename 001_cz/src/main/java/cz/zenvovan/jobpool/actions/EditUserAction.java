/*
 * Prepares the user form for creating or editing a user and chooses the page that shows it. The
 * action parameter must be Edit or Create, Create by default; any other value, a bad id or an
 * unknown user forwards to logout. The target is success, show, or license when one more user
 * would exceed the customer's user limit. Lookup lists go into the session, an existing user is
 * copied into the form with both passwords cleared, and a transaction token is saved for the
 * submit.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.UserForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.NotificationsImpl;
import cz.zenvovan.jobpool.logic.Status;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

public final class EditUserAction extends Action {

    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws ServletException {

        String id = request.getParameter("id");
        String action = request.getParameter("action");
        if (action == null) action = "Create";
        // E.g. action=Delete forwards to logout before any session check.
        if (!action.equals("Edit") && !action.equals("Create")) return mapping.findForward("logout");
        User logged = (User) request.getSession().getAttribute("user");
        AccessList al = (AccessList)request.getSession().getAttribute("access");
        if(logged==null || al==null) return mapping.findForward("winclose");

        int uid = 0;
        // Edit needs a numeric id; a null or text id forwards to logout, while Create keeps uid 0.
        if(!action.equals("Create")) try { uid = Integer.valueOf(id).intValue();} catch(Exception e) {
            return mapping.findForward("logout");
        }

        String redir = "success";

        // Non-admins with no customer (0 or less) get success only for their own account, e.g.
        // logged id 12 editing uid 12 gets success, uid 13 gets show; Create (uid 0) gets show.
        if (!al.isAdmin()) {
            if (al.getCustomer() <= 0) {
                if (uid == logged.getId()) {
                    redir = "success";
                } else redir = "show";
            }
        }

        // Admins start with success; the checks below never change that to show for them.
        if (al.isAdmin()) {
            redir = "success";
        }

        // The Referer header is kept in the session under user-referer; it is null when the
        // browser sends none.
        request.getSession().setAttribute("user-referer", request.getHeader("REFERER"));


        User u = null;

        Status st = TaskpoolLowLevelDomain.getInstance().getStatus();
        // Statuses in the logged-in user's language, plus notification intervals and languages,
        // fill the form's select lists.
        request.getSession().setAttribute("statuslist", st.list(logged.getLangid()));
        request.getSession().setAttribute("intervallist", NotificationsImpl.getNotificationInterval());

        Langs ls = TaskpoolLowLevelDomain.getInstance().getLangs();
        request.getSession().setAttribute("langlist", ls.list());

        if(!action.equals("Create")) {

            Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
                u = us.getUser(Integer.valueOf(id).intValue());
                // A missing user or one with id 0 is treated as a bad request.
                if(u==null || (u!=null && u.getId() == 0)) return mapping.findForward("logout");
                // A user of the caller's own customer gets success; a customer-bound non-admin
                // looking at another customer's user gets show; otherwise the earlier choice
                // stays.
                if (al.getCustomer() == u.getCustomerId()) redir = "success";
                else if (!al.isAdmin() && al.getCustomer() > 0) redir = "show";
                if(al.isAdmin()) {
                    Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
                    jps.listForUser(u.getId());
                    request.setAttribute("jobpools", jps);
                }
        } else {
            if (al.getCustomer() > 0) {
                // Customers are cached in an application-wide map keyed by customer id, created on
                // first use.
                HashMap hs = (HashMap) getServlet().getServletContext().getAttribute("customers");
                if (hs == null) {
                    hs = new HashMap();
                    getServlet().getServletContext().setAttribute("customers", hs);
                }
                Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
                Customer c = cs.getCustomer(al.getCustomer());
                Customer corig;
                // Check and put happen under the map's lock so concurrent requests agree on one
                // cached Customer per id; the first one cached is kept.
                synchronized (hs) {
                    corig = (Customer) hs.get(new Integer(c.getId()));
                    if (corig == null) {
                        hs.put(c.getId(), c);
                        corig = c;
                    }
                }
                // The limit comes from the cached Customer and the current count from the freshly
                // loaded one; a negative limit skips the check. E.g. limit 10 with 10 current
                // users: 11 > 10, so the license page is chosen.
                if (corig.getUsers() >= 0 && (c.getCurUsers() + 1) > corig.getUsers()) {

                    // A request marked saved with "1" closes the window instead of showing the
                    // license page.
                    String is_saved = (String) request.getAttribute("saved");
                    if (is_saved != null && is_saved.equals("1"))
                        return mapping.findForward("winclose");
                    else redir = "license";
                }

            }
        }

        if (form == null) {
            form = new UserForm();
            request.setAttribute(mapping.getAttribute(), form);
        }

        UserForm userform = (UserForm)form;

        // populate form
        if (u != null) try {

            // Copies the user's properties into the form, then blanks both password fields so the
            // stored password is not placed in the form.
            PropertyUtils.copyProperties(userform,u);
            userform.setAction("Edit");
        userform.setPassword(null);
        userform.setPassword2(null);


        } catch (InvocationTargetException e) {

            Throwable t = e.getTargetException();
            if (t == null) t = e;
            throw new ServletException("UserForm.populate", t);
       } catch (Throwable t) {
            throw new ServletException("UserForm.populate", t);
       }
         else userform.setCustomerId(al.getCustomer());

        // Stores a Struts transaction token in the session so the later submit can be matched to
        // this page.
        saveToken(request);

        // Forward control to the specified success URI
        return mapping.findForward(redir);
    }
}
