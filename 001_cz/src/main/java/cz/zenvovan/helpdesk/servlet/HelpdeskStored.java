/*
 * Renders a stored helpdesk inquiry as an HTML page for a visitor who sent or was shown it.
 * process reads the pool id and inquiry component id from the request. It checks the session set
 * for the jobpool and job key and collects the visible dynamic field definitions. It then takes
 * the language-specific template from a pool metatag, inserts the inquiry link and hands the
 * template to replacePlaceholders. replacePlaceholders tokenizes the template, fills <#name>
 * placeholders, evaluates <#if> blocks and wraps the content in a multipart form that posts to the
 * Helpdesk servlet. Per-request values live in instance fields, and process is synchronized, so
 * requests on the shared servlet instance run one at a time.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskInquiryHandler;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.DynamicString;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.ResourceString;
import cz.zenvovan.util.TextTokenizer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/** 
 * The servlet is intended for display of user stored templates of
 * comments of helpdesk.
 **/
public class HelpdeskStored extends HttpServlet 
{
	/**
	 * Language code of the current request, with "cz" already turned into "cs".
	 * replacePlaceholders reads it for resource bundles, hidden inputs, links and metatag choice.
	 */
	protected String lang;

	/**
	 * Job of the current request, set by process. replacePlaceholders receives it as a parameter
	 * that shadows this field.
	 */
	protected Job j;

	/**
	 * When uploadDesc is non-null, it becomes the link text of history-state attachments in
	 * replacePlaceholders.
	 */
	protected String uploadDesc, uploadPath;

	/**
	 * Translator built for each request from the session and lang. Type 2 rendering uses it for
	 * operator, customer and state labels.
	 */
	protected ResourceString rs;

	/**
	 * Obtained once in the constructor from HelpdeskFactory and shared by all requests to load
	 * pools and dynamic field components.
	 */
	private ComponentBuilder builder;

	private Logger log = Logger.getLogger(HelpdeskStored.class);

	/**
	 * Mutable copy of the request parameters for HelpdeskView.getUserInfo, since the servlet API
	 * returns the parameter map unmodifiable.
	 */
	private Map<String,String[]> requestMap;
	
	public HelpdeskStored() 
	{
		builder = HelpdeskFactory.newInstance()
				.getComponentBuilder();
	}

