/*
 * Prepares the form for editing one user's settings in a jobpool, starting from the jobpool. It
 * reads the user and jobpool ids from the request; the jobpool id may instead come from a session
 * value that is used once and removed. It loads the jobpool and its user list through the shared
 * domain singleton and stores them in the session under notif_* keys for the view, using the first
 * listed user when no user id is given. A stored jobpool-user record is copied into the form and
 * marked Edit; without one only the two ids are set.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.forms.JobpoolUserForm;
import cz.zenvovan.jobpool.logic.JobpoolUsers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

public final class EditJobpoolUserJAction extends Action {

    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws ServletException {

    	HttpSession session = request.getSession();
    	User logged = (User)session.getAttribute("user");
    	AccessList al = (AccessList)session.getAttribute("access");
    	// Both the logged-in user and the access list must be in the session; without either the
    	// window is closed instead of showing the form.
    	if(logged==null || al==null) return mapping.findForward("winclose");
    	
        String uid = request.getParameter("userId");
        int userId = 0;
        // A missing or non-numeric userId leaves 0, which below means "take the first user of the
        // jobpool's list", e.g. userId=abc gives 0.
        if (uid != null) try {userId = Integer.valueOf(uid).intValue();} catch(Exception e) {userId = 0;}
        
        String jid = request.getParameter("jobpoolId"); 
        if(jid==null) {
        	// When the request has no jobpoolId, a value stored in the session is used and removed
        	// at once, so a later request without the parameter does not pick it up again.
        	jid = (String)request.getSession().getAttribute("jobpoolId");
        	request.getSession().removeAttribute("jobpoolId");
        }
        int jobpoolId = 0;
        // An unparsable jobpool id becomes 0 and is passed on as is to the lookups below.
        if (jid != null) try {jobpoolId = Integer.valueOf(jid).intValue();} catch(Exception e) {jobpoolId = 0;}
        
        String action = request.getParameter("action");
        if (action == null) action = "Change";
        
        // Struts normally supplies the form bean; when it is absent a new one is stored under the
        // mapping's attribute name so the view finds it.
        if (form == null) {
            form = new JobpoolUserForm();
            request.setAttribute(mapping.getAttribute(), form);
        }

        JobpoolUserForm juform = (JobpoolUserForm)form;
        
        JobpoolUser ju = null;
        
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        Jobpool jp = jps.getSmallJobpool(jobpoolId);
        session.setAttribute("notif_jobpool",jp);
        Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        // One call feeds both the select options stored as notif_users and the default-user choice
        // below.
        UsersListBean usersListBean = us.list(jobpoolId,true,this.getLocale(request));
        session.setAttribute("notif_users",usersListBean.getListselect());
        User u = null;
        // With no usable userId the first list entry supplies the id, e.g. a list starting with
        // user 17 makes userId 17.
        if(userId==0 && usersListBean.getList()!=null) {
        	User u0 = usersListBean.getList().get(0);
        	if(u0!=null) userId = u0.getId();
        }
        if(userId!=0) {
        	// The user is loaded and exposed to the view only when an id is known.
        	u = us.getUser(userId);
        	session.setAttribute("notif_user",u);
        }
        JobpoolUsers jus = TaskpoolLowLevelDomain.getInstance().getJobpoolUsers();
        // Null when the user has no record for this jobpool, which selects the else branch that
        // fills only the ids.
        ju = jus.getJobpoolUser(userId,jobpoolId);
        // populate form
        if (ju != null) try {

        	// Copies matching bean properties from the record into the form; the ids are set again
        	// afterwards so the form carries the values resolved here, including a defaulted user.
        	PropertyUtils.copyProperties(juform,ju);
        	if (ju == null) {
                juform.setUserId(userId);
                juform.setJobpoolId(jobpoolId);
            } else {
                juform.setAction("Edit");
                juform.setUserId(userId);
                juform.setJobpoolId(jobpoolId);
            }
 
        } catch (InvocationTargetException e) {

            // Unwraps the exception thrown inside a property accessor so the ServletException
            // carries the real cause.
            Throwable t = e.getTargetException();
            if (t == null) t = e;
            throw new ServletException("JobpoolUserForm.populate", t);
       } catch (Throwable t) {
            throw new ServletException("JobpoolUserForm.populate", t);
       }
        else {
                // No stored record: the form keeps its other defaults and only gets the resolved
                // ids.
                juform.setUserId(userId);
                juform.setJobpoolId(jobpoolId);
        }
        // Forward control to the specified success URI
        return mapping.findForward("success");
    }
}
