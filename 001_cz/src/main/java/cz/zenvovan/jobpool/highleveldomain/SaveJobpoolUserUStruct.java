/*
 * Saves one user's settings for a pool from a JobpoolUserForm. It requires a logged-in user and an
 * access list in the session, then copies the form onto a JobpoolUser bean and inserts or updates
 * it through jus. For a user whose right on the pool is 8 and who already has a record, the
 * notification fields are reset to the stored values unless the session attribute
 * canRealChangeNotif allows a change. That attribute is removed on every save that passes the
 * login check, so a permission granted once covers only a single save.
 */
package cz.zenvovan.jobpool.highleveldomain;

import com.ibatis.sqlmap.client.SqlMapSession;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.JobpoolUserForm;
import cz.zenvovan.jobpool.logic.JobpoolUsers;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

public final class SaveJobpoolUserUStruct implements SaveJobpoolUserU {
    public JobpoolUsers getJus() {
        return jus;
    }

    public void setJus(JobpoolUsers jus) {
        this.jus = jus;
    }

    /**
     * Store for per-pool user records; it must be set through setJus before perform runs.
     */
    private JobpoolUsers jus;


    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws ServletException {


        HttpSession session = request.getSession();
        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");
        if (logged == null || al == null) return mapping.findForward("winclose");

        JobpoolUser ju = new JobpoolUser();


        JobpoolUserForm juform = (JobpoolUserForm) form;


        SqlMapSession sessionSql = null;
        int poolId = juform.getJobpoolId();
        // Loads the logged user's existing record for the form's pool; when it is null the form is
        // saved as it was sent.
        JobpoolUser old_user = jus.getJobpoolUser(logged.getId(), poolId);
        // Right 8 is the code SaveJobpoolStruct assigns to the form's developer list.
        if (al.getJobpoolRight(poolId) == 8 && old_user != null) {
            System.out.println("Realizator");
            Object canRealChangeNotifAttr = session.getAttribute("canRealChangeNotif");
            // The attribute is compared through toString, so a Boolean false, the string "false"
            // and an absent attribute all deny. Any other value keeps the form's notification
            // values.
            String canRealChangeNotif = canRealChangeNotifAttr != null ? canRealChangeNotifAttr.toString() : null;
            if (canRealChangeNotif == null || canRealChangeNotif.equals("false")) {

                System.out.println("without rights :-)");
                juform.setNotifBy(old_user.getNotifBy());
                juform.setNotifType(old_user.getNotifType());
                juform.setNotifInterval(old_user.getNotifInterval());
                juform.setNotifStart(old_user.getNotifStart());
                juform.setNotifStop(old_user.getNotifStop());


            }
        }
        session.removeAttribute("canRealChangeNotif");

        if (juform != null) {
            try {
                // Runs after the notification reset, so the copied bean carries the stored values
                // when the change was denied.
                PropertyUtils.copyProperties(ju, juform);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t == null) t = e;
                throw new ServletException("UserForm.populate", t);
            } catch (Throwable t) {
                throw new ServletException("UserForm.populate", t);
            }
        }



        jus.insertOrUpdate(ju);


        return (mapping.findForward("success"));


    }

}
