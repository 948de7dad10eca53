/*
 * Saves a helpdesk inquiry sent from a form as a Job and then triggers the follow-up work. `init`
 * must run first to bind the event and component builder. `perform` then loads the pool's
 * dynamic-field definitions, checks the required form fields and builds and stores the Job. It
 * records history states for the deadline, the comment with its attachment and the dynamic-field
 * changes under one bundle id, then sends mail and notifications and runs the auto workflow
 * engine. `perform` leaves `poolId`, `inquiryId` and `lang` in fields that `getParameters` returns
 * afterwards, while the static helpers fill `<#...>` placeholders in template text.
 */
package cz.zenvovan.helpdesk.handler;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskInquiryEvent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.helpdesk.servlet.HelpdeskView;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.highleveldomain.SaveJobStruct;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.awe.AutoWorkflowEngine;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;
import cz.zenvovan.marktime.MarkTimeServiceCallImpl;
import cz.zenvovan.marktime.MarktimeCallFactory;
import cz.zenvovan.util.Datum;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.TextTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Handler slouzici pro ulozeni zpravy. Ze zadanych parametru sestavi objekt typu
 * Job a necha ho metodou create ulozit. Nasledne po jeho ulozeni se zkontroluji
 * podminky a spusti se e-mailove oznameni.
 */
public class SaveHelpdeskInquiryHandler extends Handler {
	
	/**
	 * Bound by `init`; `perform` dereferences it, so `init` must be called first.
	 */
	protected SaveHelpdeskInquiryEvent event;
	protected String poolId;
	/**
	 * Set from the stored job's component id only after `create` succeeds; it stays null when
	 * `perform` returns "error" during validation.
	 */
	protected String inquiryId;
	protected String lang;
	/**
	 * Taken from the factory in `init` and used to open one `HelpdeskDynamicField` per used field
	 * id.
	 */
	private ComponentBuilder builder;
	
	/**
	 * The cast throws `ClassCastException` for any event that is not a `SaveHelpdeskInquiryEvent`.
	 */
	public void init(Event event) {
		this.event = (SaveHelpdeskInquiryEvent) event;
		builder = HelpdeskFactory.newInstance().getComponentBuilder();
	}
	
	/**
	 * Returns "error" when a required-field check fails, before anything is stored; otherwise it
	 * returns "ok" after the job, history, export, notifications and workflow have all run.
	 */
	public String perform() {
		HelpdeskPool pool = event.getPool();
		// One id is shared by every history state created below and is also handed to the workflow
		// engine, so all records from this inquiry are grouped together.
		String commentBundleId = Utils.generateUniqueID();
		
		lang = event.getParameter("lang");
		poolId = event.getParameter("poolId");
		AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();
		// The engine instance is cleared of old dynamic-field values before it is given the new
		// job at the end.
		awe.setOldDynamicFieldValues(null);
		
		// Uses pool metatag 52 as the job pool id; the same metatag is parsed again into `jpId`
		// below.
		List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance()
				.getDynamicFields().loadUsedDynamicField(
						pool.getMetatagAsInt(52));
		
		// Keyed by field id, so iteration runs in ascending id order and a repeated id keeps only
		// the last bean.
		TreeMap<Integer, UsedDynamicFieldBean> usedDynamicField = new TreeMap<Integer, UsedDynamicFieldBean>();
		for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans)
			usedDynamicField.put(udfb.getIdDynamicField(), udfb);
		
		Iterator usedDynamicFieldIterator = usedDynamicField.values().iterator();
		
		Map<String, DynamicFieldBean> dynamicFieldBeans = new HashMap<String, DynamicFieldBean>(); //TODO hladaji to podle jmena a jmeno muze byt stejne!!!
		while (usedDynamicFieldIterator.hasNext()) {
			UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldIterator.next();
			HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
			// Only initialized fields are added to the name map, but `close` is called for every
			// field opened.
			if (hdf.isInitialized()) {
				hdf.loadLabels();
				hdf.loadOptions();
				DynamicFieldBean dfb = hdf.getAsBean();
				dynamicFieldBeans.put(dfb.getName(), dfb);
			}
			hdf.close();
			
		}
		
