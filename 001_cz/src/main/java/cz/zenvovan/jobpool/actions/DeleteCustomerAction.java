package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class DeleteCustomerAction
 * 
 * Customer deletion request, allowed only if the logged user is admin
 */
public final class DeleteCustomerAction extends Action {

    
    public DeleteCustomerAction() {
        super();
    }
    
    /**
     * Checks admin rights and remembers the requested page
     * @param mapping
     * @param form - not used
     * @param request
     * @param response - not used
     * @return success - whenever user is not logged or has no rights, he is redirected to <b>logout</b>
     */
    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {

        getLocale(request);
        getResources(); 

        User logged = (User) request.getSession().getAttribute("user");
        AccessList al = (AccessList)request.getSession().getAttribute("access");
    
        // Only admins proceed, and a missing access list counts as no rights. The user attribute
        // is not checked.
        if(al == null || !al.isAdmin()) return mapping.findForward("logout");

        int cid = 0;
        String scid =request.getParameter("cid");  
    
        if (scid != null){   
            // The page is remembered only when a cid is sent.
            request.getSession().setAttribute("page", request.getParameter("page"));
            try{
               cid = Integer.parseInt(scid);
            }catch (RuntimeException ex){
               // A non-numeric cid becomes 1.
               cid = 1;
       }
    }

        // The result is discarded.
        TaskpoolLowLevelDomain.getInstance().getCustomers();
                        
        // Always success once the admin check passes.
        return mapping.findForward("success");
    }
}
