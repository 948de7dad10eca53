/*
 * Prepares the Struts edit/create form for a job and the session data its page reads. perform
 * checks the request parameters and the session user and access list, then loads the job (Edit) or
 * the target jobpool (Create). It fills session lists of customers, developers, pools and
 * priorities, copies the job into the JobForm, and builds the dynamic-field data through
 * loadDfIntoRequest. Finally it walks the workflow graph from the job's current state to publish
 * an "actions" map of button flags and an "emissions" map. The static helpers map access-right
 * values to role letters and fold job state codes onto shared keys.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.State;
import cz.zenvovan.helpdesk.workflow.Transition;
import cz.zenvovan.helpdesk.workflow.tp.TaskpoolWFContext;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Role;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.forms.JobForm;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.jobpool.logic.utils.Str;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
 *  Main action for edit/create. First loading hint data into session/request.
 */
public final class EditJobAction extends Action {
	/**
	 * Logger for this action; only the final loop over the available actions writes to it at debug
	 * level, and the missing-graph case logs at fatal level.
	 */
	private Logger log = Logger.getLogger(EditJobAction.class);
	private static final boolean DEBUG=false;
	/**
	 * Component builder from the helpdesk factory, held per action instance and used by perform
	 * for helpdesk pools and by loadDfIntoRequest for dynamic fields.
	 */
	ComponentBuilder builder=HelpdeskFactory.newInstance().getComponentBuilder();

	@Override
	@SuppressWarnings("unchecked")
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		Locale locale=getLocale(request);
		String id=request.getParameter("id");
		String jobpoolId=request.getParameter("jobpoolId");
		String sInit=request.getParameter("init");
		// Only the exact value "1" turns on init mode; a missing or other value leaves it false.
		boolean init=(sInit!=null && sInit.equals("1"));
		sInit=request.getParameter("helpdesk");
		boolean createHelpdesk=(sInit!=null && sInit.equals("true"));
		String action=request.getParameter("action");
		// A missing action means Edit; any value other than "Edit" or "Create" closes the window
		// straight away.
		if (action==null) action="Edit";
		else {
			if (!action.equals("Edit") && !action.equals("Create")) {
				return (mapping.findForward("winclose"));
			}
		}
		// Cleared at the start of every request so group letters from an earlier edit are not left
		// in the session for a Create request.
		request.getSession().removeAttribute("creatorGroup");
		request.getSession().removeAttribute("userGroup");
		User logged=(User)request.getSession().getAttribute("user");
		AccessList al=(AccessList)request.getSession().getAttribute("access");	
		// Both the logged user and the access list must already be in the session; without either
		// the window is closed.
		if (logged==null || al==null) return (mapping.findForward("winclose"));
		request.getSession().removeAttribute("job");
		int jid = 0;
		int jp_id = 0;