		// Each of these checks fails only when the parameter is present and empty. For example, a
		// request without "name" passes, while name="" returns "error".
		if (pool.getMetatag(25).equals("on"))
			if ((event.getParameter("name") != null) && (event.getParameter("name").equals("")))
				return "error";
		
		if (pool.getMetatag(26).equals("on"))
			if ((event.getParameter("email") != null) && (event.getParameter("email").equals("")))
				return "error";
		
		if (pool.getMetatag(27).equals("on"))
			if ((event.getParameter("phone") != null) && (event.getParameter("phone").equals("")))
				return "error";
		
		if (pool.getMetatag(28).equals("on"))
			if ((event.getParameter("subject") != null) && (event.getParameter("subject").equals("")))
				return "error";
		
		if (pool.getMetatag(29).equals("on"))
			if ((event.getParameter("desc") != null) && (event.getParameter("desc").equals("")))
				return "error";
		
		// The attachment check is stricter than the others: a missing file name fails too, not
		// only an empty one.
		if (pool.getMetatag(30).equals("on"))
			if ((event.getFileName() == null) || (event.getFileName().equals("")))
				return "error";
		
		if (pool.getMetatag(81).equals("on"))
			if ((event.getParameter("company") != null) && (event.getParameter("company").equals("")))
				return "error";
		
		if (pool.getMetatag(119).equals("on"))
			if ((event.getParameter("priority") != null) && (event.getParameter("priority").equals("")))
				return "error";			
		
		// Throws `NumberFormatException` if metatag 52 is not an integer.
		int jpId = Integer.parseInt(pool.getMetatag(52));
		Map<Integer, String> values = new HashMap<Integer, String>();
		
		// Instantiating the bean according to received inquiry
		Job j = new Job();
		j.setJobpoolId(jpId);
		j.setName(event.getParameter("subject"));
		j.setDescription(event.getParameter("desc"));
		Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
		Jobpool jp = jps.getSmallJobpool(j.getJobpoolId(), true);
		// The state id is set to 1 only when either approval flag is real; otherwise the Job keeps
		// its default state.
		if (jp.isSmApproveReal() || jp.isCmApproveReal())
			j.setStateId(1);
		
		// The deadline starts from the current `Datum`, advanced by the pool's `getDays()` value.
		Datum date = new Datum();
		if (jp != null)
			date.increase(0, 0, jp.getDays());
		else
			date.increase(0, 0, 3); // TODO to je natvrdo. Je to ok?
		
		j.setDeadline(date.toString());
		// A User with id 0 serves as creator and editor of the job and as author of every history
		// state created here.
		User u = new User();
		u.setId(0);
		j.setCreatedBy(u);
		int priority = 0;
		// The priority comes from "hd_priority"; an empty or missing value leaves 0, and a
		// non-numeric value logs a warning and also leaves 0.
		String prio = event.getParameter("hd_priority");
		if (prio!=null && prio.length()>0)
			try{
				priority = Integer.parseInt(prio);
	    } catch (NumberFormatException e) {
	    	log.warn("priority conversion to number faield", e);
	    }
		j.setPriority(priority);
				
		Map valuesInForm = event.getDynamicFields();
		
		// Looks up each loaded field in the form under "dynamicFields.<name>". A type 3 field with
		// no value but an ".isChecked" or ".edit.isChecked" marker gets "neni"; any other missing
		// value falls back to the field default. The result is stored by field id.
		for (String name : dynamicFieldBeans.keySet()) {
			DynamicFieldBean dfb = dynamicFieldBeans.get(name);
			String value = (String) valuesInForm.get("dynamicFields." + name);
			boolean contains = valuesInForm.containsKey("dynamicFields." + name + ".isChecked") ||
								valuesInForm.containsKey("dynamicFields." + name + ".edit.isChecked");
			if (value == null && dfb.getType() == 3 && contains)
				value = "neni";
			else if (value == null)
				value = dfb.getDefaultValue();
			
			values.put(dfb.getId(), value);
		}
		
