/*
 * Prepares the autotask page, either for an existing autotask (Edit) or for a new one in a chosen
 * jobpool (Create). perform checks the session user and rights. It stores in the session the
 * jobpool, the user and pool lists and the role letters, and it fills the AutotaskForm from the
 * autotask. It builds the priority choices from the jobpool's maximum priority and the locale
 * language, and it derives from the workflow graph which actions are offered from the New state.
 * Failed checks close the window; errors while populating become ServletException.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.State;
import cz.zenvovan.helpdesk.workflow.Transition;
import cz.zenvovan.helpdesk.workflow.tp.TaskpoolWFContext;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Role;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.AutotaskForm;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Autotasks;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.webapp.example.LabelValueBean;

/**
 * Provide not only rendering autotask, but create or derive from base autotask in current jobpool (from where this action is called). This action prepare {@link AutotaskForm}
 * 
 * This action fills session attributes before rendering (redirection): users of the jobpool, the autotask ({@link cz.zenvovan.jobpool.logic.Autotasks#getAutotask(String)}), jobpools, priorities and workflow actions.
 * 
 */
public final class EditAutotaskAction extends Action {


    private Logger log = Logger.getLogger(EditAutotaskAction.class);

	private static final boolean DEBUG = false;
    
    /**
     * Component builder from a new HelpdeskFactory
     */
    
    ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    
    /**
     * Creates actionform (if necessary), handles action:
     * <ul>
     * <li><b>Edit</b>: edit autotask
     * <li><b>Create</b>: Create autotask
     * </ul>
     * @param mapping
     * @param form actionForm or creates new by {@link ActionMapping#getAttribute()}
     * @param request
     * @param response
     * @return findForward("successC") or findForward("winclose")
     * @throws ServletException
     */
    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws ServletException {

        Locale locale = getLocale(request);
        
        String id = request.getParameter("id");        
        String jobpoolId = request.getParameter("pool");        
        String sInit = request.getParameter("init");
        // Only the exact value "1" turns on init mode. Init mode skips the Create rights check,
        // sets the form pool to 0 and offers a pool list with an empty entry.
        boolean init = sInit != null && sInit.equals("1");
        String action = request.getParameter("action");
        if (action == null) action = "Edit";
        // Any action other than Edit or Create, e.g. "Delete", closes the window.
        if (!action.equals("Edit") && !action.equals("Create")) {
            return mapping.findForward("winclose");
        }
        // Cleared first because only the Edit branch sets them again, so after Create they stay
        // absent rather than holding values from an earlier request.
        request.getSession().removeAttribute("creatorGroup");
        request.getSession().removeAttribute("userGroup");
        User logged=(User)request.getSession().getAttribute("user");
        AccessList al=(AccessList)request.getSession().getAttribute("access");
    
        if(logged==null || al==null) {
            return mapping.findForward("winclose");
        }
        request.getSession().removeAttribute("job");
        int jp_id=0;

        // Edit needs a non-empty autotask id, while Create needs a numeric pool id. In Edit, jp_id
        // stays 0 here and is replaced by the autotask's pool below.
        if (!action.equals("Create")) {
        	if (Utils.isEmpty(id))
        		return mapping.findForward("winclose");
        } else {
            try{
               jp_id = Integer.valueOf(jobpoolId).intValue();
            }catch (Exception e) {
                return mapping.findForward("winclose");
    		}
        }

        AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        Autotask at=null;
        
        String redir = "successC";
        
    	Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
    	Jobpool jp = jps.getJobpool(jp_id, false, 0, null);

        Integer roleId = al.getJobpoolRight(jp_id);
    	// For Create outside init mode, the jobpool's canCreateAutotask map must allow the user's
    	// role in the pool. Role 8 also needs devCanCreate, and a negative right rejects the
    	// request.
    	if (!init && action.equals("Create") && (!jp.getCanCreateAutotask().get(roleId)
            || (roleId.intValue() == 8 && !jp.isDevCanCreate()) || al.getJobpoolRight(jp_id)<0))
			return mapping.findForward("winclose");
	    if (!action.equals("Create")) {
	        Autotasks ats = TaskpoolLowLevelDomain.getInstance().getAutotasks();
	        at = ats.getAutotask(id);
	        
	        if (null==at) {
				return mapping.findForward("winclose");
	        }
			jp_id = at.getPool();
			// the customer's main user sees the autotasks of the whole customer (ListAutotaskAction)
			Customer c = (Customer) request.getSession().getAttribute("customer");
			// Without a right in the autotask's pool, access is kept only when the autotask
			// belongs to the logged user's customer and that user is the main user of the customer
			// stored in the session.
			if (al.getJobpoolRight(jp_id) < 0 && (at.getCustomer().intValue() != logged.getCustomerId() || c.getUser().getId() != logged.getId()))
				return mapping.findForward("winclose");

			request.getSession().setAttribute("at", at);

			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
			UsersListBean usersListBean = us.list(jp_id, 0, logged.getLangid(), true);
			// An empty label with value 0 is appended to each selection list so that no choice can
			// be offered; devs also include the pool's managers.
			usersListBean.getJobmasters().add(new LabelValueBean("", String.valueOf(0)));


			List custs =  usersListBean.getJobmasters();
				
			request.getSession().setAttribute("custs", custs);
			// custs_n is the list size as a string, counting the empty entry, e.g. 3 jobmasters
			// give "4".
			request.getSession().setAttribute("custs_n", ""+custs.size());

			usersListBean.getDevelopers().addAll(usersListBean.getManagers());
			usersListBean.getDevelopers().add(new LabelValueBean("", String.valueOf(0)));

			List devs = usersListBean.getDevelopers();
			request.getSession().setAttribute("devs", devs);

			// Both roles are looked up in the autotask's own pool, not in the pool from the
			// request.
			int role = als.getRoleForUser(at.getCreator(), at.getPool());
			request.getSession().setAttribute("creatorGroup", Role.roleToLetter(role));

			role = als.getRoleForUser(logged.getId(), at.getPool());
			request.getSession().setAttribute("userGroup", Role.roleToLetter(role));

	    	jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
	    	// Reloads the jobpool because jp_id now holds the autotask's pool instead of the 0
	    	// used for the check above.
	    	jp = jps.getJobpool(jp_id, false, 0, null);
			List pools = (init) ? jps.listForAutotaskWithEmpty(logged.getId(), al) : jps.listForAutotask(logged.getId(), al);

			request.getSession().setAttribute("pools", pools);
		} else {

			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
			UsersListBean usersListBean = us.list(jp_id, 0, logged.getLangid(), true);
			
			usersListBean.getJobmasters().add(new LabelValueBean("", String.valueOf(0)));
			List custs =  usersListBean.getJobmasters();

			request.getSession().setAttribute("custs", custs);
			request.getSession().setAttribute("custs_n", ""+custs.size());

			usersListBean.getDevelopers().addAll(usersListBean.getManagers());
			usersListBean.getDevelopers().add(new LabelValueBean("", String.valueOf(0)));

			List devs = usersListBean.getDevelopers();

			request.getSession().setAttribute("devs", devs);

	    	jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			// When the user has no right in the requested pool, the first jobpool of the access
			// list is used instead; the user lists above were already built from the requested
			// pool.
			if (al.getJobpoolRight(jp_id) < 0)
				jp_id = Integer.parseInt(String.valueOf(al.getJobpools().toArray()[0]));
	    	jp = jps.getJobpool(jp_id, false, 0, null);
			List pools = (init) ? jps.listForAutotaskWithEmpty(logged.getId(), al) : jps.listForAutotask(logged.getId(), al);
			request.getSession().setAttribute("pools", pools);
		}

		// A missing or empty logo becomes the default image, and each logo is then prefixed with
		// the directory, e.g. "acme.png" becomes "logos/acme.png".
		if (jp.getLogo() == null || jp.getLogo() != null && jp.getLogo().length()<1) {
			jp.setLogo("logo_jobpool.gif");
		}

		String dir = "logos/";
		jp.setLogo(dir + jp.getLogo());
		request.getSession().setAttribute("jp", jp);
		request.getSession().setAttribute("jobpool", jp);
		
		// When Struts supplied no form, a new one is stored as a request attribute under the
		// mapping's attribute name so the page finds it.
		if (form==null) {

			form = new AutotaskForm();
			request.setAttribute(mapping.getAttribute(), form);
		}
		AutotaskForm jobform=(AutotaskForm)form;

		//fill combo box priority
		jobform.setAction(action);
		// The form pool is 0 in init mode; otherwise it is the pool parameter or, when that is
		// absent, the loaded jobpool's id.
		jobform.setPool(init ? 0 : (jobpoolId == null ? jp.getId() : Integer.parseInt(jobpoolId)));

		String lang = locale.getLanguage();
		
		List labels;
		
		// Any language other than cs or en gets the German labels, not only de.
		if (lang.equals("cs")) {
			labels = jp.getCzechPriorityLabels();
		} else if (lang.equals("en")) {
			labels = jp.getEnglishPriorityLabels();
		} else {
			labels = jp.getGermanPriorityLabels();
		}
		
		List priorities = new ArrayList();
		// The maximum priority decides how many choices are built. 3 gives values 0 to 3, 4 gives
		// 0 to 4, and 5 or any other value gives 0 to 5. The label list must hold at least that
		// many entries.
		switch (jp.getMaxPriority())
		{
			case 3:	//4
				priorities.add(new LabelValueBean(labels.get(0).toString(), String.valueOf(0)));
				priorities.add(new LabelValueBean(labels.get(1).toString(), String.valueOf(1)));
				priorities.add(new LabelValueBean(labels.get(2).toString(), String.valueOf(2)));
				priorities.add(new LabelValueBean(labels.get(3).toString(), String.valueOf(3)));
				break;
			case 4:	//5
				priorities.add(new LabelValueBean(labels.get(0).toString(), String.valueOf(0)));
				priorities.add(new LabelValueBean(labels.get(1).toString(), String.valueOf(1)));
				priorities.add(new LabelValueBean(labels.get(2).toString(), String.valueOf(2)));
				priorities.add(new LabelValueBean(labels.get(3).toString(), String.valueOf(3)));
				priorities.add(new LabelValueBean(labels.get(4).toString(), String.valueOf(4)));
				break;
			case 5:	//6
			default:
				priorities.add(new LabelValueBean(labels.get(0).toString(), String.valueOf(0)));
				priorities.add(new LabelValueBean(labels.get(1).toString(), String.valueOf(1)));
				priorities.add(new LabelValueBean(labels.get(2).toString(), String.valueOf(2)));
				priorities.add(new LabelValueBean(labels.get(3).toString(), String.valueOf(3)));
				priorities.add(new LabelValueBean(labels.get(4).toString(), String.valueOf(4)));
				priorities.add(new LabelValueBean(labels.get(5).toString(), String.valueOf(5)));
				break;
		}
		request.getSession().setAttribute("avaiblePriorities", priorities);
		
		if (at!=null){
			try {
				// Copies the matching bean properties of the autotask into the form.
				BeanUtils.copyProperties(jobform,at);
				jobform.copyIntToStr();

				//Limit choice if other priority is set...
				int priority = at.getPriority();
				int maxPriority = jp.getMaxPriority();
				
				// An autotask priority above the pool's maximum is lowered to that maximum, e.g.
				// priority 5 in a pool with maximum 3 shows as 3.
				if (priority > maxPriority) {
					jobform.setPriority(maxPriority);
				}
				
			} catch (InvocationTargetException e) {
				// The exception thrown inside the property copy is unwrapped so the
				// ServletException carries the real cause.
				Throwable t = e.getTargetException();
				if (t == null) {
				   t = e;
				}
				throw new ServletException("UserForm.populate", t);
			} catch (Throwable t) {
				throw new ServletException("UserForm.populate", t);
			}
        }
		
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			
			//			 fill action switch
			TaskpoolWFContext ctx = new TaskpoolWFContext(als, new Job(), logged, jp);
			Graph graph = (Graph) request.getSession().getServletContext().getAttribute("cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraph");
			State source = graph.getState("New");
		
			java.util.Collection trans;

			//for autotask creation, there will be "source"
			String sourceName = source.getName();

			ctx.setLevel("0");
			trans = graph.getTransitions(source, ctx);
			
			Map<String, Glue> emissions = new HashMap<String, Glue>();
			//loop
			Iterator it = trans.iterator();
			while (it.hasNext()) {
				Transition t = (Transition) it.next();
			
				State s = t.getTarget();
				Glue gl = t.getEmission();
				
				// Emissions are keyed by target state name, so two transitions to the same state
				// keep only the last one.
				if (gl != null) {
					emissions.put(s.getName(), gl);
				}
				
				String name = s.getName();
				if (name.equals("Disabled")) {
					map.put("disable", "1");
				} else if (name.equals("Approved")) {
					map.put("approve", "1");
				} else if (name.equals("Confirmed")) {
					map.put("confirm", "1");
				} else if (name.equals("Assigned")) {
					// Assigned is flagged whenever the source is not WaitForAssign. From
					// WaitForAssign it is flagged only if the pool's ImpConfirmAss is not "true"
					// and the user's role there is 4.
					if (!sourceName.equals("WaitForAssign") || 
						 (!jp.getImpConfirmAss().equals("true") && als.getRoleForUser(logged.getId(), jp.getId()) == 4)) {//only jobpoolmanager can confirm and assign
						map.put("assigned", "1");
					}
				} else if (name.equals("Created")) {
					if (!sourceName.equals("WaitForAssign")) {
						map.put("approveReal", "1");
					}
				} else if (name.equals("Createdfor")) {
					map.put("createdFor", "1");
				} else if (name.equals("JustCreated")) {
					map.put("just_created", "1");
				} else if (name.equals("Invoiced")) {
					map.put("invoice", "1");
				} else if (name.equals("Finished")) {
					map.put("finish", "1");
				} else if (name.equals("Archived")) {
					map.put("archive", "1");
				} else if (name.equals("Approvedreturned")) {
					map.put("notconfirm1", "1");
				} else if (name.equals("Returned")) {
					map.put("notconfirm0", "1");
				} else if (name.equals("WaitForInfo")) {
					map.put("waitForInfo", "1");
				} else if (name.equals("WaitForAssign")) {
					map.put("waitForAssign", "1");
				} else if (name.equals("NewConditions")) {
					map.put("newConditions", "1");
				}
			}
			
			// Each key in the flags map is present only for a reachable target state and holds
			// "1"; the emissions and the graph are stored beside it.
			request.getSession().setAttribute("actions", map);
			request.getSession().setAttribute("emissions", emissions);
			request.getSession().setAttribute("graph", graph);
	 	} catch (Throwable t) {
			throw new ServletException("UserForm.populate", t);
		}
        return mapping.findForward(redir);
    }
    
    /**
     * if user is in jobpool with his assingned group
     * @param group
     * @param al
     * @param jp
     * @return true if he is in jobpool, false on else
     */
    public static boolean isAccess(String group, AccessList al, Jobpool jp){
        // Each letter maps to one right value in the jobpool: C to 2, S to 4, R to 8 and M to 16.
        // Other letters are ignored, and the first match returns true, e.g. "cm" with right 16
        // matches on M.
        int jp_id = jp.getId();
        boolean ret=false;
    	group = group.toUpperCase();
        for (int i=0;i<group.length();i++){
            char c = group.charAt(i);
            switch (c){
                case 'C': if (al.getJobpoolRight(jp_id)==2) ret=true;break;
                case 'S': if (al.getJobpoolRight(jp_id)==4) ret=true;break;
                case 'R': if (al.getJobpoolRight(jp_id)==8) ret=true;break;
                case 'M': if (al.getJobpoolRight(jp_id)==16) ret=true;break;
            }
            if (ret) return true;
        }
        return false;
    }
}