		// for edit: check if given id can be parsed to integer
		// for create: check if given jobpool id can be parsed to integer
		if (!action.equals("Create")) {
			try {
				jid = Integer.valueOf(id);
			}  catch (Exception e) {
				return (mapping.findForward("winclose"));
			}	
		} else {
			try {
				jp_id = Integer.valueOf(jobpoolId);
			} catch (Exception e) {
				return (mapping.findForward("winclose"));
			}
		}
		// All required data
		AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
		Job j = null;
		// Create forwards to "successC"; the Edit branch below switches this to "successE".
		String redir = "successC";
		Jobpool jp;
		Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
		Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
		// When Struts supplies no form, a new JobForm is stored under the mapping's attribute name
		// so the page still finds one.
		if (form == null) {
			// create ActionForm instance
			form = new JobForm();
			request.setAttribute(mapping.getAttribute(), form);
		}
		JobForm jobform = (JobForm)form;
		if (!action.equals("Create")) {
			// Load jobpool id from job 
			redir = "successE";
			j = js.getJob(jid);
			// A missing job or one with id 0 counts as not found.
			if ((j == null) || (j != null && j.getId() == 0)) {
				return (mapping.findForward("winclose"));
			}
			jp_id = j.getJobpoolId();
			// A negative right on the job's jobpool means no access at all.
			if (al.getJobpoolRight(jp_id) < 0) {
				return (mapping.findForward("winclose"));
			}
			jp = jps.getJobpool(jp_id, false, 0, null);
			request.getSession().setAttribute("job", j);
			// The notification checkbox is offered only when the job's creator has id 0 and the
			// pool's notification setting is not 7.
			if (j.getCreatedBy().getId()==0 && jp.getHdNotifSetting()!=7) {
				request.setAttribute("hdNotifCheckbox","true");
			}
			// set developers from taskpool with given id for current user
			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
			UsersListBean usersListBean = us.list(jp_id, 0, logged.getLangid(), true, false, null, true);
			// The developer choice list merges managers in and ends with an empty entry whose
			// value is "0".
			usersListBean.getDevelopers().addAll(usersListBean.getManagers());
			usersListBean.getDevelopers().add(new LabelValueBean("", String.valueOf(0)));
			request.getSession().setAttribute("devs", usersListBean.getDevelopers());

			if (j.getTakenBy() != null) {
				jobform.setUserId(j.getTakenBy().getId()); 
			}
			// find the group in which edited job is and store the letter in session
			int role = (als.getRoleForUser(j.getCreatedBy().getId(), j.getJobpoolId()));
			request.getSession().setAttribute("creatorGroup", Role.roleToLetter(role));

			// find the group for which is user logged in for and store the letter in session
			role = (als.getRoleForUser(logged.getId(), j.getJobpoolId()));
			request.getSession().setAttribute("userGroup", Role.roleToLetter(role));
		} else {
			// Edit for creation
			jp = jps.getJobpool(jp_id, false, 0, null);
			// Unless this is an init request with jobpool id 0, creation is refused for a negative
			// right, or for right 8 when the pool does not let developers create jobs.
			if ((!init || jp_id != 0) && ((al.getJobpoolRight(jp_id) == 8 && !jp.isDevCanCreate()) || al.getJobpoolRight(jp_id) < 0)) {
				return (mapping.findForward("winclose"));
			}
			// Recompile list of customers
			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
			UsersListBean usersListBean = us.list(jp_id, 0, logged.getLangid(), true, false, null, true);
			// The empty entry with value "0" is appended before the list is stored, so "custs_n"
			// counts it too.
			usersListBean.getJobmasters().add(new LabelValueBean("", String.valueOf(0)));
			List custs = usersListBean.getJobmasters();
			request.getSession().setAttribute("custs", custs);
			request.getSession().setAttribute("custs_n", "" + custs.size());

			// and list of developers
			// set developers from given tps for logged user
			usersListBean.getDevelopers().addAll(usersListBean.getManagers());
			usersListBean.getDevelopers().add(new LabelValueBean("", String.valueOf(0)));
			List devs = usersListBean.getDevelopers();
			request.getSession().setAttribute("devs", devs);
			 
			//Recreate list of taskpools
			jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			// In init mode the pool list comes from listForJobWithEmpty; otherwise from
			// listForJob.
			List pools=init?jps.listForJobWithEmpty(logged.getId(), al, createHelpdesk):jps.listForJob(logged.getId(), al, createHelpdesk);
			request.getSession().setAttribute("pools", pools);
			// An init request stops here with the "successDisabled" forward, before the logo,
			// priorities, dynamic fields and workflow are prepared.
			if (init) {
				jobform.setCreateByHd(createHelpdesk);
				return (mapping.findForward("successDisabled"));
			}
			
		}
		// Set jobpool at request for jsp
		if ((jp.getLogo() == null)
				|| ((jp.getLogo() != null) && (jp.getLogo().length() < 1))) {
			jp.setLogo("logo_jobpool.gif");
		}
		//set web application internal directory
		String dir = "logos/";
		jp.setLogo(dir + jp.getLogo());
		// The same jobpool object is stored under both "jp" and "jobpool".
		request.getSession().setAttribute("jp", jp);
		// Set jobpool at request for jsp
		request.getSession().setAttribute("jobpool", jp);	
		// Set deadline for creation
		if (action.equals("Create")) {
			// The default deadline is today plus the pool's configured number of days, and new
			// jobs start at priority 0.
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.add(java.util.Calendar.DATE, jp.getDays());
			jobform.setDeadline(Str.formatDate(cal.getTime()));
			jobform.setPriority(0);
		}
		// Helpdesk creation needs all three: the request flag, an active helpdesk on the pool, and
		// the pool's permission for the user's right.
		jobform.setCreateByHd(createHelpdesk && jp.isHelpdeskActive() && jp.isCreateHelpdeskTaskPerTaskpool(al.getJobpoolRight(jp.getId())));
		if (jobform.isCreateByHd()) {
			//Copy configuration - local languages for Helpdesk
			jobform.setHelpdeskLangCz(jp.isHelpdeskLangAllowedCz());
			jobform.setHelpdeskLangDe(jp.isHelpdeskLangAllowedDe());
			jobform.setHelpdeskLangEn(jp.isHelpdeskLangAllowedEn());
			jobform.setHelpdeskPrefLang(jp.getHelpdeskLangDefault());
			HelpdeskPool pool=builder.getHelpdeskPoolByJpid(jp.getId());			
			// The ordered authentication options of the pool's helpdesk are put in the session for
			// the helpdesk part of the form.
			request.getSession().setAttribute("helpdeskAuthenticationColl",pool.getOrderedAuthenticationOptions(false));				
		}
		
