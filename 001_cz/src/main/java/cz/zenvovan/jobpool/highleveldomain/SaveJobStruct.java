/*
 * Saves a job submitted through a Struts form, records its history and fans the change out to
 * mail, notifications, Marktime, connectors and the workflow engine. perform first builds the
 * job's dynamic field values from pool defaults and form input, and works out a deadline calendar.
 * It then inserts the job on "Create", writes history rows that share one bundle id, and
 * optionally records a deadline change and an automatic assignment. The static helpers store an
 * uploaded attachment under a per-upload directory with a sanitised file name and fill in its
 * description. All collaborators come in through setters and must be set before perform runs.
 */
package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.apps.ChangeOrder;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.JobForm;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.jobpool.logic.awe.AutoWorkflowEngine;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;
import cz.zenvovan.jobpool.logic.utils.Str;
import cz.zenvovan.marktime.MarkTimeServiceCallImpl;
import cz.zenvovan.marktime.MarktimeCallFactory;
import cz.zenvovan.util.StreamCache;
import cz.zenvovan.webservice.ConnectorManager;
import cz.zenvovan.webservice.ConnectorType;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.ObjectImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;

public final class SaveJobStruct implements SaveJob {

	/**
	 * perform uses all six collaborators (builder, js, jps, hss, us, connectorManager), so each
	 * setter must be called before the first request reaches it.
	 */
	private ComponentBuilder builder;
	private Jobs js;
	private Jobpools jps;
	private HistoryStates hss;
	private Users us;
	private ConnectorManager connectorManager;
	/**
	 * Used only by getIdFilter; the static upload helpers obtain their own logger for this class
	 * instead.
	 */
	private Logger	log = Logger.getLogger(getClass());

	public Jobs getJs() {
 	   	return js;
 	}

	public void setJs(Jobs js) {
  	   	this.js = js;
 	}

 	public Jobpools getJps() {
 	   	return jps;
 	}

	public void setJps(Jobpools jps) {
	   	this.jps = jps;
	}

	public HistoryStates getHss() {
	    return hss;
	}

	public void setHss(HistoryStates hss) {
	   	this.hss = hss;
	}

	public Users getUs() {
  	   	return us;
 	}

	public void setUs(Users us) {
   		this.us = us;
 	}

	public ComponentBuilder getBuilder() {
		 return builder;
	}

	public void setBuilder(ComponentBuilder builder) {
		 this.builder = builder;
	}

	public ConnectorManager getConnectorManager() {
		return connectorManager;
	}

	public void setConnectorManager(ConnectorManager connectorManager) {
		this.connectorManager = connectorManager;
	}