	/**
	 * GET and POST requests are handled identically by process.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
	{
		process(request, response);
	} // doGet

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
	{
		process(request, response);
	} // doPost

	/**
	 * Expects integer parameters id (helpdesk pool) and iid (inquiry component) plus lang. Any
	 * exception ends in the catch block, which only logs it.
	 */
	protected synchronized void process(HttpServletRequest request, HttpServletResponse response) 
	{
		try {
			int id = Integer.parseInt(request.getParameter("id"));
			int iid = Integer.parseInt(request.getParameter("iid"));
			HelpdeskPool pool = builder.getHelpdeskPool(id);
			// The job is found by its component id. Its dynamic field values are keyed by Integer
			// field id, as read later in replacePlaceholders.
			j = TaskpoolLowLevelDomain.getInstance().getJobs().getJobByComponentId(iid);
			Map values = j.getDynamicFieldValues();
			requestMap = new HashMap<String,String[]>(request.getParameterMap());

			// Resolved user details feed the user_authenticated condition of <#if> blocks.
			HelpdeskUser userInfo = HelpdeskView.getUserInfo(request,
					requestMap, pool.getComponentId());

			// Metatag 52 of the pool holds the jobpool id. The same value selects the used dynamic
			// fields below.
			int jpId = pool.getMetatagAsInt(52);
			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			Jobpool jp = jps.getJobpool(jpId, false, 0, null);

			// hdmap is a session set of "jobpoolId_jobId" keys. For example, jobpool 7 and job 42
			// give "7_42". The page is served only when that key is already present.
			Set hdmap = (Set) request.getSession().getAttribute("hdmap");
			if (hdmap == null) 
			{
				hdmap = new HashSet();
				request.getSession().setAttribute("hdmap", hdmap);
			}
			String key = jp.getId() + "_" + j.getId();
			// only an inquiry that this visitor sent or was shown
			if (!hdmap.contains(key)) {
				// With no matching key, the pool is closed and nothing is written to the response.
				pool.close();
				return;
			}
			hdmap.add(key);

			List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain
					.getInstance().getDynamicFields().loadUsedDynamicField(
							pool.getMetatagAsInt(52));
			// The TreeMap orders fields by dynamic field id. A later bean with the same id
			// replaces an earlier one, and only beans whose visibility flag at index 2 is true are
			// kept.
			TreeMap<Integer, UsedDynamicFieldBean> usedDynamicField = new TreeMap<Integer, UsedDynamicFieldBean>();
			for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) 
			{
				Boolean isVisible = (Boolean) udfb.getVisible().get(2);
				if (isVisible)
					usedDynamicField.put(udfb.getIdDynamicField(), udfb);
			}
			Iterator usedDynamicFieldIterator = usedDynamicField.values()
					.iterator();
			Map dynamicFieldBeans = new HashMap();
			while (usedDynamicFieldIterator.hasNext()) 
			{
				UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldIterator
						.next();
				HelpdeskDynamicField hdf = builder
						.getHelpdeskDynamicField(udfb.getIdDynamicField());
				// Only initialized fields get their labels and options loaded. They are stored
				// under their name, which dynamicFields.<name> placeholders look up. Every field
				// component is closed either way.
				if (hdf.isInitialized()) 
				{
					hdf.loadLabels();
					hdf.loadOptions();
					DynamicFieldBean dfb = hdf.getAsBean();
					dynamicFieldBeans.put(dfb.getName(), dfb);
				}
				hdf.close();
			}

			// The code "cz" is mapped to "cs" before escaping, so the later "cz" comparisons never
			// match a value set here.
			lang = request.getParameter("lang");
			if (lang.equals("cz"))
				lang = "cs";
			lang = HelpdeskView.escapeHtml(lang);

			rs = new ResourceString(request.getSession(), lang);
			int codeId = 0;
			// The template is stored per language: metatag 10 for cs, 21 for de and 22 for en. Any
			// other language reads metatag 0.
			if (lang.equals("cs") || lang.equals("cz"))
				codeId = 10;
			if (lang.equals("de"))
				codeId = 21;
			if (lang.equals("en"))
				codeId = 22;
			String code = pool.getMetatag(codeId);
			// The initial 1 is always overwritten by langs.findId. The result selects option
			// labels of list dynamic fields.
			int langId = 1;
			{
				Langs langs = TaskpoolLowLevelDomain.getInstance().getLangs();
				langId = langs.findId(lang);
			}
			// The jobpool's customer supplies the base URL. When that URL is null or blank, the
			// url.login entry of the taskpool resource bundle is used instead.
			int customerId = TaskpoolLowLevelDomain.getInstance().getJobpools()
					.getSmallJobpool(jpId).getCustomerId();
			Customer customer = TaskpoolLowLevelDomain.getInstance().getCustomers()
					.getCustomer(customerId);

			String linkPrefix = customer.getUrl() != null
					&& customer.getUrl().trim().length() != 0 ? customer.getUrl()
					.trim() : TaskpoolProperties.getResourceBundle().getString(
					"url.login");
			linkPrefix += "/servlet/HelpdeskView?lang=" + lang;

			// By default the link opens HelpdeskView with the encoded job component id. A
			// non-empty metatag 69 replaces it.
			String link = linkPrefix + "&id=" + LinkEncoder.encodeId(j.getComponentId());
			String link2 = pool.getMetatag(69);
			if (!link2.equals("")) {
				link = link2;
				// the configured link may contain <#id> and <#lang> placeholders
				int i = link.indexOf("<#id>");
				// Only the first occurrence of each placeholder is replaced. The numbers 5 and 7
				// are the lengths of "<#id>" and "<#lang>", so "a<#id>b" becomes "a", then the
				// encoded id, then "b".
				if (i != -1)
					link = link.substring(0, i)
							+ LinkEncoder.encodeId(j.getComponentId())
							+ link.substring(i + 5);
				i = link.indexOf("<#lang>");
				if (i != -1)
					link = link.substring(0, i) + lang + link.substring(i + 7);
			}
			// The href keeps the raw link, while the visible text escapes & as &amp;. replaceLink
			// puts this anchor into the template before the other placeholders are filled.
			link = "<a href=\"" + link + "\">" + new DynamicString(link).replace("&", "&amp;") + "</a>";
			code = SaveHelpdeskInquiryHandler.replaceLink(code, link);
			code = replacePlaceholders(code, id, jp, j, pool, 1, langId,
					dynamicFieldBeans, values, userInfo); // 1 - first display

			// The rendered template is written as UTF-8 HTML between fixed head and body tags.
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter pw = response.getWriter();
			pw.println("<html><head><title>Helpdesk Extranet</title></head><body>");
			pw.println(code);
			pw.println("</form></body></html>");
			pool.close();
		} catch (Exception e) 
		{
			log.error("Helpdesk stored process faield", e);
		}

	} //process

	/**
	 * Delegates with no history state and type 1. subType still chooses the text area size
	 * metatags and where a fallback form start goes.
	 */
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j, HelpdeskPool pool, int subType, int langId,
			Map dynamicFieldsMap, Map valuesDynamicFiedlsMap, HelpdeskUser userInfo)
	{
		return replacePlaceholders(code, id, jp, j, null, 1, pool, subType, langId, dynamicFieldsMap,
				valuesDynamicFiedlsMap, userInfo);
	}

	/**
	 * Replacing place holders in template with values
	 *
	 * @param subType
	 *            1 - first display of message, 2 - display of another history
	 *            state
	 */
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j,
			HistoryState hs, int type, HelpdeskPool pool, int subType, int langId,
			Map dynamicFieldsMap, Map valuesDynamicFiedlsMap, HelpdeskUser userInfo) 
	{
	    // Bundle for the request language, used only for the checkbox on and off labels of dynamic
	    // fields.
	    ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
	    int textWidth = 30;
	    int textHeight = 6;
	    // Text area sizes come from metatags 58 and 59 for subType 1 and from 60 and 61 otherwise.
	    // For example, subType 2 gives delta 2. When parsing fails, sizes parsed before the
	    // failure stay, and the rest keep 30 by 6.
	    int textSizeDelta = subType == 1 ? 0 : 2;
	    try
	    {
	        textWidth = Integer.parseInt(pool.getMetatag(58 + textSizeDelta));
	        textHeight = Integer.parseInt(pool.getMetatag(59 + textSizeDelta));
	    } catch (Exception e)
	    { // keep the default sizes
	    }

		// The state machine below compares whole tokens such as "<", "#", "/", "body", "if",
		// "endif" and ">". It relies on the tokenizer returning these as separate tokens.
		TextTokenizer t = new TextTokenizer(code, true);
		LazyStringBuffer field = null;
		LazyStringBuffer prefix = null;
		// placed before everything else, receives the form start when needed
		LazyStringBuffer first = new LazyStringBuffer();
		// sb holds first at its very start, so text added to first after the loop, for subType 2,
		// comes out ahead of all rendered content.
		LazyStringBuffer sb = new LazyStringBuffer().append(first);
		// form1 records that a form was opened after <body ...>. form2 records that </form> was
		// placed before </body>.
		boolean form1 = false, form2 = false;
		int state = 0;
		// State 0 - common text
		// 1 - after <
		// 2 - inside <# and >
		//
		// 3 - inside <body
		// 4 - after </
		// 5 - inside </body
		//
		// 6 - inside #if
		// 7 - skipping to endif
		// 8 - endif suspect
		while (t.hasNext()) 
		{
			String token = t.next().toString();

			// Each "<" in plain text adds its own empty buffer to the output. The buffer stays
			// empty unless the tag proves to be </body>, which fills it with </form>.
			if (token.equals("<") && state == 0) 
			{
				state = 1;
				prefix = new LazyStringBuffer();
				sb.append(prefix);
			} else if (token.equals("#") && state == 1) 
			{
				state = 2;
				field = new LazyStringBuffer();
			} else if (token.equals("body") && state == 1) 
			{
				state = 3;
				sb.append("<").append(token);
			} else if (token.equals("/") && state == 1) 
			{
				state = 4;
				sb.append("<").append(token);
			} else if (token.equals("if") && state == 2) 
			{
				state = 6;
			} else if (token.equals("endif") && state == 7) 
			{
				state = 8;
			} else if (token.equals(">") && state == 8) 
			{
				state = 0;
			} else if (state == 1) 
			{
				state = 0;
				sb.append("<").append(token);
			} else if (token.equals("body") && state == 4) 
			{
				state = 5;
				sb.append(token);
			} else if (state == 4) 
			{
				state = 0;
				sb.append(token);
			} else if (token.equals(">") && state == 3) 
			{
				sb.append(token);
				state = 0;
				sb.append("<form enctype=\"multipart/form-data\" ");
				sb.append("name=\"form1\" ");
				sb.append("action=\"../servlet/Helpdesk\" ");
				sb.append("method=\"post\">");
				sb.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskComment\">");
				sb.append("<input type=\"hidden\" name=\"jpid\" value=\""
						+ jp.getId() + "\">");
				sb.append("<input type=\"hidden\" name=\"jid\" value=\""
						+ j.getId() + "\">");
				sb.append("<input type=\"hidden\" name=\"id\" value=\"" + id
						+ "\">");
				sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + lang
						+ "\">");
				form1 = true;
			} else if (token.equals(">") && state == 5) 
			{
				state = 0;
				sb.append(token);
				prefix.append("</form>");
				form2 = true;
			} else if (token.equals(">") && state == 6) 
			{
				state = 0;

				String place = field.toString().trim();
				boolean negative = false;
				// strip quotes if any were used
				place = place.replace('"', ' ');
				place = place.trim();
				if (place.startsWith("!")) 
				{
					negative = true;
					place = place.substring(1);
				} else 
				{
					negative = false;
				}

				boolean skip = false;
				if ("user_authenticated".equals(place)) 
				{
					if (userInfo != null && !Utils.isEmpty(userInfo.getUsername())) 
					{
						skip = false;
					} else 
					{
						// user is not authenticated - skip the part
						skip = true;
					}
				}

				if (negative)
					skip = !skip;

				// A skipped block drops tokens in state 7 until "endif" and then ">". When the
				// block is shown, its closing <#endif> is read as an ordinary placeholder that
				// matches no name and outputs nothing.
				if (skip)
					state = 7;
			} else if (token.equals(">") && state == 2) 
			{
				state = 0;

				// Type 1 fills placeholders from the job and builds input controls. Type 2 fills
				// them from the history state. Names that match nothing add no output.
				String place = field.toString();

				if (type == 1)
				{
					// The submit caption comes from metatag 62, 66 or 67 by language. Other
					// languages get an empty caption.
					String submitText = "";
					if (lang.equals("cs") || lang.equals("cz"))
						submitText = pool.getMetatag(62);
					if (lang.equals("de"))
						submitText = pool.getMetatag(66);
					if (lang.equals("en"))
						submitText = pool.getMetatag(67);

					// hd_logout_button matches anywhere in the name. The whole placeholder text
					// goes to getLogoutButton with the encoded pool component id and lang.
					if (place.indexOf("hd_logout_button") > -1) 
					{
						long newId = LinkEncoder.encodeId(pool.getComponentId());
						sb.append(HelpdeskView.getLogoutButton(place, "eid=" + newId
								+ "&lang=" + lang));
					} else if (place.equals("hd_subject"))
						sb.append(HelpdeskView.escapeHtml(j.getName()));
					else if (place.equals("hd_name"))
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskUserName()));
					else if (place.equals("hd_e_mail"))
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskEmail()));
					else if (place.equals("hd_phone"))
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskPhone()));
					else if (place.equals("hd_company"))
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskCompany()));
					else if (place.equals("hd_taskid"))
						sb.append(String.valueOf(j.getJobSeqId()));
					else if (place.equals("hd_deadline"))
						sb.append(j.getDeadline());
					else if (place.equals("hd_description"))
						sb.append(HelpdeskView.escapeHtml(j.getDescription()));
					else if (place.equals("hd_created"))
						sb.append(j.getCreatedDate());
					else if (place.equals("hd_comment"))
						sb.append("<textarea name='comment' rows='" + textHeight
								+ "' cols='" + textWidth + "'></textarea>");
					else if (place.equals("hd_attachment"))
						sb.append("<input type='file' name='file'>");
					else if (place.equals("hd_url"))
						sb.append("<input name='url'>");
					else if (place.equals("hd_filedesc"))
						sb.append("<input name='fileDesc'>");
					else if (place.equals("hd_submit"))
						sb.append("<input type='submit' value='" + submitText
								+ "'>");
					else if (place.equals("hd_overview_url")) 
					{
						// Yields a relative link to HelpdeskOverview with the encoded pool
						// component id, not the job's.
						long newId = LinkEncoder.encodeId(pool.getComponentId());
						sb.append("HelpdeskOverview?eid=" + newId + "&lang="
								+ lang);
					} else if (place.equals("hd_priority"))
					{
						// The priority indexes the label list directly, with index 0 being the
						// not-specified label. For example, priority 3 prints "3" from the default
						// list.
						int prio = j.getPriority();

						// Labels come from metatag 102 for cs or cz, 103 for en and 104 for any
						// other language.
						List labels;
						if (lang.equals("cs") || lang.equals("cz"))
							labels = pool.getMetatagAsList(102);
						else {
							if (lang.equals("en"))
								labels = pool.getMetatagAsList(103);
							else
								labels = pool.getMetatagAsList(104);
						}

						// Without configured labels, a default list is built: the localized
						// not-specified text followed by "1" to "5". German resources serve every
						// language other than cs, cz and en.
						if (labels == null) 
						{
							ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",
									new Locale("cs", "CZ"));
							ResourceBundle rb_en = ResourceBundle.getBundle(
											"cz.zenvovan.jobpool.ApplicationResources",
											new Locale("en", "GB"));
							ResourceBundle rb_ge = ResourceBundle.getBundle(
									"cz.zenvovan.jobpool.ApplicationResources",
									new Locale("de", "DE"));

							if (lang.equals("cs") || lang.equals("cz")) 
							{
								labels = new ArrayList();
								labels.add(rb_cz.getString("job.priority.not_specified"));
								labels.add("1");
								labels.add("2");
								labels.add("3");
								labels.add("4");
								labels.add("5");
							} else if (lang.equals("en")) 
							{
								labels = new ArrayList();
								labels.add(rb_en.getString("job.priority.not_specified"));
								labels.add("1");
								labels.add("2");
								labels.add("3");
								labels.add("4");
								labels.add("5");
							} else 
							{
								labels = new ArrayList();
								labels.add(rb_ge.getString("job.priority.not_specified"));
								labels.add("1");
								labels.add("2");
								labels.add("3");
								labels.add("4");
								labels.add("5");
							}
						}

						sb.append(labels.get(prio).toString());
					} else if (place.startsWith("dynamicFields.")) 
					{
						// For example, "dynamicFields.color.edit" gives name "color" with an
						// "edit" suffix, and "dynamicFields.color" gives "color" with no suffix.
						int dotIndex = place.indexOf(".");
						int dot2Index = place.indexOf(".", dotIndex + 1);
						String dynamicFieldName = null;
						int fType = 0; // 0 - no suffix, 1 - edit, 2 - other suffix
						if (dot2Index < 0) 
						{
							dynamicFieldName = place.substring(dotIndex + 1);
						} else 
						{
							dynamicFieldName = place.substring(dotIndex + 1,
									dot2Index);
							String sType = place.substring(dot2Index + 1);
							if (sType != null && sType.startsWith("edit"))
								fType = 1;
							else
								fType = 2;
						}
						DynamicFieldBean dfb = (DynamicFieldBean) dynamicFieldsMap
								.get(dynamicFieldName);
						// Names missing from dynamicFieldsMap produce no output. These are fields
						// that were not visible or not initialized in process.
						if (dfb != null) 
						{
							String value = (String) valuesDynamicFiedlsMap
									.get(new Integer(dfb.getId()));
							String showValue = null;

							// These field types show the stored string value as it is.
							if (dfb.getType() == 5 || dfb.getType() == 4
									|| dfb.getType() == 10
									|| dfb.getType() == 12
									|| dfb.getType() == 9
									|| dfb.getType() == 11)
								showValue = value;

							// Type 3 shows the localized on or off label. Anything but "on",
							// including a missing value, counts as off.
							if (dfb.getType() == 3) 
							{
								if ("on".equals(value)) 
								{
									showValue = res.getString("dynamicField.checkbox.on");
								} else 
								{
									showValue = res.getString("dynamicField.checkbox.off");
								}
							}

							// Types 1 and 2 store an option identifier, which is shown as that
							// option's label in langId. If several options match, the last one
							// wins. Empty values and "neni" show as empty text.
							if (dfb.getType() == 1 || dfb.getType() == 2) 
							{
								if (value != null && !value.equals("neni")
										&& !value.equals(""))
								{
									Set options = dfb.getOptions();
									// The option set is iterated under its own lock. This only
									// excludes other code that synchronizes on the same set.
									synchronized (options) 
									{
										Iterator optionIterator = options
												.iterator();
										while (optionIterator.hasNext()) 
										{
											OptionDynamicFieldBean o = (OptionDynamicFieldBean) optionIterator
													.next();
											if (value.equals(o.getOptionIdent())) 
											{
												showValue = o.getLabel(langId)
														.getValue();
											}
										}
									}
								}
								else
									showValue = "";
							}

							sb.append(HelpdeskView.escapeHtml(showValue));
						}
					}
				}

				// hs must be non-null for type 2. The short overload passes null, but only
				// together with type 1.
				if (type == 2) // DISPLAY / EDIT OTHER HISTORY STATE
				{
					if (place.equals("hd_date"))
						sb.append(hs.getCreated());
					else if (place.equals("hd_name")) 
					{
						// A creator with a non-zero id is shown as an operator with full name. Id
						// 0 marks the customer, shown with the job's helpdesk user name.
						User u = hs.getCreatedBy();
						if (u.getId() != 0) 
						{ // AGENT
							sb.append(rs.translate("helpdesk.operator"));
							sb.append(u.getFirstname()).append(" ");
							sb.append(u.getLastname());
						} else 
						{ // USER
							sb.append(rs.translate("helpdesk.customer"));
							sb.append(j.getHelpdeskUserName());
						}
					} else if (place.equals("hd_comment")) 
					{
						// Known state ids prefix the comment with a translated label. For example,
						// state 20 gives the job.finished text followed by " / ". Unknown ids add
						// no prefix.
						switch (hs.getStateId()) 
						{
						case 0:
							sb.append(rs.translate("job.created"));
							sb.append(" / ");
							break;
						case 10:
							sb.append(rs.translate("job.taken"));
							sb.append(" / ");
							break;
						case 13: // REVOKED
						case 23: // REVOKED
							sb.append(rs.translate("job.givenback"));
							sb.append(" / ");
							break;
						case 16:
							sb.append(rs.translate("job.assigned"));
							sb.append(" / ");
							break;
						case 20:
							sb.append(rs.translate("job.finished"));
							sb.append(" / ");
							break;
						case 25:
							sb.append(rs.translate("job.approved"));
							sb.append(" / ");
							break;
						case 30:
							sb.append(rs.translate("job.confirmed"));
							sb.append(" / ");
							break;
						case 35:
							sb.append(rs.translate("job.invoiced"));
							sb.append(" / ");
							break;
						case 40:
							sb.append(rs.translate("job.disabled"));
							sb.append(" / ");
							break;
						case 50:
							sb.append(rs.translate("job.archived"));
							sb.append(" / ");
							break;
						default:
						}
						sb.append(hs.getComments());
					} else if (place.equals("hd_url"))
						sb.append(hs.getJobURL());
					else if (place.equals("hd_attachment")) 
					{
						// The attachment link is written only when uploadDesc is set. It points to
						// file.do with the history state id.
						if (uploadDesc != null) 
						{
							sb.append("<a target='_new' ")
									.append("href='../file.do?hd=true&id=")
									.append(new Integer(hs.getId()))
									.append("'>");
							sb.append(uploadDesc);
							sb.append("</a>");
						}
					}
				}
			} else if (state == 2 || state == 6) 
			{
				// either look for #field or #if fld
				field.append(token);
			} else if (state == 7 || state == 8) 
			{
				// stuck inside #if - ignore everything
			} else 
			{
				// Plain text and unhandled tokens, including attributes inside <body ...>, are
				// copied unchanged.
				sb.append(token);
			}
		}
		// Without a body tag, subType 1 output opens the form after all rendered text, so the form
		// holds only its hidden inputs.
		if (type == 1 && !form1 && subType == 1) 
		{
			// adding the first, otherwise empty form (while edit mode)
			sb.append("<form enctype=\"multipart/form-data\" ");
			sb.append("name=\"form1\" ");
			sb.append("action=\"../servlet/Helpdesk\" ");
			sb.append("method=\"post\">");
			sb.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskComment\">");
			sb.append("<input type=\"hidden\" name=\"jpid\" value=\""
					+ jp.getId() + "\">");
			sb.append("<input type=\"hidden\" name=\"jid\" value=\""
					+ j.getId() + "\">");
			sb.append("<input type=\"hidden\" name=\"id\" value=\"" + id
					+ "\">");
			sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + lang
					+ "\">");
		}
		// For subType 2, the form start goes into first, at the head of sb, so the form encloses
		// the whole rendered template.
		if (type == 1 && !form1 && subType == 2) 
		{
			first.append("<form enctype=\"multipart/form-data\" ");
			first.append("name=\"form1\" ");
			first.append("action=\"../servlet/Helpdesk\" ");
			first.append("method=\"post\">");
			first.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskComment\">");
			first.append("<input type=\"hidden\" name=\"jpid\" value=\""
					+ jp.getId() + "\">");
			first.append("<input type=\"hidden\" name=\"jid\" value=\""
					+ j.getId() + "\">");
			first.append("<input type=\"hidden\" name=\"id\" value=\"" + id
					+ "\">");
			first.append("<input type=\"hidden\" name=\"lang\" value=\"" + lang
					+ "\">");
		}
		// If no </body> was seen, type 1 output ends with </form> appended at the very end.
		if (type == 1 && !form2) 
		{
			sb.append("</form>");
		}

		return sb.toString();
	}

	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
	}
}