		j.setEditedBy(u);
		j.setDynamicFieldValues(values);
		j.setHelpdeskUserName(event.getParameter("name"));
		j.setHelpdeskCompany(event.getParameter("company"));
		j.setHelpdeskEmail(event.getParameter("email"));
		j.setHelpdeskPhone(event.getParameter("phone"));
		j.setHelpdeskPrefLang(lang);
		j.setHelpdeskUserId(event.getParameter("userIdExtern"));
		// Authentication and note are copied only when the session holds a "user_infos" object.
		HelpdeskUser userInfo = (HelpdeskUser) event.getSession().getAttribute("user_infos");
		if (userInfo!=null){
			j.setHelpdeskAuthentication(userInfo.getAuthentication());
			j.setHelpdeskNote(userInfo.getNote());
		}
		j.setHelpdeskPlace(event.getParameter("place"));
		
		// Storing the bean
		Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
		
		// `create` stores the job and returns the dynamic-field history states, which are saved
		// further down. `getId` and `getComponentId` are read only after this call.
		List<HistoryState> historyDynamicField = js.create(j);
		
		int jid = j.getId();
		inquiryId = String.valueOf(j.getComponentId());
		log.debug("##### Inquiry stored: " + inquiryId + " #####");
		// the visitor who sent the inquiry may see it (HelpdeskStored) and its attachments
		Set hdmap = (Set) event.getSession().getAttribute("hdmap");
		if (hdmap == null) {
			hdmap = new HashSet();
			event.getSession().setAttribute("hdmap", hdmap);
		}
		hdmap.add(jpId + "_" + jid);
		
		// Storing of states and comments
		HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
		
		// State 60 records the deadline text as its comment.
		HistoryState deadlineState = new HistoryState();
		deadlineState.setStateId(60);
		deadlineState.setJobId(jid);
		deadlineState.setCreatedBy(u);
		String deadl = j.getDeadline();
		// A deadline longer than ten characters is converted by `SQL2Date` and written back to the
		// job, so the mails and placeholders below see the converted form.
		if (deadl.length() > 10) {
			deadl = Utils.SQL2Date(deadl, false);
			j.setDeadline(deadl);
		}
		deadlineState.setComments(deadl);
		deadlineState.setBundleId(commentBundleId);
		hss.create(deadlineState);
		
		HistoryState hs = new HistoryState();
		
		// Storing of HD custom fields
		StringBuffer sb = new StringBuffer();
		
		// Custom form entries become the comment body, one "name=value" line each.
		for (Object o : event.getCustomMap().keySet()) {
			String name = (String) o;
			String value = (String) event.getCustomMap().get(name); 
			sb.append(name).append('=').append(value).append('\n');
		}
		hs.setComments(sb.toString());
		
		hs.setJobURL(event.getParameter("url"));
		hs.setStateId(0);
		hs.setJobId(jid);
		hs.setCreatedBy(u);
		hs.setPriority(priority);
		
		String fileDesc = event.getParameter("fileDesc");
		if (!Utils.isEmpty(fileDesc))
			hs.setUploadDesc(fileDesc);
		
		// The uploaded file is attached to `hs` before `hss.create`, so it is stored together with
		// this comment state.
		SaveJobStruct.uploadHdFile(hs, event.getFileName(), event.getStream());
		hs.setBundleId(commentBundleId);
		hss.create(hs);
		