		jobform.setAction(action);
		// In init mode the form carries jobpool id 0 and an empty name, so no pool is preselected.
		jobform.setJobpoolid(init?0:jp.getId());
		jobform.setJobpoolname(init?"":jp.getName());
		//set label
		List labels;
		String lang=locale.getLanguage();
		// "cs" selects the Czech labels, "en" the English ones, and every other language the
		// German ones.
		if (lang.equals("cs"))
			labels=jp.getCzechPriorityLabels();
		else if (lang.equals("en"))
			labels=jp.getEnglishPriorityLabels();
		else
			labels=jp.getGermanPriorityLabels();		
		List<LabelValueBean> priorities = new ArrayList<LabelValueBean>();
		// The list holds maxPriority + 1 entries with values 0 upward: max 3 gives values 0..3,
		// max 4 gives 0..4, and 5 or any other value gives 0..5. The label list must therefore
		// hold at least that many entries.
		switch (jp.getMaxPriority()) {
		case 3:
			priorities.add(new LabelValueBean(labels.get(0).toString(),String.valueOf(0)));
			priorities.add(new LabelValueBean(labels.get(1).toString(),String.valueOf(1)));
			priorities.add(new LabelValueBean(labels.get(2).toString(),String.valueOf(2)));
			priorities.add(new LabelValueBean(labels.get(3).toString(),String.valueOf(3)));
			break;
		case 4:
			priorities.add(new LabelValueBean(labels.get(0).toString(),String.valueOf(0)));
			priorities.add(new LabelValueBean(labels.get(1).toString(),String.valueOf(1)));
			priorities.add(new LabelValueBean(labels.get(2).toString(),String.valueOf(2)));
			priorities.add(new LabelValueBean(labels.get(3).toString(),String.valueOf(3)));
			priorities.add(new LabelValueBean(labels.get(4).toString(),String.valueOf(4)));
			break;
		case 5:
		default:
			priorities.add(new LabelValueBean(labels.get(0).toString(),String.valueOf(0)));
			priorities.add(new LabelValueBean(labels.get(1).toString(),String.valueOf(1)));
			priorities.add(new LabelValueBean(labels.get(2).toString(),String.valueOf(2)));
			priorities.add(new LabelValueBean(labels.get(3).toString(),String.valueOf(3)));
			priorities.add(new LabelValueBean(labels.get(4).toString(),String.valueOf(4)));
			priorities.add(new LabelValueBean(labels.get(5).toString(),String.valueOf(5)));
			break;
		}
		request.getSession().setAttribute("avaiblePriorities", priorities);
		/*prace s danymi*/
		int idjp=jobpoolId!=null?Integer.parseInt(jobpoolId):j.getJobpoolId();
		int role = al.getJobpoolRight(idjp);
		// Field order in "fields", positions in "editable" and the indexes written into the form
		// all follow the same sorted order.
		Map<String,Object> ret = loadDfIntoRequest(role, jp, j, logged, jobform);
		boolean[] editable = (boolean[])ret.get("editable");
		request.setAttribute("editable", editable);
		request.getSession().setAttribute("size", ret.get("size"));
		request.setAttribute("fields", ret.get("fields"));
		// Both comment permissions are looked up by the numeric right in the pool's per-role maps.
		request.setAttribute("canHiddenComment",jp.getCanHiddenComment().get(role));
		request.setAttribute("canPlainComment",jp.getCanPlainComment().get(role));
		if (j != null) {
			try {
				// Copies the job's matching properties over the form, replacing values set above
				// such as the taken-by user id and priority.
				BeanUtils.copyProperties(jobform, j);
				//prirazena hodnota z DB nemusi pasovat do priorit dane tps
				int priority=j.getPriority();
				int maxPriority=jp.getMaxPriority();
				// A stored priority above the pool's maximum is capped: priority 5 in a pool with
				// maximum 3 leaves the form at 3.
				if (priority>maxPriority) {
					//nasil prirazena priorita
					jobform.setPriority(maxPriority);
				}
				
				//set deadline in form(from string)
				String str=j.getDeadline();
				// The deadline is read as day.month.year with an optional part after a space:
				// "1.2.3 4:00" gives day 1, month 2, year 3. Text without two dots throws and ends
				// as a ServletException.
				if (str!=null) {
					int p=str.indexOf('.');									
					int d=Integer.valueOf(str.substring(0, p));
					int p1=str.indexOf('.',p+1);
					int m=Integer.valueOf(str.substring(p+1, p1));
					int p2=str.indexOf(' ',p1+1);
					int y;
					if (p2!=-1)
						y=Integer.valueOf(str.substring(p1+1, p2));
					else
						y=Integer.valueOf(str.substring(p1+1));
					jobform.setDay(d);
					jobform.setMonth(m);
					jobform.setYear(y);
				}
				
				//set default value
				jobform.setStateId(jp.getDefaultComment().get(role));
			}
			catch (InvocationTargetException e) {
				// The exception thrown inside the bean copy is unwrapped so the ServletException
				// carries the real cause.
				Throwable t = e.getTargetException();
				if (t == null) t = e;
				throw new ServletException("UserForm.populate", t);
			}
			catch (Throwable t) {
				throw new ServletException("UserForm.populate", t);
			}
		}