	/**
	 * Save or update job depending on the request parameters that is
	 * wrapped within jobform. The form must be valid.
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The Form for this request
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return Forward to the winclose page.
	 */
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response, MessageResources messageResources)
		throws ServletException {

		// Filled from the form only on successful population; any value other than "Create" skips
		// inserting the job, but history rows are still written for jid.
		String action = "";
		boolean anotherJp = false;
		// One id shared by every history row created in this request and handed to the workflow
		// engine, so all of them can be grouped as one change.
		String commentBundleId = Utils.generateUniqueID();
		AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();
		// The engine is a shared instance, so old field values left by a previous call are cleared
		// before this save uses it.
		awe.setOldDynamicFieldValues(null);

		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");
		// Without a logged user or access list in the session nothing is saved; the winclose page
		// is told not to close and to go back instead.
		if( logged == null || al == null ) {
			request.setAttribute("noClose","true");
			request.setAttribute("goBack", "true");

			return mapping.findForward("winclose");
		}

		Job j = new Job();
		Jobpool jp = null;
		boolean isNew = false;
		// A TreeMap keyed by dynamic field id, so later iteration and mail building see fields in
		// ascending id order.
		TreeMap<Integer,UsedDynamicFieldBean> usedDynamicField = new TreeMap<Integer,UsedDynamicFieldBean>();
		Map<String, DynamicFieldBean> dynamicFieldBeans = new HashMap<String, DynamicFieldBean>();
		List<HistoryState> historyDynamicField = new ArrayList<HistoryState>();

		// Extract attributes we will need
		JobForm jobform = (JobForm) form;

		boolean helpdesk = jobform.isCreateByHd();
		// job submitted by helpdesk - createdBy is not a real user
		int createdBy = helpdesk ? 0 : logged.getId();

		boolean urgent = jobform.isUrgent();
		Calendar cld = null;

                if (jobform != null) {
			try{
				Map<Integer,String> values = new HashMap<Integer, String>();
				// WARNING: if this is not helpdesk use of this db call is not necessary!
				List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(jobform.getJobpoolid());
				for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
					// filter out SubForm field type as we don't have it yet in JobForm
					HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
					if (hdf.getType() != 7){
						usedDynamicField.put(udfb.getIdDynamicField(),udfb);
					}
				}

				// Defaults go into values first and form input overwrites them below. Example:
				// field 5 with default "A" and the form sending id 5 with "B" ends up as "B"; a
				// field the form omits keeps its default.
				for (UsedDynamicFieldBean udfb : usedDynamicField.values()) {
					// retrieve default values too...
					HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
					if( hdf.isInitialized() ){
						hdf.loadLabels();
					    hdf.loadOptions();
					    DynamicFieldBean dfb = hdf.getAsBean();
					    dynamicFieldBeans.put(dfb.getName(),dfb);
						values.put(dfb.getId(), dfb.getDefaultValue());
					}
					// close is called for every field, including ones that were not initialized
					// and so were not added to the bean map.
					hdf.close();
				}
				// With stateId -3 the form's field values are ignored and only defaults are
				// stored.
				if (jobform.getStateId() != -3){
					for	(int i=0; i<jobform.getDynamicFieldValueList().size(); i++){
						values.put(new Integer(jobform.getDynamicFieldId(i)), jobform.getDynamicFieldValue(i));
					}
				}
				j.setDynamicFieldValues(values);

				// Access right of the logged user to the target pool; only the value 8 changes the
				// deadline handling below.
				int role = al.getJobpoolRight(jobform.getJobpoolid()); // right to pool
				jp = jps.getSmallJobpool(jobform.getJobpoolid());

				if (jobform.getStateId() >= 0)	{
				}

				// The whole test reduces to role being 8 and the pool not allowing developers to
				// create. Only then is the deadline built from the job's own string, or from the
				// form's day, month and year when the job has none.
				if( (role == 8) &&
				    ( (role != 8) || !jp.isDevCanCreate()) ){
					// nedostava deadline jako textfield
					if(j.getDeadline() != null) {
						// Splits "D.M.Y" at the first and second dot; the month is lowered by one
						// because Calendar months start at 0. The time is set to 23:59:59 so the
						// entire deadline day counts as on time.
						String str=j.getDeadline();
						int p = str.indexOf('.');
						int d = Integer.valueOf(str.substring(0,p)).intValue();
						int p1= str.indexOf('.',p+1);
						int m = Integer.valueOf(str.substring(p+1,p1)).intValue();
						int y = Integer.valueOf(str.substring(p1+1)).intValue();
						cld = Calendar.getInstance();
						cld.set(Calendar.DAY_OF_MONTH, d);
						cld.set(Calendar.MONTH, m-1);
						cld.set(Calendar.YEAR, y);
						cld.set(Calendar.HOUR_OF_DAY, 23);
						cld.set(Calendar.MINUTE, 59);
						cld.set(Calendar.SECOND, 59);
					}
					else {
						cld = Calendar.getInstance();
						cld.set(Calendar.DAY_OF_MONTH, jobform.getDay());
						cld.set(Calendar.MONTH, jobform.getMonth()-1);
						cld.set(Calendar.YEAR, jobform.getYear());
					}
				}
				// nedostane
				else
					if(j.getStateId() < 40) {
						if( jobform.getId() > 0 ) {
							String str=js.getJob(jobform.getId()).getDeadline();
							Date oldDate = Str.parseDate(str);
							int p = str.indexOf('.');
							int d = Integer.valueOf(str.substring(0,p)).intValue();
							int p1= str.indexOf('.',p+1);
							int m = Integer.valueOf(str.substring(p+1,p1)).intValue();
							int y = Integer.valueOf(str.substring(p1+1)).intValue();
							cld = Calendar.getInstance();
							cld.set(Calendar.DAY_OF_MONTH, d);
							cld.set(Calendar.MONTH, m-1);
							cld.set(Calendar.YEAR, y);
							cld.set(Calendar.HOUR_OF_DAY, 23);
							cld.set(Calendar.MINUTE, 59);
							cld.set(Calendar.SECOND, 59);

							// zmeneno
							if( Str.parseDate(jobform.getDeadline()).getTime() != oldDate.getTime() ){
								isNew = true;
								cld.set(Calendar.DAY_OF_MONTH, jobform.getDay());
								cld.set(Calendar.MONTH, jobform.getMonth()-1);
								cld.set(Calendar.YEAR, jobform.getYear());
							}
						} else { // vytvoren
							isNew = true;
						}
					}

				// Copies matching form properties onto the job, so values read from j after this
				// point, such as id, price, deadline and state, reflect the form.
				BeanUtils.copyProperties(j,jobform);

				// price2 mirrors price; a non-empty price2 later makes the main history row carry
				// price, currency and condition 3.
				j.setPrice2(j.getPrice());

				if(cld != null) {
					// The ordering index is recomputed only when a deadline calendar was built;
					// otherwise the copied value stays.
					j.setIdx(ChangeOrder.calculateIndex(j.getStateId(), ChangeOrder.isOverDeadline(cld)));
				}

				action = jobform.getAction();
			} catch(InvocationTargetException e) {
				// Reports the exception thrown inside the bean copy rather than the reflection
				// wrapper, falling back to the wrapper when it has no target.
				Throwable t = e.getTargetException();
				if (null == t) {
					t = e;
				}

				throw new ServletException( "JobForm.populate", t );
			} catch(Throwable t) {
				// Any other failure while populating, such as a deadline string without two dots,
				// also aborts the request as a ServletException.
				t.printStackTrace();
				throw new ServletException( "JobForm.populate", t );
			}
		}

		int jid = j.getId();
		boolean insert = true;
		// Process the specified action
		HistoryState hs = new HistoryState();
		String url = jobform.getUrl().trim();
		if (url.length() == 0 ||
				url.indexOf("http://") == 0 ||
				url.indexOf("https://") == 0 ||
				url.indexOf("ftp://") == 0) { // nemusi to nic byt
		} else { // je v nem text, porad je proste (http://) automaticky pred
			url = "http://"+url;
		}
		hs.setJobURL(url);
		hs.setUploadDesc(jobform.getUploadDesc());
		hs.setComments(jobform.getComment());
		hs.setPriority(j.getPriority());

		// The session's actions map decides the starting state: "just_created" gives 1 to job and
		// history. Otherwise a jobmaster id gives the job 4 (the history gets 4 just below), and
		// anything else gives both 0.
		HashMap actions = (HashMap) request.getSession().getAttribute("actions");
		if(actions.containsKey("just_created")) {
			j.setStateId(1);
			hs.setStateId(1);
		}
		else {
			if( jobform.getJobmasterId() > 0) {
				j.setStateId(4);
			}
			else {
				j.setStateId(0);
				hs.setStateId(0);
			}
		}

		// With a jobmaster the job is recorded as created by that user and assigned to the logged
		// user; otherwise the creator is the logged user, or id 0 for helpdesk submissions.
		if(jobform.getJobmasterId() > 0) {
			hs.setStateId(4);
			User cu = new User();
			cu.setId(jobform.getJobmasterId());
			hs.setCreatedBy(cu);
			j.setCreatedBy(cu);
			hs.setAssignedTo(logged);
		} else {
			User u = new User();
			u.setId(createdBy);
			hs.setCreatedBy(u);
			j.setCreatedBy(u);
		}

		// When the job goes to a pool other than the user's active one, the user's active pool is
		// switched after saving.
		if(logged.getActiveJobpoolId() != jobform.getJobpoolid()) {
			anotherJp = true;
		}

		j.setJobpoolId(jobform.getJobpoolid());

		if(action.equals("Create")) {
			// Inserting the job assigns its id, which is read back into jid, and returns history
			// rows describing its dynamic fields.
			historyDynamicField = js.create(j);
			jid = j.getId();

			if(helpdesk) {
				// The helpdesk contact fields are set on the job only after the insert call;
				// authentication, user id and note are taken only when authentication is not
				// empty.
				j.setHelpdeskUserName(jobform.getHelpdeskUserName());
				j.setHelpdeskCompany(jobform.getHelpdeskCompany());
				j.setHelpdeskEmail(jobform.getHelpdeskEmail());
				j.setHelpdeskPhone(jobform.getHelpdeskPhone());
				j.setHelpdeskPrefLang(jobform.getHelpdeskPrefLang());
				if( !Utils.isEmpty(jobform.getHelpdeskAuthentication()) ) {
					j.setHelpdeskUserId(jobform.getHelpdeskUserId());
					j.setHelpdeskAuthentication(jobform.getHelpdeskAuthentication());
					j.setHelpdeskNote(jobform.getHelpdeskNote());
				}
				hs.setStateId(4);
				hs.setAssignedTo(logged);
			}
		}

		hs.setJobId(jid);

		// Attaches the uploaded file, if any, by setting upload path and description on hs before
		// it is stored.
		uploadFile(hs, jobform.getTheFile());

		hs.setComments(hs.getComments());

		// insert is never changed from true, so the main history row and the dynamic field rows
		// are always written.
		if (insert) {
			hs.setBundleId(commentBundleId);
			if(!Utils.isEmpty(j.getPrice2())) {
				hs.setPrice(j.getPrice2());
				hs.setCurrency(j.getCurrency());
				hs.setCondId(3);
			}
			hss.create(hs);
				// Each dynamic field history row gets the same bundle id as the main row before
				// being stored.
				if (historyDynamicField != null) {
				synchronized (historyDynamicField)
				{
				Iterator historyIterator = historyDynamicField.iterator();
				while(historyIterator.hasNext()) {
					Object item = historyIterator.next();
                	HistoryState field = (HistoryState)item;
					field.setBundleId(commentBundleId);
					hss.create(field);
                }
				}
			}
		}

		if(isNew) {
			// nova trizeni kvuli zmene deadlinu
			HistoryState hs2 = new HistoryState();
			// Records the deadline change as a separate state-60 row whose comment is the deadline
			// converted by Utils.SQL2Date, with priority -1.
			hs2.setStateId(60);
			hs2.setPriority(-1);
			hs2.setJobId(jid);
			User u = new User();
			if(jobform.getJobmasterId() > 0)
				u.setId(jobform.getJobmasterId());
			else
				u.setId(createdBy);
			hs2.setCreatedBy(u);
			String	deadl = j.getDeadline();
			hs2.setComments(Utils.SQL2Date(deadl, false));
			hs2.setBundleId(commentBundleId);
			hss.create(hs2);

			int assignedTo = -1;
			// A non-zero initial assignee adds an assignment row. Its state is 3 when the
			// "waitForAssign" action is present, otherwise 16. The main row was already stored, so
			// the new state on hs affects only the mail and notification built from it.
			if(jobform.getInitAssignedTo() != 0) {
				// automatic assign
				HistoryState hs3 = new HistoryState();
				User u2 = new User();
				u2.setId(jobform.getInitAssignedTo());

				// je moznost jen zadat
				if( actions.containsKey("waitForAssign") ) {
					hs3.setStateId(3);
					hs.setStateId(3);
					j.setStateId(3);
				}
				else
				{
					hs3.setStateId(16);
					hs.setStateId(16);
					j.setStateId(16);
				}

				j.setTakenBy(u2);
				hs3.setAssignedTo(u2);
				assignedTo = u2.getId();

				hs3.setJobId(jid);
				hs3.setCreatedBy(u);
				hs3.setComments("");
				hs3.setPriority(-1);
				hs3.setBundleId(commentBundleId);
				hss.create(hs3);
				// Stores the assignment on the job after takenBy and the new state were set on it.
				js.takeOrAssign(j);
			}

			// The deadline-change path passes the assignee id (-1 when none) and the form's
			// priority to the mailer; the path below uses the overload without assignee and with
			// -1 as priority.
			MailImpl.send(j, hs, logged, urgent, assignedTo, dynamicFieldBeans, usedDynamicField,historyDynamicField,jobform.getPriority());
            NotificationSender.send(j, hs, historyDynamicField);
		} else if (insert) { // in case something has changed
			MailImpl.send(j, hs, logged, urgent,dynamicFieldBeans, usedDynamicField, historyDynamicField,-1);
            NotificationSender.send(j, hs, historyDynamicField);
		}

		if(anotherJp) { // create job na jine pool
			// Reloads the user, stores the new active pool, and replaces the session user so later
			// requests see it; the form goes to the request as "jpf".
			User u = us.getUser(logged.getId());
			u.setActiveJobpoolId(j.getJobpoolId());
			us.update(u);
			session.setAttribute("user", u);
			request.setAttribute("jpf", jobform);
		}

		// Created date, editor and deadline are set only after all history writes, so they reach
		// only Marktime, the connectors and the workflow engine.
		SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy");
		j.setCreatedDate(format.format(new Date()));
		j.setEditedBy(logged);
		j.setDeadline(Utils.SQL2Date(j.getDeadline(), false));

		//connection with Marktime
		if(MarkTimeServiceCallImpl.marktimeInitialized && (jp.getMarktimeSyncState()==1)){
			MarktimeCallFactory.getInstance().execute(1,logged,"mttpadmin",((TaskpoolLowLevelDomain.getInstance().getCustomers()).getCustomer(logged.getCustomerId())).getCode(),jp,j);
		}

		//connection with connectors
		connectorManager.makeConnection(ConnectorType.UPDATE_TASK, jp, j);

		// Appends the job to the user's recent-task queue and persists that queue.
		logged.getLastTasksQueue().addLast(Integer.valueOf(j.getId()));
		TaskpoolLowLevelDomain.getInstance().getUsers().updateLastTasks(logged);

		// The engine runs last, with the same bundle id so its history joins this save.
		awe.setBundledId(commentBundleId);
		awe.setJob(j);
		awe.execute();

		request.getSession().removeAttribute("job");
		request.getSession().removeAttribute("soucet");
		request.getSession().removeAttribute("avaiblePriorities");
		// The 0 or 1 result is exposed to the winclose page as the "filter" request attribute.
		int d = getIdFilter(j.getId(), logged.getId());
		request.setAttribute("filter", d);
		request.getSession().removeAttribute("jp");
		return mapping.findForward("winclose");
	}

	private int getIdFilter(int id_pool, Integer userId){
		// Returns 1 as soon as one matching filter is found, otherwise 0.
		int filter_id = 0;
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// Selects the user filters whose metatag 213 equals the given user id.
		map.put(213, userId);
		Collection ufs = builder.getHelpdeskUserFilterCollection(map);
		Iterator iter = ufs.iterator();
		Collection<Integer> filters = new HashSet<Integer>();
		while (iter.hasNext()) {
			int id = ((Integer)iter.next()).intValue();
			HelpdeskUserFilter uf = builder.getHelpdeskUserFilter(id);
			// Keeps only user filters with metatags 215 and 216 both "1", collecting the filter id
			// from metatag 214; the HashSet drops duplicates.
			if(uf.getMetatag(215).equals("1") && uf.getMetatag(216).equals("1")){
				filters.add(uf.getMetatagAsInt(214));
			}
			uf.close();
		}

		iter = filters.iterator();
		while(iter.hasNext()){
			int id = ((Integer)iter.next()).intValue();
			HelpdeskFilter filter = builder.getHelpdeskFilter(id);

			try{
				// Wraps the filter's metatag 217 as property "poolId" and compares it with the
				// given id; equality decides the result.
				ObjectImpl obj = new ObjectImpl("filter");
				obj.setProperty("poolId", new ExpressionString(filter.getMetatag(217), false));
				obj.setProperty("id", new ExpressionInteger(filter.getComponentId()));
				filter.close();
				if(obj.getProperty("poolId").equals(new Integer(id_pool))){
					filter_id = 1;
					break;
				}
			}catch (NullPointerException e) {
				log.debug("" + id + (" " + (filter == null)));
			}
		}

		return filter_id;
	}

	/* Replaces diacritics with plain letters and other unsupported characters with '_' */
	public static String fileNameWithoutDiak(String fname)
	{
		// Output has exactly one character per input character, except the two characters that
		// become "ss". Example: "a b.txt" gives "a_b.txt".
		StringBuffer sb = new StringBuffer();

		for(int i=0; i<fname.length(); i++)
		{
			char c = fname.charAt(i);

			// ASCII letters, digits, '_' and '.' pass through unchanged; characters in neither
			// this set nor the tables below become '_'.
			if( ((c >= 'A') && (c <= 'Z')) ||
				((c >= 'a') && (c <= 'z')) ||
				((c >= '0') && (c <= '9')) ||
				c == '_' ||
				c == '.' )
			{
				sb.append(c);
			}
			else if( c == 'Á' ) { sb.append('A'); }
			else if( c == 'á' ) { sb.append('a'); }
			else if( c == 'Č' ) { sb.append('C'); }
			else if( c == 'č' ) { sb.append('c'); }
			else if( c == 'Ď' ) { sb.append('D'); }
			else if( c == 'ď' ) { sb.append('d'); }
			else if( c == 'É' ) { sb.append('E'); }
			else if( c == 'é' ) { sb.append('e'); }
			else if( c == 'Ě' ) { sb.append('E'); }
			else if( c == 'ě' ) { sb.append('e'); }
			else if( c == 'Í' ) { sb.append('I'); }
			else if( c == 'í' ) { sb.append('i'); }
			else if( c == 'Ň' ) { sb.append('N'); }
			else if( c == 'ň' ) { sb.append('n'); }
			else if( c == 'Ó' ) { sb.append('O'); }
			else if( c == 'ó' ) { sb.append('o'); }
			else if( c == 'Ř' ) { sb.append('R'); }
			else if( c == 'ř' ) { sb.append('r'); }
			else if( c == 'Š' ) { sb.append('S'); }
			else if( c == 'š' ) { sb.append('s'); }
			else if( c == 'Ť' ) { sb.append('T'); }
			else if( c == 'ť' ) { sb.append('t'); }
			else if( c == 'Ú' ) { sb.append('U'); }
			else if( c == 'ú' ) { sb.append('u'); }
			else if( c == 'Ů' ) { sb.append('U'); }
			else if( c == 'ů' ) { sb.append('u'); }
			else if( c == 'Ý' ) { sb.append('Y'); }
			else if( c == 'ý' ) { sb.append('y'); }
			else if( c == 'Ž' ) { sb.append('Z'); }
			else if( c == 'ž' ) { sb.append('z'); }
			else {

				// iso
				if( c == 'Ò' ) sb.append('N');
				else if( c == 'ò' ) sb.append('n');
				else if( c == 'è' ) sb.append('c');
				else if( c == 'È' ) sb.append('C');
				else if( c == 'ì' ) sb.append('e');
				else if( c == 'Ì' ) sb.append('E');
				else if( c == 'ï' ) sb.append('d');
				else if( c == 'Ï' ) sb.append('D');
				else if( c == '\u009e' ) sb.append('z');
				else if( c == '\u008e' ) sb.append('Z');
				else if( c == '\u009a' ) sb.append('s');
				else if( c == '\u008a' ) sb.append('S');
				else if( c == '\u009d' ) sb.append('t');
				else if( c == '\u008d' ) sb.append('T');
				else if( c == 'Ø' ) sb.append('R');
				else if( c == 'ø' ) sb.append('r');
				else if( c == 'Ù' ) sb.append('U');
				else if( c == 'ù' ) sb.append('u');
				else if( c == 'Ä' ) sb.append('A');
				else if( c == 'ä' ) sb.append('a');
				else if( c == 'Ë' ) sb.append('E');
				else if( c == 'Û' ) sb.append('e');
				else if( c == 'Ö' ) sb.append('O');
				else if( c == 'ö' ) sb.append('o');
				else if( c == 'Ü' ) sb.append('U');
				else if( c == 'ü' ) sb.append('u');
				else if( c == 'ß' ) { sb.append('s'); sb.append('s'); }
				else if( c == 'Ĺ' ) sb.append('L');
				else if( c == 'ĺ' ) sb.append('l');
				else if( c == 'Ľ' ) sb.append('L');
				else if( c == 'ľ' ) sb.append('l');
				else if( c == 'Ŕ' ) sb.append('R');
				else if( c == 'ŕ' ) sb.append('r');
				else if( c == 'Ô' ) sb.append('O');
				else if( c == 'ô' ) sb.append('o');

				else if( c == 'à' ) sb.append('r');
				else if( c == 'À' ) sb.append('R');
				else if( c == '¼' ) sb.append('L');
				else if( c == '¾' ) sb.append('l');
				else if( c == 'Å' ) sb.append('L');
				else if( c == 'å' ) sb.append('l');
				else if( c == 'ª' ) { sb.append('s'); sb.append('s'); }
				else
					sb.append('_');
			}
		}

		return sb.toString();
	}

	/**
	 * Builds a readable description from a file name: ASCII letters, digits and '.' are kept,
	 * accented letters in the first table are kept as they are, and characters from the second
	 * table are mapped to accented letters. Everything else, including space and '_', becomes '_'.
	 * Example: "a b.pdf" gives "a_b.pdf".
	 */
	public static String adaptFileName(String name)
	{
		StringBuffer sb = new StringBuffer();

		for(int i=0; i<name.length(); i++) {
			char c = name.charAt(i);

			if( ((c >= 'A') && (c <= 'Z')) ||
				((c >= 'a') && (c <= 'z')) ||
				((c >= '0') && (c <= '9')) ||
				c == '.' )
			{
				sb.append(c);
			}

			else if( c == 'Á' ) { sb.append('Á'); }
			else if( c == 'á' ) { sb.append('á'); }
			else if( c == 'Č' ) { sb.append('Č'); }
			else if( c == 'č' ) { sb.append('č'); }
			else if( c == 'Ď' ) { sb.append('Ď'); }
			else if( c == 'ď' ) { sb.append('ď'); }
			else if( c == 'É' ) { sb.append('É'); }
			else if( c == 'é' ) { sb.append('é'); }
			else if( c == 'Ě' ) { sb.append('Ě'); }
			else if( c == 'ě' ) { sb.append('ě'); }
			else if( c == 'Í' ) { sb.append('Í'); }
			else if( c == 'í' ) { sb.append('í'); }
			else if( c == 'Ň' ) { sb.append('Ň'); }
			else if( c == 'ň' ) { sb.append('ň'); }
			else if( c == 'Ó' ) { sb.append('Ó'); }
			else if( c == 'ó' ) { sb.append('ó'); }
			else if( c == 'Ř' ) { sb.append('Ř'); }
			else if( c == 'ř' ) { sb.append('ř'); }
			else if( c == 'Š' ) { sb.append('Š'); }
			else if( c == 'š' ) { sb.append('š'); }
			else if( c == 'Ť' ) { sb.append('Ť'); }
			else if( c == 'ť' ) { sb.append('ť'); }
			else if( c == 'Ú' ) { sb.append('Ú'); }
			else if( c == 'ú' ) { sb.append('ú'); }
			else if( c == 'Ů' ) { sb.append('Ů'); }
			else if( c == 'ů' ) { sb.append('ů'); }
			else if( c == 'Ý' ) { sb.append('Ý'); }
			else if( c == 'ý' ) { sb.append('ý'); }
			else if( c == 'Ž' ) { sb.append('Ž'); }
			else if( c == 'ž' ) { sb.append('ž'); }
			else {
				// iso
				if( c == 'Ò' ) sb.append('Ň');
				else if( c == 'ò' ) sb.append('ň');
				else if( c == 'è' ) sb.append('č');
				else if( c == 'È' ) sb.append('Č');
				else if( c == 'ì' ) sb.append('ě');
				else if( c == 'Ì' ) sb.append('Ě');
				else if( c == 'ï' ) sb.append('ď');
				else if( c == 'Ï' ) sb.append('Ď');
				else if( c == '\u009e' ) sb.append('ž');
				else if( c == '\u008e' ) sb.append('Ž');
				else if( c == '\u009a' ) sb.append('š');
				else if( c == '\u008a' ) sb.append('Š');
				else if( c == '\u009d' ) sb.append('ť');
				else if( c == '\u008d' ) sb.append('Ť');
				else if( c == 'Ø' ) sb.append('Ř');
				else if( c == 'ø' ) sb.append('ř');
				else if( c == 'Ù' ) sb.append('Ů');
				else if( c == 'ù' ) sb.append('ů');
				else if( c == 'Ä' ) sb.append('Ä');
				else if( c == 'ä' ) sb.append('ä');
				else if( c == 'Ë' ) sb.append('Ë');
				else if( c == 'Û' ) sb.append('Û');
				else if( c == 'Ö' ) sb.append('Ö');
				else if( c == 'ö' ) sb.append('ö');
				else if( c == 'Ü' ) sb.append('Ü');
				else if( c == 'ü' ) sb.append('ü');
				else if( c == 'ß' ) sb.append('ß');
				else if( c == 'Ĺ' ) sb.append('Ĺ');
				else if( c == 'ĺ' ) sb.append('ĺ');
				else if( c == 'Ľ' ) sb.append('Ľ');
				else if( c == 'ľ' ) sb.append('ľ');
				else if( c == 'Ŕ' ) sb.append('Ŕ');
				else if( c == 'ŕ' ) sb.append('ŕ');
				else if( c == 'Ô' ) sb.append('Ô');
				else if( c == 'ô' ) sb.append('ô');

				else if( c == 'à' ) sb.append('ŕ');
				else if( c == 'À' ) sb.append('Ŕ');
				else if( c == '¼' ) sb.append('Ľ');
				else if( c == '¾' ) sb.append('ľ');
				else if( c == 'Å' ) sb.append('Ĺ');
				else if( c == 'å' ) sb.append('ĺ');
				else if( c == 'ª' ) sb.append('ß');
				else
					sb.append('_');
			}
		}

		return sb.toString();
	}

	/**
	 * Nothing happens for a missing or empty file. Otherwise a directory named after the current
	 * millisecond is created under the configured path and the file is copied into it byte by
	 * byte. Example: "zpráva 1.pdf" at millisecond 12345 is stored as path "12345/zprava_1.pdf".
	 */
	public static HistoryState uploadFile(HistoryState hs, FormFile file) {
		if( file != null && file.getFileSize() > 0 ) { // zaalokovano
			String dir = TaskpoolProperties.getLogosPatch();
			String newName = String.valueOf(System.currentTimeMillis());
			File fd = new File(dir+newName);
			fd.mkdir();
			String fileName = toUTF8(file.getFileName());
			newName = newName + '/' + fileNameWithoutDiak(fileName);
			String fullPath = dir + newName;
			try {
				File f = new File(fullPath);
				BufferedInputStream is = new BufferedInputStream(file.getInputStream());
				BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( f ) );

				int c;
				while( (c = is.read()) != -1 )
					os.write(c);

				os.close();
				// The upload path is set only after a complete copy, so after an IOException hs is
				// returned without it.
				hs.setUploadPath(newName);

				// A description typed by the user is kept; only an empty one is replaced by the
				// adapted file name.
				if(Utils.isEmpty(hs.getUploadDesc())){
					hs.setUploadDesc(adaptFileName(fileName));
				}
			} catch( IOException e ) {
				Logger.getLogger(SaveJobStruct.class).error("Upload file", e);
			}
		}

		return hs;
	}


	/**
	 * Same storage scheme as uploadFile, but the content arrives as chunks from the stream cache,
	 * and a null stream or empty file name makes it a no-op.
	 */
	public static HistoryState uploadHdFile(HistoryState hs, String fileName, StreamCache stream) {
		if( !Utils.isEmpty(fileName) && stream != null) { // zaalokovano
			String dir = TaskpoolProperties.getLogosPatch();
			String newName = String.valueOf(System.currentTimeMillis());
			File fd = new File(dir+newName);
			fd.mkdir();
			fileName = toUTF8(fileName);
			newName = newName + '/' + fileNameWithoutDiak(fileName);
			String fullPath = dir + newName;
			try {
				File f = new File(fullPath);
				BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( f ) );

				// Writes each chunk in order until the cache reports no more.
				while( stream.hasMore() )
					os.write(stream.openNext());

				os.close();
				hs.setUploadPath(newName);

				if(Utils.isEmpty(hs.getUploadDesc())){
					hs.setUploadDesc(adaptFileName(fileName));
				}
			} catch( IOException e ) {
				Logger.getLogger(SaveJobStruct.class).error("Upload file", e);
			}
		}

		return hs;
	}

	/**
	 * Reinterprets each character as one ISO-8859-1 byte and decodes those bytes as UTF-8. A name
	 * whose characters are the separate UTF-8 bytes of one letter comes back as that letter. Null
	 * and empty strings are returned unchanged.
	 */
	public static String toUTF8(String isoString) {
		String utf8String = null;

		if (null != isoString && !isoString.equals("")) {
			try {
				byte[] stringBytesISO = isoString.getBytes("ISO-8859-1");
				utf8String = new String(stringBytesISO,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger(SaveJobStruct.class).error("UnsupportedException", e);
				// If either charset is unavailable, the input is returned as it was.
				utf8String = isoString;
			}
		} else {
			utf8String = isoString;
		}

		return (utf8String);
    }
}