		// Storing of Dynamic Field HistoryStates
		Iterator historyIterator = historyDynamicField.iterator();
		// Each state returned by `create` is stored only now, after it is stamped with the shared
		// bundle id.
		while (historyIterator.hasNext()) {
			Object historyItem = historyIterator.next();
			HistoryState historyState = (HistoryState) historyItem;
			historyState.setBundleId(commentBundleId);
			hss.create(historyState);
		}
		
		// Export job to MT
		if (MarkTimeServiceCallImpl.marktimeInitialized && jp.getMarktimeSyncState() == 1) {
			MarktimeCallFactory.getInstance().execute(
					1,
					u, 
					"mttpadmin",
					TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(jp.getCustomerId()).getCode(),
					jp,
					j);
		}
		
		// Notifications
		MailImpl.send(j, hs, u, false, -1, dynamicFieldBeans,
				usedDynamicField, historyDynamicField, Integer.valueOf(36), priority);
		// Both senders get the main comment state `hs` and the dynamic-field history list built
		// above.
		NotificationSender.send(j, hs, historyDynamicField);
		
		// The workflow engine runs last, after the job and all its states are stored, and uses the
		// same bundle id.
		awe.setBundledId(commentBundleId);
		awe.setJob(j);
		awe.execute();
		
		return "ok";
	}
	
	/**
	 * Replaces all HD-specified keywords with actual values.
	 * 
	 * @param text
	 *            Text to replace in.
	 * @param j
	 *            Job entity with the required data.
	 * @param pool
	 *            Pool the attended rule belongs to.
	 * 
	 * @return Replaced string.
	 */
	static public String replacePlaceholders(String text, Job j, HelpdeskPool pool, String lang, 
			int langId, Map dynamicFieldsMap, Map usedDynamicFielsMap,
			Map valuesDynamicFiedlsMap) {
		
		// This bundle, chosen by `lang`, supplies the checkbox on/off labels for dynamic-field
		// placeholders.
		ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
		
		// Tokens are compared one at a time with "<", "#", ">", "\"", "body", "/", "if" and
		// "endif", so each of these must come out of the tokenizer as a separate token.
		TextTokenizer t = new TextTokenizer(text, true);
		LazyStringBuffer field = null;
		LazyStringBuffer first = new LazyStringBuffer();
		LazyStringBuffer sb = new LazyStringBuffer().append(first);
		
		// 0 - okolo
		// 1 - po znacce <
		// 2 - po znacce #, ceka na ukonceni
		// 3 - po znaku <body, ceka na >
		// 4 - po znaku </, ceka na 'body'
		// 5 - po znaku 'body', ceka na >
		// 6 - po znaku if, ceka na "
		// 7 - po znaku "skip", ceka na endif, muzu zrusit podminku
		// 8 - po znaku endif ceka na >
		// 9 - po znaku " ceka na dalsi "
		int state = 0;
		
		// Example: "<#hd_name>" goes "<" to state 1, "#" to state 2, "hd_name" into `field`, and
		// ">" in state 2 writes the escaped user name in place of the tag.
		while (t.hasNext()) {
			String token = t.next().toString();
			
			if (token.equals("<") && state == 0) {
				state = 1;
				LazyStringBuffer prefix = new LazyStringBuffer();
				sb.append(prefix);
				continue;
			}
			if (token.equals("#") && state == 1) {
				state = 2;
				// A fresh buffer is started at each "<#", so a placeholder name never carries text
				// over from the previous one.
				field = new LazyStringBuffer();
				continue;
			}
			
			//zrusime '<' a nastavime stav 3 - pokud neni a nasledovala znacka body
			//je potreba rozpoznat body ale nevyskocit ze stavu 1
			if (token.equals("body") && state == 1) {
				// A "<body ...>" tag passes through unchanged, via state 3, until its closing ">".
				state = 3;
				sb.append("<").append(token);
				continue;
			}
			
			if (token.equals("/") && state == 1) {
				state = 4;
				sb.append("<").append(token);
				continue;
			}
			
			// "<#if" moves to condition parsing, and later tokens up to a quote or ">" are
			// collected into `field`.
			if (token.equals("if") && state == 2) {
				state = 6;
				continue;
			}
			
			if (token.equals("endif") && state == 7) {
				state = 8;
				continue;
			}
			
			if (token.equals(">") && state == 8) {
				state = 0;
				continue;
			}
			
			// A "<" followed by any token not handled above is written back with that token, so
			// ordinary HTML tags pass through untouched.
			if (state == 1) {
				state = 0;
				sb.append("<").append(token);
				continue;
			}
			
			if (token.equals("body") && state == 4) {
				state = 5;
				sb.append(token);
				continue;
			}
			
			// "</" followed by anything but "body" writes the token and returns to plain text.
			if (state == 4) {
				state = 0;
				sb.append(token);
				continue;
			}
			
			if (token.equals(">") && state == 3) {
				sb.append(token);
				state = 0;
				continue;
			}
			
			if (token.equals(">") && state == 5) {
				state = 0;
				sb.append(token);
				continue;
			}
			
			if (token.equals("\"") && state == 6) {
				state = 9;
				log.debug("start of expression");
				continue;
			}
			
			// At the closing quote, the following token (the tag's ">") is consumed and dropped.
			// Only "stateId <op> <integer>" is evaluated; any other expression leaves `skip`
			// false. Example: with state id 2, "stateId < 3" keeps the block, while "!stateId < 3"
			// sets state 7 and drops every token up to "endif".
			if (token.equals("\"") && state == 9) {
				log.debug("end of expression");
				
				if (t.hasNext())
					t.next();
				
				state = 0;
				String place = field.toString().trim();
				boolean negative = false;
				
				if (place.startsWith("!")) {
					negative = true;
					place = place.substring(1);
				} else {
					negative = false;
				}
				
				boolean skip = false;
				if (place.startsWith("stateId")) {
					StringTokenizer st = new StringTokenizer(place, " ");
					String name = null;
					String condition = null;
					String value = null;
					int val = -1;
					
					if (st.hasMoreTokens())
						name = st.nextToken();
					
					if (st.hasMoreTokens())
						condition = st.nextToken();
					
					if (st.hasMoreTokens()) {
						value = st.nextToken();
						try {
							val = Integer.parseInt(value);
						} catch (Exception e) {
							log.error("Cannot parse " + value + " to number");
							value = null;
						}
					}
					
					// The state id is not compared when the value is not an integer or `j` is
					// null, and an operator outside ==, =, !=, <, <=, > and >= does not change
					// `skip` either.
					if ("stateId".equals(name) && value != null && j != null) {
						if ("==".equals(condition) || "=".equals(condition)) {
							if (j.getStateId() == val)
								skip = false;
							else
								skip = true;
						} else if ("!=".equals(condition)) {
							if (j.getStateId() != val)
								skip = false;
							else
								skip = true;
						} else if ("<".equals(condition)) {
							if (j.getStateId() < val)
								skip = false;
							else
								skip = true;
						} else if ("<=".equals(condition)) {
							if (j.getStateId() <= val)
								skip = false;
							else
								skip = true;
						} else if (">".equals(condition)) {
							if (j.getStateId() > val)
								skip = false;
							else
								skip = true;
						} else if (">=".equals(condition)) {
							if (j.getStateId() >= val)
								skip = false;
							else
								skip = true;
						}
					}
					
					log.error(name + " " + condition + " " + value);
					log.error("stateId: " + j.getStateId() + " => " + skip);
				}
				
				if (negative)
					skip = !skip;
				
				if (skip) {
					state = 7;
				}
				continue;
			}
			
			// An unquoted "<#if ...>" never evaluates its expression. Without "!" the block is
			// kept, and with "!" it is always skipped until "endif".
			if (token.equals(">") && state == 6) {
				state = 0;
				String place = field.toString().trim();
				
				boolean negative = false;
				
				if (place.startsWith("!")) {
					negative = true;
					place = place.substring(1);
				} else {
					negative = false;
				}
				
				boolean skip = false;
				
				if (negative)
					skip = !skip;
				
				if (skip) {
					state = 7;
				}
				continue;
			}
			
			// Recognised names are replaced with job data, and text values are escaped with
			// `escapeHtml`. An unrecognised name produces no output, because the branch ends at
			// the final `continue` below.
			if (token.equals(">") && state == 2) {
				state = 0;
				String place = field.toString();
				if (place.equals("hd_subject")) {
					sb.append(HelpdeskView.escapeHtml(j.getName()));
					continue;
				}
				
				if (place.equals("hd_name")) {
					sb.append(HelpdeskView.escapeHtml(j.getHelpdeskUserName()));
					continue;
				}
				
				if (place.equals("hd_e_mail")) {
					sb.append(HelpdeskView.escapeHtml(j.getHelpdeskEmail()));
					continue;
				}

				if (place.equals("hd_phone")) {
					sb.append(HelpdeskView.escapeHtml(j.getHelpdeskPhone()));
					continue;
				}
				
				if (place.equals("hd_company")) {
					sb.append(HelpdeskView.escapeHtml(j.getHelpdeskCompany()));
					continue;
				}
				
				if (place.equals("hd_taskid")) {
					sb.append(String.valueOf(j.getJobSeqId()));
					continue;
				}
				
				if (place.equals("hd_deadline")) {
					sb.append(j.getDeadline());
					continue;
				}
				
				if (place.equals("hd_description")) {
					sb.append(HelpdeskView.escapeHtml(j.getDescription()));
					continue;
				}
				
				// This writes a fresh `Datum`, not the job's stored creation date.
				if (place.equals("hd_created")) {
					System.out.println("===== hd_created: "+ j + " " + j.getCreatedDate());
					sb.append(new Datum().toString());
					continue;
				}
				
				// Labels come from a per-language pool list (102 for cs or cz, 103 for en, 104 for
				// anything else). The fallback list is the "not specified" text followed by "1" to
				// "5". The priority indexes this list directly: 0 gives the not-specified label
				// and 3 gives "3". A priority past the list's end throws
				// `IndexOutOfBoundsException`.
				if (place.equals("hd_priority")) {
					int priority = j.getPriority();
					List labels;
					if (lang.equals("cs") || lang.equals("cz")) {
						labels = pool.getMetatagAsList(102);
						if (labels == null) {
							ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("cs","CZ"));
							labels = new ArrayList();
							labels.add(rb_cz.getString("job.priority.not_specified"));
							labels.add("1");
							labels.add("2");
							labels.add("3");
							labels.add("4");
							labels.add("5");
						}
					} else if (lang.equals("en")) {
						labels = pool.getMetatagAsList(103);
						if (labels == null) {
							ResourceBundle rb_en = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("en","GB"));
							labels = new ArrayList();
							labels.add(rb_en.getString("job.priority.not_specified"));
							labels.add("1");
							labels.add("2");
							labels.add("3");
							labels.add("4");
							labels.add("5");
						}
					} else { // DE priority
						labels = pool.getMetatagAsList(104);
						if (labels == null) {
							ResourceBundle rb_ge = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("de","DE"));
							labels = new ArrayList();
							labels.add(rb_ge.getString("job.priority.not_specified"));
							labels.add("1");
							labels.add("2");
							labels.add("3");
							labels.add("4");
							labels.add("5");
						}
					}
					

					sb.append(labels.get(priority).toString());
					continue;
				}
				
				
				// Takes the field name after "dynamicFields." and before any second dot. For
				// example, "dynamicFields.color.edit" yields "color".
				if (place.startsWith("dynamicFields.")) {
								int dotIndex = place.indexOf(".");
								int dot2Index = place.indexOf(".", dotIndex + 1);
								String dynamicFieldName = null;
								int fType = 0;
								if (dot2Index < 0) {
									dynamicFieldName = place.substring(dotIndex + 1);
								} else {
									dynamicFieldName = place.substring(dotIndex + 1, dot2Index);
									String sType = place.substring(dot2Index + 1);
									if (sType != null && sType.startsWith("edit")) fType = 1;
									else fType = 2;
								}
								
								DynamicFieldBean dfb =  (DynamicFieldBean) dynamicFieldsMap.get(dynamicFieldName);
								if (dfb != null) {
									UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFielsMap.get(new Integer(dfb.getId()));
									
									// Output is written only when the used field's visibility map
									// holds true under key 2.
									Boolean isVisible = (Boolean) udfb.getVisible().get(new Integer(2));
									
									if (isVisible) {
											String value = (String) valuesDynamicFiedlsMap.get(new Integer(dfb.getId()));
											String showValue = null;
											
											// For these types, the raw stored value is shown as
											// is.
											if (dfb.getType() == 5 || dfb.getType() == 4 || 
												dfb.getType() == 10 || dfb.getType() == 12 ||
												dfb.getType() == 9  || dfb.getType() == 11) {
												showValue = value;
										    }
											
											if (dfb.getType() == 3) {
											   if (value.equals("on"))
												   showValue = res.getString("dynamicField.checkbox.on");
											   else
												   showValue = res.getString("dynamicField.checkbox.off"); 
										    }
											
											// List-type fields show the label, in `langId`, of the
											// option whose identifier equals the stored value.
											// "neni" or an empty value shows nothing.
											if (dfb.getType() == 1 || dfb.getType() == 2) {
												if (value.equals("neni") || value.equals(""))
											           showValue = "";	
												else {
												    Set options =  dfb.getOptions();
											         // The set's monitor is held while iterating, so code
											         // that also synchronizes on it cannot change it in
											         // the middle of the loop.
											         synchronized (options) {
											        	Iterator optionIterator = options.iterator();
											            while (optionIterator.hasNext()) {
											            	OptionDynamicFieldBean o = (OptionDynamicFieldBean) optionIterator.next();
											            	if (value.equals(o.getOptionIdent())) showValue = o.getLabel(langId).getValue();
											        	}
											         }
												}
										    }
											
											sb.append(showValue);
										}
								}
							}
				
				continue;
			}
			
			// Inside a placeholder name or condition, tokens build up in `field`; in states 7 and
			// 8 they are dropped; all other tokens are copied to the output.
			if (state == 2 || state == 6 || state == 9) {
				field.append(token);
				continue;
			}
			if (state == 7 || state == 8) continue;
			sb.append(token);
		}
		return sb.toString();
	}

	/**
	 * Replaces <code>&lt;&#035;hd_link&gt;</code> placeholder with the link to inquiry page.
	 * 
	 * @param mailText
	 *            Text to replace in.
	 * @param link
	 *            Link to replace with.
	 * @return Replaced string.
	 */
	static public String replaceLink(String mailText, String link) {
		// Replaces every occurrence, not just the first: 10 is the length of "<#hd_link>". The
		// recursion scans only the text after each match, so the inserted link is never scanned
		// again. Example: "a<#hd_link>b<#hd_link>" with link "L" gives "aLbL".
		int i = mailText.indexOf("<#hd_link>");
		if (i != -1)
			mailText = mailText.substring(0, i) + link + replaceLink(mailText.substring(i + 10), link);
		return mailText;
	}
	
	/**
	 * Returns the values left by the last `perform`. "iid" is null when that call returned "error"
	 * before storing.
	 */
	public Map getParameters() {
		Map map = new HashMap();
		map.put("id", poolId);
		map.put("iid", inquiryId);
		map.put("lang", lang);
		return map;
	}

}