		/*zpracovavani workflow*/
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			TaskpoolWFContext ctx = new TaskpoolWFContext(als, j,logged, jp);
			// The workflow graph is shared through the servlet context; without it nothing can be
			// offered and the window is closed.
			Graph graph=(Graph)request.getSession().getServletContext().getAttribute("cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraph");
			if (graph==null) {
				log.fatal("EditJobAction::perform() => Cannot work with invalid graph!!!");
				return ((mapping.findForward("winclose")));
			}
			State source;
			// A new job always starts from the "New" state; an edited job starts from the state
			// matching its stored state id, and an unknown id is an error.
			if (action.equals("Create")) {
				source=graph.getState("New");
			} else {
				source=graph.getSourceState(j.getStateId());
				if (source==null) 	throw new ServletException("Unknown action in translating action name.\nRequired constant has value ".concat(Integer.toString(j.getStateId())));
			}
			String sourceName=source.getName();
			//Filter button related to following source - UGLY HARDCODE!!!
			if (sourceName.equals("WaitForInfo")) {
				map.put("wait_getInfo","1");
				if (role==8 || role==4)
					map.put("wait_takeBack","1");
			}
			if (sourceName.equals("NewConditions")) {
				if ((role==2 && j.getCreatedBy().getId()==logged.getId()) || (role==16))
					map.put("cond_approve","1");
				if ((role==8 && j.getTakenBy()!=null && j.getTakenBy().getId()==logged.getId()) || (role==4))
					map.put("cond_takeBack","1");
			}	
			//Map contains only glues with button
			Map<String,Glue> emissions=new HashMap<String,Glue>();
			// The context level is set to "0" before the transitions out of the source state are
			// asked for.
			ctx.setLevel("0");
			Collection transitions=graph.getTransitions(source,ctx);
			for (Object o:transitions) {
				Transition t=(Transition)o;
				State s=t.getTarget();
				Glue gl=t.getEmission();
				//Button filters
				if (gl!=null) {
					// Only transitions with an emission are kept, keyed by target state name, so a
					// later transition to the same target replaces an earlier one.
					emissions.put(s.getName(),gl);
				}
				//Button tests				
				String name=s.getName();
				// Each reachable target state name turns on the matching button flag; unlisted
				// states add nothing.
				if (name.equals("Disabled")) map.put("disable","1");
				else if (name.equals("Approved")) map.put("approve","1");
				else if (name.equals("Confirmed")) map.put("confirm","1");					
				else if (name.equals("Assigned")) {
					// From "WaitForAssign", accept/reject is offered only to the user the job is
					// taken by. Plain assign is offered from every other state, or from there when
					// assignment confirmation is not "true" and the user's role in the pool is 4.
					if ((sourceName.equals("WaitForAssign")) && (j.getTakenBy().getId()==logged.getId()))
						map.put("accept_reject_task","1");
					if ((!sourceName.equals("WaitForAssign")) ||
							(sourceName.equals("WaitForAssign") && (!jp.getImpConfirmAss().equals("true")) &&
								(als.getRoleForUser(logged.getId(), j.getJobpoolId()) == 4)))
						map.put("assigned","1");
				}
				else if (name.equals("Created")) {
					if (!sourceName.equals("WaitForAssign"))
						map.put("approveReal","1");
				}
				else if (name.equals("Createdfor")) map.put("createdFor","1");
				else if (name.equals("JustCreated")) map.put("just_created","1");
				else if (name.equals("Invoiced")) map.put("invoice","1");
				else if (name.equals("Finished")) map.put("finish","1");					
				else if (name.equals("Archived")) map.put("archive","1");					
				else if (name.equals("Approvedreturned")) map.put("notconfirm1","1");
				else if (name.equals("Returned")) map.put("notconfirm0","1");
				else if (name.equals("WaitForInfo")) map.put("waitForInfo","1");
				else if (name.equals("WaitForAssign")) map.put("waitForAssign","1");
				else if (name.equals("NewConditions")) map.put("newConditions","1");
			}
			
			// Rights other than 2, 4, 8 and 16 leave both flags false.
			Boolean canChangePrice = false;
			Boolean canChangeDeadline = false;
			if (action.equals("Edit")) {
				// On Edit the price and deadline rights are looked up by the job's current state
				// id.
				switch (role) {
					case 2:
						canChangePrice=jp.getPriceRightCustomer().get(j.getStateId());
						canChangeDeadline=jp.getDeadlineRightCustomer().get(j.getStateId());
						break;
					case 4:
						canChangePrice=jp.getPriceRightServiceManager().get(j.getStateId());
						canChangeDeadline=jp.getDeadlineRightServiceManager().get(j.getStateId());
						break;
					case 8:
						canChangePrice=jp.getPriceRightDeveloper().get(j.getStateId());
						canChangeDeadline=jp.getDeadlineRightDeveloper().get(j.getStateId());
						break;
					case 16:
						canChangePrice=jp.getPriceRightCustomerManager().get(j.getStateId());
						canChangeDeadline=jp.getDeadlineRightCustomerManager().get(j.getStateId());
						break;
				}				
			} else {
				// On Create the lookup uses key -1, the entry kept for jobs not yet created.
				switch (role) {
					case 2:
						canChangePrice=jp.getPriceRightCustomer().get(-1);
						canChangeDeadline=jp.getDeadlineRightCustomer().get(-1);
						break;
					case 4:
						canChangePrice=jp.getPriceRightServiceManager().get(-1);
						canChangeDeadline=jp.getDeadlineRightServiceManager().get(-1);
						break;
					case 8:
						canChangePrice=jp.getPriceRightDeveloper().get(-1);
						canChangeDeadline=jp.getDeadlineRightDeveloper().get(-1);
						break;
					case 16:
						canChangePrice=jp.getPriceRightCustomerManager().get(-1);
						canChangeDeadline=jp.getDeadlineRightCustomerManager().get(-1);
						break;
				}				
			}
			// Either right enables condition changes; "loopCondition" is added only when the
			// pool's customer confirmation setting is "true".
			if (canChangePrice || canChangeDeadline) {
				map.put("canChangeCond","1");
				
				// check if comment loop for conditions is allowed - accepting or refusing conditions' changes is set
				if (jp.getCusConfirmCon().equals("true")) {
						map.put("loopCondition","1");
				}
				if (canChangePrice) {
					map.put("price","1");
				}
				if (canChangeDeadline) {
					map.put("deadline","1");
				}
			}
			//Oprava na sklade - pokud mam zobrazit tlacitko Sklad
			if (map.containsKey("opravenka")) jobform.setStateId(70);
			//Whether EVERYBODY CAN COMMENT
			if (!jp.getCanPlainComment().get(role)) {
				map.clear();
			}
			request.getSession().setAttribute("actions", map);
			request.getSession().setAttribute("emissions", emissions);
			request.getSession().setAttribute("graph", graph);
			// The current state id is stored only on Edit, since a new job has none yet.
			if (j != null) {
				request.getSession().setAttribute("stateId", String.valueOf(j.getStateId()));
			}
			// log available actions
			Set set = map.keySet();
			for (Object aSet : set) {
				String key = aSet.toString();
				String value = map.get(key);
				log.debug(key + "/" + value);
			}
		} catch (Throwable t) {
			// Any failure in workflow processing, including the unknown-state case above, is
			// rethrown as a ServletException.
			throw new ServletException("UserForm.populate", t);
		}
		// the end of workflow processing

		return (mapping.findForward(redir));
	}

	/**
	 * Checks whether the user's right in the jobpool matches one of the given role letters.
	 *
	 * @param  group role letters (C, M, R, S)
	 * @param  al    access list for jobpool+taskpool
	 * @param  jp -  jobpool in which we want start recognition
	 * @return  true if the user's right matches one of the letters
	 */
	public static boolean isAccess(String group, AccessList al, Jobpool jp) {
		// Each letter is tested against the right for this one jobpool: C is 2, R is 8, S is 4, M
		// is 16. Letters are case-insensitive and other characters are skipped. For example "cr"
		// returns true for right 2 or 8, and an empty string returns false.
		int jp_id = jp.getId();

		group = group.toUpperCase();
		for (int i = 0; i < group.length(); i++) {
			char c = group.charAt(i);
			switch (c) {
				case 'C':
					if (al.getJobpoolRight(jp_id) == 2) { return (true); }
					break;
				case 'R':
					if (al.getJobpoolRight(jp_id) == 8) { return (true); }
					break;
				case 'S':
					if (al.getJobpoolRight(jp_id) == 4) { return (true); }
					break;
				case 'M':
					if (al.getJobpoolRight(jp_id) == 16) { return (true); }
					break;
			}
		}
		return (false);
	}

	//TODO workaround
	public static int translateJobStateForAccessDF(int state) {
		// Folds related state codes onto one key for the dynamic-field access maps: 4 becomes 0,
		// 13 and 16 become 10, 23 becomes 20, and 40, 50 and 60 become 35. Every other value, e.g.
		// 2, is returned unchanged.
		switch(state) {
		case 4:
			state=0;
			break;
		case 13:
		case 16:
			state=10;
			break;
		case 23:
			state=20;
			break;
		case 40:
		case 50:
		case 60:
			state=35;
			break;
		}
		return(state);
	}

	//TODO workaround
	public static int translateJobStateForPriority(int state) {
		// Same folding as translateJobStateForAccessDF, except that 1 also becomes 0; -1 and every
		// other unlisted value pass through unchanged.
		switch(state) {
		case -1:
			state=-1;
			break;
		case 1:
		case 4:
			state=0;
			break;
		case 13:
		case 16:
			state=10;
			break;
		case 23:
			state=20;
			break;
		case 40:
		case 50:
		case 60:
			state=35;
			break;
		}
		return(state);
	}

	/**
	 * Builds the dynamic-field view for one right. It keeps the pool's fields visible to that
	 * right, sorted by UsedDynamicFieldComparator, and records each field's editability for the
	 * job's state. Each field's current or default value goes into the form at the same index. It
	 * returns "editable" (boolean[]), "size" (count as a String) and "fields" (list of
	 * DynamicFieldBean).
	 */
	public Map<String, Object> loadDfIntoRequest(int role, Jobpool jp, Job j, User logged, JobForm jobform ) {
		List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(Integer.valueOf(jp.getId()));
		// A TreeSet sorts by the comparator and drops fields it judges equal, so the array and
		// list below are sized from the filtered set, not the loaded list.
		TreeSet<UsedDynamicFieldBean> usedDynamicField = new TreeSet<UsedDynamicFieldBean>( new UsedDynamicFieldComparator() );
		for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans ) {
			// The visible map must hold an entry for this right; a missing entry would fail on
			// unboxing.
			Boolean isVisible = (Boolean)udfb.getVisible().get(role);
			if (isVisible.booleanValue()) {
				usedDynamicField.add( udfb );
			}
		}
		boolean[] editable = new boolean[usedDynamicField.size()];
		// With no job the map stays empty, so every field shows its default value.
		Map currentDfValues = new HashMap();
		if (j != null) {
			currentDfValues = j.getDynamicFieldValues();
		}
		
		List<DynamicFieldBean> dfbeans = new ArrayList<DynamicFieldBean>(usedDynamicField.size());
		int pocet = 0;
		synchronized (usedDynamicField){
			for (UsedDynamicFieldBean udfb : usedDynamicField) {		
				HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
				hdf.loadLabels();			
				hdf.loadOptions();
				
				Map access = (Map)udfb.getAccess().get(role);
				
				// A new job uses state key 2; an existing job's state is first folded by
				// translateJobStateForAccessDF, e.g. state 16 looks up key 10.
				int state = j==null?2:translateJobStateForAccessDF(j.getStateId());
				Boolean data = (Boolean)access.get(state);
				// A state missing from the access map counts as not editable.
				editable[pocet] = (data==null)?false:data.booleanValue();
				DynamicFieldBean dfb = hdf.getAsBean();
				// Labels are resolved in the logged user's language for the field and, below, for
				// each of its options.
				dfb.setShowLabel(dfb.getLabel(logged.getLangid()).getValue());
				String value = dfb.getDefaultValue();
				// A stored value for the field's id replaces the default.
				if (currentDfValues.containsKey(udfb.getIdDynamicField())) {
					value = (String)currentDfValues.get(udfb.getIdDynamicField());
				}
				if (dfb.getOptions().size() > 0) {
					// Only options that getOptionsByTransition returns for the current value get
					// display labels.
					Collection<OptionDynamicFieldBean> options = dfb.getOptionsByTransition( value );
					synchronized (options) {
						for ( OptionDynamicFieldBean odfb : options ) {	
							odfb.setShowLabel(odfb.getLabel(logged.getLangid()).getValue());
						}
					}
				}
				dfbeans.add(dfb);
				if (jobform!=null) {
					// The running index keeps the form's id/value pairs aligned with the
					// "editable" array and the "fields" list.
					jobform.addDynamicFieldId(pocet, String.valueOf(dfb.getId())); 
					jobform.addDynamicFieldValue(pocet, value);
				}								
				// Each helpdesk field object is closed once its labels and options have been
				// copied into the bean.
				hdf.close();
				pocet++;
			}
		}
		Map<String,Object> ret = new HashMap<String,Object>();
		ret.put("editable", editable);
		ret.put("size", String.valueOf(usedDynamicField.size()));
		ret.put("fields", dfbeans);
		return ret;
	}

}
