/*
 * Renders the public detail page of one helpdesk task as a servlet. It decodes the `id` parameter
 * and loads the job and its helpdesk pool. When the pool requires it, it shows a login page
 * checked against LDAP or a database. Otherwise it prints the header, the merged history entries
 * and the footer, each taken from pool metatags for the chosen language. `replacePlaceholders`
 * expands the templates with a token-driven state machine, and `placeDynamicFields` renders
 * dynamic field values. Per-request values (`lang`, `j`, `rs`, `requestMap`) are instance fields
 * that `process` sets before rendering reads them, so `process` is synchronized.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.access.DB;
import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.ComponentConstants;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.actions.EditJobAction;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.Str;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.ResourceString;
import cz.zenvovan.util.TextTokenizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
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
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Sablony pro vykresleni hlavicky a paticky.
 */
public class HelpdeskView extends HttpServlet  
{

	/** serialVersionUID */
	private static final long	serialVersionUID	= 1343109570266256795L;

	
	/***************************************************************************
	 * cast pro diskuzni stranku                                               *
	 **************************************************************************/

	/** Parametr stranky - jazyk */
	protected String lang;

	/** job ve fronte prijmu */
	protected Job j;

	/** popis prilohy */
	protected String uploadDesc;

	/** cesta k priloze */
	protected String uploadPath;

	/** resource string */
	protected ResourceString rs;

	/** builder komponent */
	private ComponentBuilder builder;

	/** logger */
	static private Logger log;


	/***************************************************************************
	 * konec casti pro diskuzni stranku                                        *
	 **************************************************************************/

	/** parametry v requestu */
	private Map<String, String[]> requestMap;
	
	
	/***************************************************************************
	 * cast pro diskuzni stranku                                               *
	 **************************************************************************/
	
	/**
	 * Konstruktor
	 */
	public HelpdeskView()
	{
		// The static logger is reassigned by every instance. The builder fetched here is what
		// `process` uses to find the helpdesk pool and to load dynamic field definitions.
		log = Logger.getLogger(HelpdeskView.class);
		builder = HelpdeskFactory.newInstance().getComponentBuilder();
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		// GET and POST both delegate to `process`, so a form post and a link behave the same.
		process(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		process(request, response);
	}

	/**
	 * Vraci html presmerovaci stranky podle toho, jaka metoda prihlaseni je
	 * povolena. Pokud neni povoleno nic, necha prihlaseni probehnout dal a
	 * jako navratovou hodnotu vraci null. Nastavuje priznaky prihlaseni v session.
	 * 
	 * @param request
	 * @param pool
	 * @param job
	 * @param delta
	 * @param lang
	 * @param id_name id helpdesku - jmeno pro navratovy permanentni link
	 * @param id_value hodnota id helpdesku pro permanentni link
	 * @param requestMap parametry pozadavku
	 * @return null nebo html pro presmerovani na prihlasovaci stranku
	 */
	public static String renderLoginPage(HttpServletRequest request, HttpServletResponse response, HelpdeskPool pool, Job job, int delta, String lang, 
			String id_name, String id_value, Map<String, String[]> requestMap)
	{
		// Each login parameter is removed from `requestMap` rather than just read, so later
		// readers of the same map no longer see it. Only the first value of a multi-valued
		// parameter is used.
		String[] token = requestMap.remove("hd_submit");
		String submit = (token != null) ? token[0] : null;
		token = requestMap.remove("hd_logout_button");
		String logout = (token != null) ? token[0] : null;
		token = requestMap.remove("hd_username");
		String username = (token != null) ? token[0] : null;
		token = requestMap.remove("hd_password");
		String password = (token != null) ? token[0] : null;
		token = requestMap.remove("hd_authentication");
		String authentication = (token != null) ? token[0] : null;

		// The template is metatag 331 plus the language offset from `process`: 0 for Czech, 1 for
		// German, 2 for English. For example, German reads metatag 332.
		String loginPage = pool.getMetatag(331+delta);
		// A logout request drops the session user before any submitted credentials are processed,
		// so logout and login can happen in one request.
		if (logout!=null)
		{
			request.getSession().removeAttribute("user_infos");			
		}
		if (submit!=null)
		{
			// If the form did not name a method, LDAP is chosen when its active metatag is 1, then
			// the database when its metatag is 1. If neither is active, `authentication` stays
			// null.
			if (authentication==null)
			{
				authentication = (pool.getMetatagAsInt(ComponentConstants.METATAGID_LDAP_ACTIVE) == 1) ? "ldap" : null;
			}
			if (authentication==null)
			{
				authentication = (pool.getMetatagAsInt(ComponentConstants.METATAGID_DB_ACTIVE) == 1) ? "database" : null;
			}
			boolean ok = false;
			HelpdeskUser userInfo = null;
			if (authentication.equalsIgnoreCase("ldap"))
			{
				/**
				 * prihlaseni pres ldap
				 */
				LDAP l = new LDAP(
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_URL), //$NON-NLS-1$
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_LOGIN), //$NON-NLS-1$
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_PASSWORD), 
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_BASE), 
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_PATTERN), 
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_USER_PATTERN), 
					pool.getMetatagAsInt(ComponentConstants.METATAGID_LDAP_USE_DN)==1);
				// The first name, last name, email and phone mapping metatags are passed to both
				// mapping calls. Company and note go only to `setMappings`, and login goes only to
				// `setLoginMappings`.
				l.setMappings(
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_FIRSTNAME), 
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LASTNAME),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_EMAIL),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_PHONE),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_COMPANY),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_NOTE));
				l.setLoginMappings(
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LOGIN),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_FIRSTNAME), 
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_LASTNAME),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_EMAIL),
					pool.getMetatag(ComponentConstants.METATAGID_LDAP_MAP_PHONE));
				// `ok` records the login result. User data is fetched even when the login fails,
				// and it is stamped with `ldap` so it can later be compared with the job's stored
				// authentication method.
				ok = l.login(username, password);
				userInfo = l.getDataFromLdap(username);
				userInfo.setAuthentication("ldap");
			}
			else if (authentication.equalsIgnoreCase("database"))
			{
				/**
				 * prihlaseni pres databazi operatoru
				 */
				DB l = new DB(
					pool.getMetatag(ComponentConstants.METATAGID_DB_DRIVER), //$NON-NLS-1$
					pool.getMetatag(ComponentConstants.METATAGID_DB_CONNECT),
					pool.getMetatag(ComponentConstants.METATAGID_DB_LOGIN), 
					pool.getMetatag(ComponentConstants.METATAGID_DB_PASSWORD),
					pool.getMetatag(ComponentConstants.METATAGID_DB_SEARCH_LOGGIN_PATTERN),
					pool.getMetatag(ComponentConstants.METATAGID_DB_SEARCH_PATTERN));
				// The database path mirrors the LDAP one, except that the login mapping is part of
				// `setMappings` instead of a separate call.
				l.setMappings(
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_FIRSTNAME), 
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_LASTNAME),
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_EMAIL),
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_PHONE),
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_COMPANY),
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_LOGIN),
					pool.getMetatag(ComponentConstants.METATAGID_DB_MAP_NOTE));
				// Any exception from the database login or lookup is treated as a wrong name or
				// password, so `ok` stays false and no exception propagates.
				try
				{
					ok = l.login(username, password);
					userInfo = l.getDataFromDB(username);
					userInfo.setAuthentication("database");
				}
				catch (Exception e)
				{
					// jmeno/heslo spatne
					ok = false;
				}
			}
			else // nepovoleno
			{
				// volitelnost prihlaseni
				if (pool.getMetatagAsInt(335)==0)
				{
					// This branch is reached when no login method matched and metatag 335 is 0.
					// With no job in play, the login is skipped entirely and the caller continues
					// without a user.
					if (job==null)
					{
						return null;
					}
					// povoleno, ale povinne jen kdyz je uloha prirazena
					boolean anonymTask = Utils.isEmpty(job.getHelpdeskUserId());
					boolean needLogin = (pool.getMetatagAsInt(330)==1);
					if (anonymTask || !needLogin)
					{
						// vrat anonymni ulohu
						return null;
					}
				}
			}			
			// From here, `ok` false means the login page is shown with its error section. Only the
			// markers are stripped, so the section's text stays visible.
			try
			{
				if (!ok)
				{
					loginPage = StringUtils.replace(loginPage, "<#if \"hd_login_error\">", ""); //$NON-NLS-1$ //$NON-NLS-2$
					loginPage = StringUtils.replace(loginPage, "</#endif>", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					// Without a job, any successful login is stored in the session together with
					// the pool id. `getUserInfo` later discards that user on a page of a different
					// pool.
					if (job==null)
					{
						// uziv. jmeno a heslo bylo spravne prihlaseni probehlo ok
						userInfo.setPoolId(pool.getComponentId());
						request.getSession().setAttribute("user_infos", userInfo);
						return null;
					}
					else
					{
						// jestli odpovidaji prihl. udaje, tak je ok
						if (username.equals(job.getHelpdeskUserId()) && authentication.equals(job.getHelpdeskAuthentication()) )
						{
							// On a task page, a login counts only when both the user name and the
							// method equal the ones stored on the job. A valid account that does
							// not own the task gets the error page.
							userInfo.setPoolId(pool.getComponentId());
							request.getSession().setAttribute("user_infos", userInfo);
							return null;
						}
						else
						{
							loginPage = StringUtils.replace(loginPage, "<#if \"hd_login_error\">", ""); //$NON-NLS-1$ //$NON-NLS-2$
							loginPage = StringUtils.replace(loginPage, "</#endif>", ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure in the success handling is logged and shown as a login error. The
				// request continues rather than failing.
				log.error(e, e);
				// uziv. jmeno a heslo bylo spatne
				loginPage = StringUtils.replace(loginPage, "<#if \"hd_login_error\">", ""); //$NON-NLS-1$ //$NON-NLS-2$
				loginPage = StringUtils.replace(loginPage, "</#endif>", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// jestlize je uzivatel prihlasen, tak ho presmerujem na doman. stranku
		if (request.getSession().getAttribute("user_infos")!=null)
		{
			// A user already held in the session, from this or an earlier request, skips the login
			// page. The `null` result tells the caller to render the detail page.
			return null;
		}
		
		// odstranim sekci s error hlaskou
		int s = loginPage.indexOf("<#if \"hd_login_error\">"); //$NON-NLS-1$
		// When the error markers are still present (no failed attempt), the whole error section is
		// cut out. The offset 9 is the length of `</#endif>`. For example, `a<#if
		// "hd_login_error">Bad</#endif>b` becomes `ab`. Only the first such section is removed.
		int e = loginPage.indexOf("</#endif>"); //$NON-NLS-1$
		if (s>=0 && e>=0)
		{
			String loginPageStart = loginPage.substring(0, s);
			String loginPageEnd  = loginPage.substring(e+9);
			loginPage = loginPageStart.concat(loginPageEnd);			
		}

		// submitovane prihlasovaci udaje (kdyz se neco potreduje v prihl. formular)
		if (username!=null)
		{
			// The submitted user name is put back into the form, HTML-escaped, so the user need
			// not retype it. The password is never echoed.
			loginPage = StringUtils.replace(loginPage, "<#hd_username>", escapeHtml(username)); //$NON-NLS-1$			
		}
		else
		{
			loginPage = StringUtils.replace(loginPage, "<#hd_username>", ""); //$NON-NLS-1$ //$NON-NLS-2$			
		}
		// The hidden fields are inserted before every `</form>`. `hd_submit=1` makes the next post
		// enter the submit branch, and the id name/value pair plus `lang` bring the user back to
		// the same page.
		loginPage = StringUtils.replace(loginPage, "</form>",	 //$NON-NLS-1$
			"<input type=\"hidden\" name=\"hd_submit\" value=\"1\">" + //$NON-NLS-1$
			"<input type=\"hidden\" name=\""+id_name+"\" value=\""+id_value+"\">" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"<input type=\"hidden\" name=\"lang\" value=\""+escapeHtml(lang)+"\">" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"</form>"); //$NON-NLS-1$
		// The pool supplies the HTML for choosing an authentication method, which replaces the
		// options placeholder.
		loginPage = StringUtils.replace(loginPage, "<#hd_authentication_options>", pool.getOrderedAuthenticationOptionsHTML(false)); //$NON-NLS-1$
		// `archive` is read from the request itself, not from `requestMap`, and is carried into
		// the form only when present.
		String archive = request.getParameter("archive"); //$NON-NLS-1$
		if (archive!=null)
		{
			loginPage = StringUtils.replace(loginPage, "</form>", //$NON-NLS-1$
				"<input type=\"hidden\" name=\"archive\" value=\""+escapeHtml(archive)+"\">" + //$NON-NLS-1$ //$NON-NLS-2$
				"</form>"); //$NON-NLS-1$
		}
		// A non-null result means the caller must print this page instead of the task detail.
		return loginPage;
	}

	/**
	 * Nahradi znaky se zvlastnim vyznamem v HTML entitami.
	 * 
	 * @param text vstupni text, muze byt null
	 * @return osetreny text
	 */
	public static String escapeHtml(String text)
	{
		// `&` is replaced first, so the `&` characters introduced by the later entity replacements
		// are not escaped a second time. For example, `<a&b>` becomes `&lt;a&amp;b&gt;`.
		String escaped = StringUtils.replace(text, "&", "&amp;");
		escaped = StringUtils.replace(escaped, "<", "&lt;");
		escaped = StringUtils.replace(escaped, ">", "&gt;");
		escaped = StringUtils.replace(escaped, "\"", "&quot;");
		escaped = StringUtils.replace(escaped, "'", "&#39;");
		return escaped;
	}

	/**
	 * Vraci uzivatelske informace z requestu.
	 * Data vraci podle atributu v session.
	 * @param request
	 * @param requestMap
	 * @param poolComponentId
	 * @return prihlaseny uzivatel nebo null
	 */
	public static HelpdeskUser getUserInfo(HttpServletRequest request, @SuppressWarnings("rawtypes") Map requestMap, int poolComponentId)
	{
		// The session user is the one stored by `renderLoginPage` under `user_infos`.
		HelpdeskUser userInfo = (HelpdeskUser) request.getSession().getAttribute("user_infos");
		if (userInfo != null)
		{
			// logout ?
			if (requestMap.remove("hd_logout_button")!=null || !userInfo.getPoolId().equals(poolComponentId))
			{
				// ok smaz atributy ze session
				request.getSession().removeAttribute("user_infos");
				// A logout parameter, or a user who logged in through a different pool, clears the
				// session entry. A login therefore never carries over between pools.
				userInfo = null;
			}			
		}
		return userInfo;
	}

	/**
	 * Vraci odkaz pro odhlaseni; text za klicem hd_logout_button je popisek odkazu.
	 * 
	 * @param elementKey klic elementu ze sablony
	 * @param parameters parametry odkazu
	 * @return html odkazu
	 */
	public static String getLogoutButton(String elementKey, String parameters)
	{
		// The label is whatever follows the key in the placeholder, trimmed. For example,
		// `hd_logout_button Odhlasit` gives `Odhlasit`, and a bare key gives `Logout`.
		String label = "Logout"; //$NON-NLS-1$
		String tempLabel = elementKey.replace("hd_logout_button",""); //$NON-NLS-1$ //$NON-NLS-2$
		tempLabel = tempLabel.trim();
		if (tempLabel.length()>0)
		{
			label = tempLabel;
		}
		// The link carries the bare `hd_logout_button` parameter followed by the caller's
		// parameters. The label is inserted as given.
		return "<a href=\"../servlet/HelpdeskOverview?hd_logout_button&"+parameters+"\">"+label+"</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Funkce, ktera provede naplneni ciselniku a vykresleni stranky podle
	 * zvoleneho jazyka.
	 * 
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void process(HttpServletRequest request, HttpServletResponse response)
	{
		// Only `IOException` is caught here. Any other exception thrown while rendering leaves
		// this method.
		try
		{
			String strid = request.getParameter("id");
			if (strid != null)
			{
				strid = strid.trim();
			}
			long id2 = 0l;
			try
			{
				// A missing or non-numeric `id` makes `parseLong` throw, so the response is just
				// `Wrong id!` and nothing else runs.
				id2 = Long.parseLong(strid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter pw = response.getWriter();
				pw.println("Wrong id!");
				return;
			}
			// The public link id is mapped back to the job component id used for the lookup.
			int id = LinkEncoder.decodeId(id2);

			
			/** job ve fronte prijmu */
			this.j = TaskpoolLowLevelDomain.getInstance().getJobs().getJobByComponentId(id);
			// The helpdesk pool is found through the job's jobpool id. All pool-driven settings
			// below therefore depend on which job was requested.
			int poolId = this.j.getJobpoolId();
			HelpdeskPool pool = builder.getHelpdeskPoolByJpid(poolId);
			// The parameter map from the request cannot be modified under the servlet API, so a
			// copy is taken. That lets login and logout parameters be removed as they are
			// consumed.
			requestMap = new HashMap(request.getParameterMap());
			// First read of the session user. This may already clear it on a logout or a pool
			// change.
			HelpdeskUser userInfo = getUserInfo(request, requestMap, pool.getComponentId());

			// je zadan jazyk pres parametry?
			lang = request.getParameter("lang"); //$NON-NLS-1$
			// `cz` is normalized to `cs`. A missing `lang` falls back to metatag 17.
			if ("cz".equals(lang))
			{
				lang = "cs";
			}
			if (lang == null)
			{
				// vem defaultni hodnotu
				lang = pool.getMetatag(17); //$NON-NLS-1$
			}
			// `rs` is bound to the session and language. `replacePlaceholders` later uses it to
			// translate history texts.
			rs = new ResourceString(request.getSession(), lang);
			// `delta` selects the template metatags and `langId` selects labels. Traced: `cs`
			// gives 0/2, `de` gives 1/3, `en` gives 2/1, and any other code keeps 0/1. When
			// metatag 16 is not `on`, `allowed` goes false and the German and English checks are
			// skipped.
			int delta = 0;
			boolean allowed = true;

			int langId = 1;
			// cesta pro cestinu
			if (lang.equals("cs") || lang.equals("cz")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// je cestina povolena?
				allowed = (pool.getMetatag(16).equals("on"));
				delta = 0;
				langId = 2;
			}
			// cesta pro nemcinu
			if (allowed) 
			{
				// The German offsets are set whenever the language is `de`, even when metatag 19
				// turns `allowed` off.
				if (lang.equals("de")) //$NON-NLS-1$
				{
					// je nemcina povolena?
					allowed = (pool.getMetatag(19).equals("on"));
					delta = 1;
					langId = 3;
				}
			}
			// cesta pro anglictinu
			if (allowed)
			{
				if (lang.equals("en")) //$NON-NLS-1$
				{
					delta = 2;
					langId = 1;
				}
			}
			/**
			 * Pripadna kontrola prihlaseni
			 */
			if (pool.getMetatagAsInt(330)==1 &&
				(pool.getMetatagAsInt(300)==1 || pool.getMetatagAsInt(400)==1) )
			{
				// The login gate applies only when metatag 330 is 1 and metatag 300 or 400 is 1.
				// The trimmed id is passed along so the login form posts back to this task.
				String id_name = "id"; //$NON-NLS-1$
				String id_value = strid;
				String loginPage = renderLoginPage(request, response, pool, this.j, delta, lang, id_name, id_value, requestMap);
				// A login page is printed instead of the detail, and the pool is closed before
				// returning, just as on the normal path.
				if (loginPage!=null)
				{
					// zobrazuju prihlasovaci stranku
					response.setContentType("text/html;charset=UTF-8");
					PrintWriter pw = response.getWriter();
					pw.println(loginPage);
					pool.close();
					return;
				}
				else
				{
					// jestlize je uzivatel prihlasen, uz jen nacitam user_info z session
					userInfo = getUserInfo(request, requestMap, pool.getComponentId());
				}
				
				// a zobrazuju konecne detailni stranku
			}
			
			// nacteni dynamickych poli (data)
			Map conds = new HashMap();
			// The used-field definitions belong to the jobpool in metatag 52. Only fields whose
			// visibility entry 2 is true are kept, keyed by field id in a `TreeMap`, so later
			// loops follow id order.
			List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().
				loadUsedDynamicField(pool.getMetatagAsInt(52));
			Map usedDynamicField = new TreeMap();
			for (UsedDynamicFieldBean udfb: usedDynamicFieldBeans)
			{
				Boolean isVisible = (Boolean) udfb.getVisible().get(2);
				if (isVisible) {
					usedDynamicField.put(udfb.getIdDynamicField(), udfb);
				}
			}

			// Labels are requested with condition 240 set to the language id, and that one
			// collection feeds every field below.
			conds.put(240, String.valueOf(langId));
			Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);
			
			Map dynamicFieldBeans = new HashMap();
			for (Object o1: usedDynamicField.values())
			{
				UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) o1;
				// Only initialized fields receive labels and options and are stored by name;
				// templates refer to that name as `dynamicFields.<name>`. Each field is closed
				// whether or not it was initialized.
				HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
				if (hdf.isInitialized()) {
					hdf.loadLabels(idLabelForLang);
					hdf.loadOptions(idLabelForLang);
					DynamicFieldBean dfb = hdf.getAsBean();
					dfb.setShowLabel(dfb.getLabel(langId).getValue());
					dynamicFieldBeans.put(dfb.getName(), dfb);
				}
				hdf.close();
			}

			// The content type is set before `getWriter`, because the servlet API takes the
			// writer's charset from it.
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter pw = response.getWriter();
			// smaze atribut Data:hdview ze session
			request.getSession().setAttribute("Data:hdview", null);

			// History and the page's jobpool come from metatag 52, the same id used for the
			// dynamic fields, not from the job's own jobpool id.
			int jpId = pool.getMetatagAsInt(52);
			
			// naplneni dynamickych poli pro zobrazeni
			Map values = this.j.getDynamicFieldValues();
			

			// nactu job pool
			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			// Without that jobpool, only `Null!` is printed.
			Jobpool jp = jps.getJobpool(jpId, false, 0, null);
			if (jp != null)
			{
				// seznam zobrazenych uloh v session
				Set hdmap = (Set) request.getSession().getAttribute("hdmap");
				// The session keeps a set of viewed `jobpoolId_jobId` keys, created on first use.
				// For example, jobpool 7 and job 42 give `7_42`, and repeated views collapse in
				// the set.
				if (hdmap == null)
				{
					hdmap = new HashSet();
					request.getSession().setAttribute("hdmap", hdmap);
				}
				String key = jp.getId() + "_" + this.j.getId();
				hdmap.add(key);

				// The templates are metatags 39, 45 and 42 shifted by `delta`. For example, German
				// uses 40, 46 and 43.
				String header = pool.getMetatag(39+delta);
				String footer = pool.getMetatag(45+delta);
				String comment = pool.getMetatag(42+delta);

				// The header goes through the pool overload with subType 1, so the comment form is
				// injected. The footer uses subType 2, and history entries use the history
				// overload.
				pw.println(replacePlaceholders(header, id, jp, this.j, pool, 1, langId, dynamicFieldBeans, usedDynamicField, values, userInfo));

				// nactu historii
				HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
				HistoryState historyState;
				HistoryState historyStateBundled = null;
				// History entries for this job are listed in the chosen locale and language id.
				for (Iterator itrHistory = hss.list(this.j.getId(), jp.getId(), 2,
						new Locale(this.lang), langId, true).iterator(); itrHistory.hasNext();)
				{
					historyState = (HistoryState) itrHistory.next();
					// Entries with `pubId` 2 are skipped entirely and never join a bundle.
					if (historyState.getPubId() != 2) // zaznamy s pubId 2 se nezobrazuji
					{
						// The first shown entry, or the first after a pending entry was printed,
						// becomes the pending entry.
						if (historyStateBundled == null) {
							historyStateBundled = historyState;
						}
						// A pending entry with an empty bundle id is printed at once, with its
						// attachment if it has an upload path, and pending is cleared.
						if (historyStateBundled.getBundleId().equals(""))
						{
							if (historyState.getUploadPath() != null)
							{
								historyStateBundled.addAttachment(historyState.getId(), historyState.getUploadPath(), historyState.getUploadDesc());
							}
							pw.println(replacePlaceholders(comment, poolId, jp, this.j, historyStateBundled, 2,
									langId, dynamicFieldBeans, usedDynamicField, values, userInfo));
							historyStateBundled = null;
						}
						else //bundle is not empty
						{
							// An entry with the same bundle id as the pending one has its comments
							// appended after a `<BR>`. Its attachment is added to the pending
							// entry.
							if (historyStateBundled.getBundleId().equals(historyState.getBundleId()))
							{
								//join them
								historyStateBundled.setComments(
										(!Utils.isEmpty(historyStateBundled.getComments()) ? historyStateBundled
												.getComments() : "") //$NON-NLS-1$
												+ "<BR>" //$NON-NLS-1$
												+ (!Utils.isEmpty(historyState.getComments()) ? historyState
														.getComments() : "")); //$NON-NLS-1$
								if (historyState.getUploadPath() != null)
								{
									historyStateBundled.addAttachment(historyState.getId(), historyState.getUploadPath(),
											historyState.getUploadDesc());
								}
							}
							else
							{
								//State with same bundle id is finished.... Display it
								pw.println(replacePlaceholders(comment, poolId, jp, this.j, historyStateBundled, 2,
										langId, dynamicFieldBeans, usedDynamicField, values, userInfo));
								// A different bundle id closes the pending group, which was just
								// printed. The current entry then starts a new group, or is
								// printed immediately when its bundle id is empty.
								historyStateBundled = historyState;
								if (historyState.getUploadPath() != null)
								{
									historyStateBundled.addAttachment(historyState.getId(), historyState.getUploadPath(),
											historyState.getUploadDesc());
								}
								if (historyStateBundled.getBundleId().equals(""))
								{
									pw.println(replacePlaceholders(comment, poolId, jp, this.j, historyStateBundled, 2,
											langId, dynamicFieldBeans, usedDynamicField, values, userInfo));
									historyStateBundled = null;
								}
							}
						}
					}
				}
				// The last open group is printed after the loop, since nothing later can close it.
				if (historyStateBundled != null)
				{
					pw.println(replacePlaceholders(comment, poolId, jp, this.j, historyStateBundled, 2,
							langId, dynamicFieldBeans, usedDynamicField, values, userInfo));
				}

				pw.println(replacePlaceholders(footer, id, jp, this.j, pool, 2, langId, dynamicFieldBeans, usedDynamicField, values, userInfo));
			}
			else
			{
				pw.println("Null!");
			}
			// The pool is closed only on paths that reach here or the login return. An exception
			// thrown earlier skips this call.
			pool.close();
		}
		catch (IOException e)
		{
			// The error is only printed to the console, so the client may get an incomplete page.
			e.printStackTrace();
		}
	}

	/**
	 * Nahradi zastupne znaky v sablone detailu bez helpdesk poolu.
	 * 
	 * @param code sablona
	 * @param id
	 * @param jp
	 * @param j
	 * @return vysledny kod
	 */
	@SuppressWarnings("unchecked")
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j)
	{
		// Renders without a pool: detail type 1, subType 1, language id 1, empty field maps and no
		// user.
		return replacePlaceholders(code, id, jp, j, (HelpdeskPool)null, 1, 1,
			new HashMap(), new HashMap(), new HashMap(), null);
	}

	/**
	 * Nahradi zastupne znaky v sablone detailu ulohy.
	 * 
	 * @param code sablona
	 * @param id
	 * @param jp
	 * @param j
	 * @param pool
	 * @return vysledny kod
	 */
	@SuppressWarnings("unchecked")
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j, HelpdeskPool pool, int subType, int langId, Map dynamicFields, Map usedDynamicFields, Map values, HelpdeskUser userInfo)
	{
		// The pool overload always renders as a detail (type 1) with no history entry, so the `hs
		// == null` priority path uses the job's priority.
		return replacePlaceholders(code, id, jp, j, null, 1, pool, subType, langId, dynamicFields, usedDynamicFields, values, userInfo);
	}

	/**
	 * Nahradi zastupne znaky v sablone zaznamu historie.
	 * 
	 * @param code sablona
	 * @param id
	 * @param jp
	 * @param j
	 * @param hs
	 * @return vysledny kod
	 */
	@SuppressWarnings("unchecked")
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j, HistoryState hs, int type, int langId, Map dynamicFields, Map usedDynamicFields, Map values, HelpdeskUser userInfo)
	{
		// The history overload passes no pool and subType 0. That makes `textSizeDelta` 2, and the
		// pool lookup then fails into the default textarea size.
		return replacePlaceholders(code, id, jp, j, hs, type, null, 0, langId, dynamicFields, usedDynamicFields, values, userInfo);
	}


	/**
	 * Nahradi zastupne znaky v sablone; type 1 je detail ulohy, type 2 zaznam historie.
	 * 
	 * @param code sablona
	 * @param id
	 * @param jp
	 * @param j
	 * @param hs
	 * @return vysledny kod
	 */
	@SuppressWarnings("unchecked")
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j, HistoryState hs, int type, HelpdeskPool pool, int subType, int langId, Map dynamicFields, Map usedDynamicFields, Map values, HelpdeskUser userInfo)
	{
		/**
		 * sirka textarei pro komentare
		 */
		int textWidth = 30;

		/**
		 * vyska textarei pro komentare
		 */
		int textHeight = 6;
		// subType 1 reads metatags 58 and 59 for textarea width and height, and any other subType
		// reads 60 and 61.
		int textSizeDelta = subType == 1 ? 0 : 2;

		try
		{
			// Any failure, including a missing pool or a non-numeric metatag, leaves the defaults
			// of 30 columns and 6 rows.
			textWidth = Integer.parseInt(pool.getMetatag(58 + textSizeDelta));
			textHeight = Integer.parseInt(pool.getMetatag(59 + textSizeDelta));
		}
		catch (Exception e)
		{
		};

		// tokenizer
		TextTokenizer t = new TextTokenizer(code, true);

		// klic
		LazyStringBuffer field = null;

		// prefix
		LazyStringBuffer prefix = null;

		// co vraci
		LazyStringBuffer first = new LazyStringBuffer();
		// `sb` collects the output. At each `<`, a fresh `prefix` buffer is appended to `sb`
		// before its content is known. When `</body>` completes, `</form>` is added to the prefix
		// placed at that tag's `<`.
		LazyStringBuffer sb = new LazyStringBuffer().append(first);

		boolean form1 = false;
		boolean form2 = false;

		// stav
		// 0 - nic
		// 1 - <
		// 2 - <#
		// 3 - <body
		// 4 - </
		// 5 - </body
		// 6 - uvnitr <#if
		// 7 - chci tu cast pro neco preskocit
		// 8 - cekam na konec <#
		// 9 - v uvozovkach
		int state = 0;
		// Tokens drive the states listed above. A `<` is held back until the next token decides
		// whether it starts a placeholder (`<#`), the body tag, a closing tag, or plain text.
		while (t.hasNext()) {
			String token = t.next().toString();
			
			// A `<` is recognized only in state 0. In other states it falls to the later branches,
			// for example becoming part of a placeholder name.
			if (token.equals("<") && state == 0) {
				// token zacina <
				state = 1;
				prefix = new LazyStringBuffer();
				sb.append(prefix);
			} else if (token.equals("#") && state == 1) {
				// token zacina <#
				state = 2;
				field = new LazyStringBuffer();
			} else if (token.equals("body") && state == 1) {
				// token zacina <body
				state = 3;
				// The held `<` is written back, and the body attributes pass through the final
				// else branch until `>`.
				sb.append("<").append(token);
			} else if (token.equals("/") && state == 1) {
				// token zacina </
				state = 4;
				sb.append("<").append(token);
			} else if (token.equals("if") && state == 2) {
				state = 6;
			} else if (token.equals("endif") && state == 7) {
				state = 8;
			} else if (token.equals(">") && state == 8) {
				state = 0;
			} else if (state == 1) {
				// nenasel jsem zadnou zname sekvenci nic to
				// neni
				state = 0;
				sb.append("<").append(token);
			} else if (token.equals("body") && state == 4) {
				// token je </body
				state = 5;
				sb.append(token);
			} else if (state == 4) {
				// token je </??? - chybka
				state = 0;
				sb.append(token);
			} else if (token.equals(">") && state == 3) {
				// <body ... > normalni tag - pridats
				// abych se dostal k odesilaci a komentarovacimu formulari
				sb.append(token);
				state = 0;
				sb.append("<form enctype=\"multipart/form-data\" name=\"form1\" action=\"../servlet/Helpdesk\" method=\"post\">"); //$NON-NLS-1$
				sb.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskComment\">"); //$NON-NLS-1$
				sb.append("<input type=\"hidden\" name=\"jpid\" value=\"" + jp.getId() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<input type=\"hidden\" name=\"jid\" value=\"" + j.getId() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<input type=\"hidden\" name=\"id\" value=\"" + id + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + escapeHtml(lang) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				form1 = true;
			} else if (token.equals(">") && state == 5) {
				state = 0;
				sb.append(token);
				prefix.append("</form>"); //$NON-NLS-1$
				form2 = true;
			} else if (token.equals("\"") && state == 6) {
				state = 9;
				log.debug("start of expression");
			} else if (token.equals("\"") && state == 9){
				log.debug("end of expression");

				// preskoci nasledujici token (konec tagu)
				if (t.hasNext()) {
					// The token after the closing quote is dropped unread, on the assumption that
					// it is the tag's `>`.
					t.next();
				}

				state = 0;

				/*
				 * vyhledavaci klic
				 */
				String place = field.toString().trim();
				
				boolean negative;
				
				// A leading `!` negates the final decision. For example, `!user_authenticated`
				// shows its section only to anonymous visitors.
				if(place.startsWith("!")) {
					negative = true;
					place = place.substring(1);
				} else {
					negative = false;
				}
			
				boolean skip = false; 

				// `user_authenticated` skips the section unless a user with a user name is logged
				// in.
				if("user_authenticated".equals(place)){
					if(userInfo != null && userInfo.getUsername() != null) {
						skip = false;
					} else {
						skip = true;
					}

				} else if(place.startsWith("stateId")) {
					// The expression is split on spaces into name, operator and number, for
					// example `stateId >= 20`. With job state 10, the comparison fails and the
					// section is skipped.
					StringTokenizer st = new StringTokenizer(place, " ");
					String name = null;
					String condition = null;
					String value = null;
					int val = -1;
					if(st.hasMoreTokens()){
						name = st.nextToken();
					}
					if(st.hasMoreTokens()){
						condition = st.nextToken();
					}
					if(st.hasMoreTokens()){
						value = st.nextToken();
						try {
							val = Integer.parseInt(value);
						} catch(Exception e){
							log.error("Cannot parse " + value + " to number");
							// An unparseable number clears `value`, so no comparison runs and the
							// section is shown. An unknown operator also leaves the section shown.
							value = null;
						}
					}
					if("stateId".equals(name) && value != null && j != null) {
						if("==".equals(condition) || "=".equals(condition)) {
							if(j.getStateId() == val) {
								skip = false;
							} else {
								skip = true;
							}
						} else if("!=".equals(condition)) {
							if(j.getStateId() != val) {
								skip = false;
							} else {
								skip = true;
							}
						} else if("<".equals(condition)) {
							if(j.getStateId() < val) {
								skip = false;
							} else {
								skip = true;
							}
						} else if("<=".equals(condition)) {
							if(j.getStateId() <= val) {
								skip = false;
							} else {
								skip = true;
							}
						} else if(">".equals(condition)) {
							if(j.getStateId() > val) {
								skip = false;
							} else {
								skip = true;
							}
						} else if(">=".equals(condition)) {
							if(j.getStateId() >= val) {
								skip = false;
							} else {
								skip = true;
							}
						}
					}
					if(log.isDebugEnabled()) {
						log.debug(name +" " + condition + " " + value);
						log.debug("stateId: " + j.getStateId() + " => " + skip);
					}
				}
				// An expression not handled above keeps `skip` false, so its section is shown, or
				// hidden when negated.
				if(negative) {
					skip = !skip;
				}
				
				if(skip) {
					state = 7;
				}			
			} else if(token.equals(">") && state == 6){
				state = 0;
				String place = field.toString().trim();

				boolean negative;

				if(place.startsWith("!")) {
					negative = true;
					place = place.substring(1);
				} else {
					negative = false;
				}
			
				boolean skip = false; 

				if("user_authenticated".equals(place)){
					if(userInfo != null && userInfo.getUsername() != null) {
						skip = false;
					} else {
						skip = true;
					}

				}
				if(negative) {
					skip = !skip;
				}
				if(skip) {
					state = 7;
				}
			} else if (token.equals(">") && state == 2) {
				state = 0;

				/*
				 * vyhledavaci klic
				 */
				String place = field.toString();

				if (type == 1)
				{
					// The submit caption comes from metatag 62, 66 or 67 for cs, de or en. A
					// language outside these, or an empty metatag, gives `OK`.
					String submitText = ""; //$NON-NLS-1$

					if (lang.equals("cs") || lang.equals("cz")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						submitText = pool.getMetatag(62); //$NON-NLS-1$
					}
					else if (lang.equals("de")) //$NON-NLS-1$
					{
						submitText = pool.getMetatag(66); //$NON-NLS-1$
					}
					else if (lang.equals("en")) //$NON-NLS-1$
					{
						submitText = pool.getMetatag(67); //$NON-NLS-1$
					}

					if (submitText.equals("")) //$NON-NLS-1$
					{
						submitText = "OK"; //$NON-NLS-1$
					}

					// Any key containing `hd_logout_button` is a logout link, and the rest of the
					// key becomes its label. The link is shown only to a logged-in user and
					// carries the encoded pool id and language.
					if (place.indexOf("hd_logout_button")>-1)
					{
						long newId = LinkEncoder.encodeId(pool.getComponentId());
						if (userInfo!=null)
						{
							sb.append(getLogoutButton(place, "eid="+newId+"&lang="+escapeHtml(lang))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else if (place.equals("hd_subject")) //$NON-NLS-1$
					{
						// Job texts are HTML-escaped. The deadline and creation date are appended
						// as the job returns them.
						sb.append(escapeHtml(j.getName()));
					}
					else if (place.equals("hd_name")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskUserName()));
					}
					else if (place.equals("hd_e_mail")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskEmail()));
					}
					else if (place.equals("hd_phone")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskPhone()));
					}
					else if (place.equals("hd_company")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskCompany()));
					}
					else if (place.equals("hd_taskid")) //$NON-NLS-1$
					{
						sb.append(String.valueOf(j.getJobSeqId()));
					}
					else if (place.equals("hd_deadline")) //$NON-NLS-1$
					{
						sb.append(j.getDeadline());
					}
					else if (place.equals("hd_description")) //$NON-NLS-1$
					{
						// The description is escaped first and its newlines turned into breaks
						// afterwards, so the inserted break tags survive.
						sb.append(Str.nl2br(escapeHtml(j.getDescription())));
					}
					else if (place.equals("hd_created")) //$NON-NLS-1$
					{
						sb.append(j.getCreatedDate());
					}
					else if (place.equals("hd_comment")) //$NON-NLS-1$
					{
						// The textarea size comes from the metatags read at the top of this
						// method.
						sb.append("<textarea name='comment' rows='" + textHeight + "' cols='" + textWidth + "'></textarea>");
					}
					else if (place.equals("hd_attachment")) //$NON-NLS-1$
					{
						sb.append("<input type='file' name='file'>");
					}
					else if (place.equals("hd_url")) //$NON-NLS-1$
					{
						sb.append("<input name='url'>");
					}
					else if (place.equals("hd_filedesc")) //$NON-NLS-1$
					{
						sb.append("<input name='fileDesc'>"); //$NON-NLS-1$
					}
					else if (place.equals("hd_submit")) //$NON-NLS-1$
					{
						sb.append("<input type='submit' value='" + submitText + "'>");
					}
					else if (place.equals("hd_place")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskPlace()));
					}
					else if (place.equals("hd_user_id_extern")) //$NON-NLS-1$
					{
						sb.append(escapeHtml(j.getHelpdeskUserId()));
					}
					else if (place.equals("hd_overview_url")) //$NON-NLS-1$
					{
						long newId = LinkEncoder.encodeId(pool.getComponentId());
						sb.append("HelpdeskOverview?eid=" + newId + "&lang=" + escapeHtml(lang)); //$NON-NLS-1$
					}
					else if (place.equals("hd_priority")) //$NON-NLS-1$
					{
						// The priority indexes into the jobpool's label list for the language, and
						// every language other than cs and en uses the German labels. Without
						// jobpool labels, a resource-bundle "not specified" text plus `1` to `5`
						// is used. For example, priority 0 gives the "not specified" text and 3
						// gives `3`.
						int prio;
						if (hs==null)
						{
							prio = j.getPriority();
						}
						else
						{
							prio = hs.getPriority();
						}
						List labels;
						if (lang.equals("cz") || lang.equals("cs")) //$NON-NLS-1$ //$NON-NLS-2$
						{
							labels = jp.getCzechPriorityLabels();
							// zkus nacist defaultni jazyk
							if (labels == null)
							{
								ResourceBundle rb_cz;
								rb_cz = ResourceBundle.getBundle(
									"cz.zenvovan.jobpool.ApplicationResources", new Locale("cs", "CZ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								labels = new ArrayList();
								labels.add(rb_cz.getString("job.priority.not_specified")); //$NON-NLS-1$
								labels.add("1"); //$NON-NLS-1$
								labels.add("2"); //$NON-NLS-1$
								labels.add("3"); //$NON-NLS-1$
								labels.add("4"); //$NON-NLS-1$
								labels.add("5"); //$NON-NLS-1$
							}
						}
						else if (lang.equals("en")) //$NON-NLS-1$
						{
							labels = jp.getEnglishPriorityLabels();
							// zkus nacist defaultni jazyk
							if (labels == null)
							{
								ResourceBundle rb_en;
								rb_en = ResourceBundle.getBundle(
									"cz.zenvovan.jobpool.ApplicationResources", new Locale("en", "GB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								labels = new ArrayList();
								labels.add(rb_en.getString("job.priority.not_specified")); //$NON-NLS-1$
								labels.add("1"); //$NON-NLS-1$
								labels.add("2"); //$NON-NLS-1$
								labels.add("3"); //$NON-NLS-1$
								labels.add("4"); //$NON-NLS-1$
								labels.add("5"); //$NON-NLS-1$
							}
						}
						else
						{
							labels = jp.getGermanPriorityLabels();
							if (labels == null)
							{
								ResourceBundle rb_ge;
								rb_ge = ResourceBundle.getBundle(
									"cz.zenvovan.jobpool.ApplicationResources", new Locale("de", "DE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								labels = new ArrayList();
								labels.add(rb_ge.getString("job.priority.not_specified")); //$NON-NLS-1$
								labels.add("1"); //$NON-NLS-1$
								labels.add("2"); //$NON-NLS-1$
								labels.add("3"); //$NON-NLS-1$
								labels.add("4"); //$NON-NLS-1$
								labels.add("5"); //$NON-NLS-1$
							}
						}
						// A negative priority prints nothing.
						if (prio>=0)
						{
							sb.append(labels.get(prio).toString());
						}
					}
					else if (place.startsWith("dynamicFields.")) //$NON-NLS-1$
					{
						// `dynamicFields.<name>[.<mode>]` is delegated with the job's state, which
						// decides editability.
						sb.append(placeDynamicFields(place, dynamicFields, usedDynamicFields, values, langId, j.getStateId()));
					}
				}

				if (type == 2)
				{
					// History entries (type 2) support date, author, comment, URL, attachment and
					// dynamic-field keys.
					if (place.equals("hd_date")) //$NON-NLS-1$
					{
						sb.append(hs.getCreated());
					}
					else if (place.equals("hd_name")) //$NON-NLS-1$
					{
						User u = hs.getCreatedBy();
						// A non-zero creator id is an operator, shown with a prefix and the
						// operator's name. Id 0 is the customer, shown with the job's helpdesk
						// user name.
						if (u.getId() != 0)
						{
							sb.append(rs.translate("helpdesk.operator")); //$NON-NLS-1$
							sb.append(u.getFirstname()).append(" ").append(u.getLastname()); //$NON-NLS-1$
						}
						else
						{
							sb.append(rs.translate("helpdesk.customer")); //$NON-NLS-1$
							sb.append(escapeHtml(j.getHelpdeskUserName()));
						}
					}
					else if (place.equals("hd_comment")) //$NON-NLS-1$
					{
						// The state id picks a translated description. State -4 prints none, 16
						// names the assignee or reports removal, and 202 adds the new price,
						// currency and deadline when they are set.
						switch (hs.getStateId())
						{
							case -4 :
							{
								break;
							}
							case 0 :
							{
								sb.append(rs.translate("state.created")); //$NON-NLS-1$
								break;
							}
							case 1 :
							{
								sb.append(rs.translate("state.just_created")); //$NON-NLS-1$
								break;
							}
							case 3 :
							{
								sb.append(rs.translate("state.wait_for_asign")); //$NON-NLS-1$
								break;
							}
							case 4 :
							{
								sb.append(rs.translate("state.createdfor")); //$NON-NLS-1$
								User createdFor = hs.getAssignedTo();
								if (createdFor!=null)
								{
									sb.append(" : "); //$NON-NLS-1$
									sb.append(createdFor.getFirstname());
									sb.append(" ");
									sb.append(createdFor.getLastname());									
								}
								break;
							}
							case 10 :
							{
								sb.append(rs.translate("state.taken")); //$NON-NLS-1$
								break;
							}
							case 13 :
							{
								sb.append(rs.translate("state.returned")); //$NON-NLS-1$
								break;
							}
							case 20 :
							{
								sb.append(rs.translate("state.finished")); //$NON-NLS-1$
								break;
							}
							case 23 :
							{
								sb.append(rs.translate("state.returnedpm")); //$NON-NLS-1$
								break;
							}
							case 25 :
							{
								sb.append(rs.translate("state.approved")); //$NON-NLS-1$
								break;
							}
							case 30 :
							{
								sb.append(rs.translate("state.confirmed")); //$NON-NLS-1$
								break;
							}
							case 35 :
							{
								sb.append(rs.translate("state.invoiced")); //$NON-NLS-1$
								break;
							}
							case 50 :
							{
								sb.append(rs.translate("state.archived")); //$NON-NLS-1$
								break;
							}
							case 40 :
							{
								sb.append(rs.translate("state.disabled")); //$NON-NLS-1$
								break;
							}
							case 16 :
							{
								User user = hs.getAssignedTo();
								if (user != null)
								{
									sb.append(rs.translate("state.assigned")); //$NON-NLS-1$
									sb.append(" : "); //$NON-NLS-1$
									sb.append(user.getFirstname());
									sb.append(" ");
									sb.append(user.getLastname());
								}
								else
								{
									sb.append(rs.translate("state.takenaway")); //$NON-NLS-1$
								}
							}
							break;
							case 201 :
							{
								sb.append(rs.translate("state.wait_for_info"));
								break;
							}
							case 202 :
							{
								if (hs.getCondId() == 3)
								{
									sb.append(rs.translate("state.new_cond_created"));									
								}
								else
								{
									sb.append(rs.translate("state.new_conditions")); //$NON-NLS-1$
								}
								if (!Utils.isEmpty(hs.getPrice()) || !Utils.isEmpty(hs.getCurrency()))
								{
									sb.append(" ").append(hs.getPrice()).append(" ").append(hs.getCurrency());
								}
								if (!Utils.isEmpty(hs.getDeadline()))
								{
									sb.append(" ").append(hs.getDeadline());
								}
								break;
							}
							default :
							{
								// Any other state id falls back to the condition id: 1 to 9 have
								// texts and anything else prints nothing.
								switch (hs.getCondId())
								{
									case 1 :
									{
										sb.append(rs.translate("state.info_given"));
										break;
									}			
									case 2 :
									{
										sb.append(rs.translate("state.taken_back"));
										break;
									}
									case 3 :
									{
										if (hs.getStateId() == 202)
										{
											sb.append(rs.translate("state.new_cond_created"));									
										}
										else
										{
											sb.append(rs.translate("state.new_conditions")); //$NON-NLS-1$
										}
										if (!Utils.isEmpty(hs.getPrice()) || !Utils.isEmpty(hs.getCurrency()))
										{
											sb.append(" ").append(hs.getPrice()).append(" ").append(hs.getCurrency());
										}
										if (!Utils.isEmpty(hs.getDeadline()))
										{
											sb.append(" ").append(hs.getDeadline());
										}
										break;								
									}
									case 4 :
									{
										sb.append(rs.translate("state.new_cond_accepted"));
										break;
									}			
									case 5 :
									{
										sb.append(rs.translate("state.new_cond_rejected"));
										break;
									}			
									case 6 :
									{
										sb.append(rs.translate("state.new_cond_taken_back"));
										break;
									}			
									case 7 :
									{
										sb.append(rs.translate("state.task_approved_to_real"));
										break;
									}			
									case 8 :
									{
										sb.append(rs.translate("state.imp_accepted_ass"));
										break;
									}			
									case 9 :
									{
										sb.append(rs.translate("state.imp_reject_ass"));
										break;
									}			
								}
							}
							break;
						}

						// The separator and the entry's comments, with newlines turned into
						// breaks, follow every state text, even an empty one.
						sb.append(" / ");
						sb.append(Str.nl2br(hs.getComments()));
					}
					else if (place.equals("hd_url")) //$NON-NLS-1$
					{
						sb.append(hs.getJobURL());
					}
					else if (place.equals("hd_attachment")) //$NON-NLS-1$
					{
						// Each attachment is a string array. Element 0 is the id in the download
						// link and element 2 is the link text.
						for (Iterator itr = hs.getAttachments().iterator(); itr.hasNext();)
						{
							String[] e = (String[]) itr.next();
							sb.append("<a target='_new' href='../file.do?hd=true&id=").append(e[0]).append("'>")
									.append(e[2]).append("</a><BR>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else if (place.startsWith("dynamicFields.")) //$NON-NLS-1$
					{
						sb.append(placeDynamicFields(place, dynamicFields, usedDynamicFields, values, langId, j.getStateId()));
					}

				}
			}
			else if (state == 2 || state == 6 || state==9 /* hd_priority */)
			{
				if (token.equals("hd_priority"))
				{
					// vypisuju prioritu
					int prio;
					if (hs == null)
					{
						prio = j.getPriority();
					}
					else
					{
						prio = hs.getPriority();
					}
					List labels;
					if (lang.equals("cs") || lang.equals("cz")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						labels = jp.getCzechPriorityLabels();
						// zkus nacist defaultni jazyk
						if (labels == null)
						{
							ResourceBundle rb_cz;
							rb_cz = ResourceBundle.getBundle(
								"cz.zenvovan.jobpool.ApplicationResources", new Locale("cs", "CZ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							labels = new ArrayList();
							labels.add(rb_cz.getString("job.priority.not_specified")); //$NON-NLS-1$
							labels.add("1"); //$NON-NLS-1$
							labels.add("2"); //$NON-NLS-1$
							labels.add("3"); //$NON-NLS-1$
							labels.add("4"); //$NON-NLS-1$
							labels.add("5"); //$NON-NLS-1$
						}
					}
					else if (lang.equals("en")) //$NON-NLS-1$
					{
						labels = jp.getEnglishPriorityLabels();
						// zkus nacist defaultni jazyk
						if (labels == null)
						{
							ResourceBundle rb_en;
							rb_en = ResourceBundle.getBundle(
								"cz.zenvovan.jobpool.ApplicationResources", new Locale("en", "GB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							labels = new ArrayList();
							labels.add(rb_en.getString("job.priority.not_specified")); //$NON-NLS-1$
							labels.add("1"); //$NON-NLS-1$
							labels.add("2"); //$NON-NLS-1$
							labels.add("3"); //$NON-NLS-1$
							labels.add("4"); //$NON-NLS-1$
							labels.add("5"); //$NON-NLS-1$
						}
					}
					else
					{
						labels = jp.getGermanPriorityLabels();
						if (labels == null)
						{
							ResourceBundle rb_ge;
							rb_ge = ResourceBundle.getBundle(
								"cz.zenvovan.jobpool.ApplicationResources", new Locale("de", "DE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							labels = new ArrayList();
							labels.add(rb_ge.getString("job.priority.not_specified")); //$NON-NLS-1$
							labels.add("1"); //$NON-NLS-1$
							labels.add("2"); //$NON-NLS-1$
							labels.add("3"); //$NON-NLS-1$
							labels.add("4"); //$NON-NLS-1$
							labels.add("5"); //$NON-NLS-1$
						}
					}
					if (prio>=0)
					{
						sb.append(labels.get(prio).toString());
					}					
					
				}
				else
				{
					// skladam klic
					field.append(token);
				}
			} else if(state == 7 || state == 8){
				// cekam <# na konec.
			} else {
				// token je neco jineho
				sb.append(token);
			}
		}

		/**
		 * formulare ve starych sablonach nemaji
		 */
		if (type == 1 && !form1 && subType == 1)
		{
			// A detail template without a body tag gets the form opening appended at its end, so
			// the comment fields still post. Only the header (subType 1) gets this fallback.
			sb.append("<form enctype=\"multipart/form-data\" name=\"form1\" action=\"../servlet/Helpdesk\" method=\"post\">"); //$NON-NLS-1$
			sb.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskComment\">"); //$NON-NLS-1$
			sb.append("<input type=\"hidden\" name=\"jpid\" value=\"" + jp.getId() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<input type=\"hidden\" name=\"jid\" value=\"" + j.getId() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<input type=\"hidden\" name=\"id\" value=\"" + id + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + escapeHtml(lang) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return sb.toString();
	}

	/**
	 * Naplneni funkce finalize
	 * 
	 * @throws Throwable
	 */
	@Override
	public void finalize() throws Throwable
	{
		// Only delegates to the superclass. It exists for the override alone.
		super.finalize();
	}

	/**
	 * Generator kodu pro dynamicka pole hd_dynamicField.
	 */
	@SuppressWarnings("unchecked")
	public String placeDynamicFields(String place, Map dynamicFields, Map usedDynamicFields, Map values, int idLang, int stateJob)
	{
		ResourceBundle res;
		// The bundle for the current `lang` supplies the read-only checkbox texts.
		res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
		StringBuffer result = new StringBuffer();
		// The key is parsed on dots. `dynamicFields.prio` is mode 0, `dynamicFields.prio.edit` is
		// mode 1, and any other suffix such as `dynamicFields.prio.value` is mode 2, which never
		// renders an input.
		int dotIndex = place.indexOf("."); //$NON-NLS-1$
		int dot2Index = place.indexOf(".", dotIndex+1); //$NON-NLS-1$
		String dynamicFieldName = null;
		int fType = 0; // 0 - pouze zobrazeni 1 - form s moznosti editace parametru 
		// 2 pouze hodnoty
		
		if (dot2Index < 0) {
			dynamicFieldName = place.substring(dotIndex+1);
		} else {
			dynamicFieldName = place.substring(dotIndex+1, dot2Index);
			String sType = place.substring(dot2Index + 1);
			if (sType!=null && sType.startsWith("edit"))
			{
				// form s moznosti editace parametru
				fType = 1;
			}
			else
			{
				// pouze hodnoty
				fType = 2;
			}
		} 
		// A name missing from the map, because it is hidden or not initialized, produces an empty
		// string.
		DynamicFieldBean dfb = (DynamicFieldBean) dynamicFields.get(dynamicFieldName);
		if (dfb != null) {
			UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFields.get(new Integer(dfb.getId()));
			// The job's stored value is looked up by field id. When there is none, the field's
			// default value is used.
			String value = (String) values.get(new Integer(dfb.getId()));
			if (value == null) {
				value = dfb.getDefaultValue();
			}
			// The job state is translated first. The editable flag is then taken from access entry
			// 2, keyed by that translated state.
			stateJob = EditJobAction.translateJobStateForAccessDF(stateJob);
			boolean editable = ((Boolean) ((Map) udfb.getAccess().get(new Integer(2))).get(new Integer(stateJob))).booleanValue();
			if(editable && (fType == 0 || fType == 1 )) {
				String checkedRad;
				String selected;
				String selectIdent;
				String checked;
				switch (dfb.getType()) {					 
					// Only active options become radio buttons. The one whose identifier equals
					// the value is checked, and the input name is the full placeholder key.
					case 1: // prepinace
						TreeSet options = dfb.getOptions();
						Iterator i = options.iterator();
						selectIdent = value;
						while(i.hasNext()){
							OptionDynamicFieldBean odfb = (OptionDynamicFieldBean) i.next();
							if (odfb.isActive()){
								checkedRad = "";
								if(selectIdent.equals(odfb.getOptionIdent())){
									checkedRad = "checked=\"checked\"";
								}
								result.append("<input name=\"" + place + "\" type = \"radio\" value=\""+odfb.getOptionIdent()+"\" " + checkedRad + "> ");
								result.append(odfb.getLabel(idLang).getValue());
								result.append("<br/>");	
							}
						}
						break;
					case 2: // rozbalovaci seznam
						result.append("<select name=\"" + place + "\">");
						selectIdent = value;
						// The dropdown lists only the options the current value may transition to,
						// then keeps the active ones and preselects the current value.
						TreeSet<OptionDynamicFieldBean> listDropDown = dfb.getOptionsByTransition(selectIdent);
						for(OptionDynamicFieldBean odfb:listDropDown){
							if (odfb.isActive()){
								selected = "";
								if(selectIdent.equals(odfb.getOptionIdent())){
									selected = "selected=\"selected\"";
								}
								result.append("<option value=\"" +odfb.getOptionIdent()+"\" "+selected+">"+odfb.getLabel(idLang).getValue()+"</option>");
							}
						}
						result.append("</select>");
						break;
					// A checkbox is checked when the value is `on`. A hidden `<key>.isChecked`
					// input with `false` goes along with it.
					case 3: // zaskrtavaci pole
						checked = "";
						if (value.equals("on")){
							checked = "checked=\"checked\"";
						}							
						result.append("<input name=\"" + place + "\" type = \"checkbox\" value = \"on\" "+checked+" />");
						result.append("<input name=\""+place+".isChecked\" type=\"hidden\" value=\"false\"/>");
						break;					
					case 4: // textarea
						// Textarea columns come from `limit2` and rows from `limit1`, and the
						// value is placed inside.
						result.append("<textarea name=\"" + place + "\" cols=\"" + dfb.getLimit2() + "\" rows=\"" + dfb.getLimit1() + "\"/>");
						result.append(value);
						result.append("</textarea>");
						break;
					case 5: // textove pole
						// For a text input, `limit1` sets the visible size and `limit2` the
						// maximum length.
						result.append("<input name=\"" + place + "\" type = \"text\" value = \"" + value + "\" size = \"" + dfb.getLimit1() + "\" maxlength=\"" + dfb.getLimit2() +"\"/>");
						break;
					// Types 9 and 11 render the same date input with a 20-character limit. They
					// differ only in the boolean passed to the validation function.
					case 9: // datum
						result.append("<input name=\"" + place + "\" id=\"" + place + "\" type = \"text\" value = \"" + value + "\" size = \"" + 20 + "\" maxlength=\"" + 20 +"\" onblur=\"" + Utils.ON_BLUR_INPUT_DATE_VALIDATE
								+";func(this,false);\"/>");
						break;
					case 10: // cislo
						// Type 10 always starts at `0`. Type 12 below shows the stored value, and
						// both get number-key validation.
						result.append("<input name=\"" + place + "\" type = \"text\" value = \"" + "0"+ "\" size = \"" + "20"+ "\" maxlength=\"" + "20" +"\" onkeypress=\""+ Utils.ON_PRESS_INPUT_NUMBER_VALIDATE
								+";return func(event,this.value);\"/>");	
						break;
					case 11: // datum
						result.append("<input name=\"" + place + "\" id=\"" + place + "\"type = \"text\" value = \"" + value + "\" size = \"" + 20 + "\" maxlength=\"" + 20 +"\" onblur=\"" + Utils.ON_BLUR_INPUT_DATE_VALIDATE
								+";func(this,true);\"/>");
						break;
				
					case 12:
						result.append("<input name=\"" + place + "\" type = \"text\" value = \"" + value + "\" size = \"" + 20+ "\" maxlength=\"" + 20 +"\" onkeypress=\""+ Utils.ON_PRESS_INPUT_NUMBER_VALIDATE
								+";return func(event,this.value);\"/>");	
						break;
					default:
						// Any other type only logs a warning and produces no markup.
						log.warn("unknow dynamic field");
						break;					
				}
			}else{				
				String showValue = null;
				// Read-only mode: text, number and date types show the raw value.
				if(dfb.getType() == 5 ||
					dfb.getType() == 4 ||
					dfb.getType() == 10 ||
					dfb.getType() == 12 ||
					dfb.getType() == 9 ||
					dfb.getType() == 11){
					showValue = value;
				}
				// A checkbox shows the translated on or off text from the bundle.
				if(dfb.getType() == 3){
					if (value.equals("on")){
						showValue = res.getString("dynamicField.checkbox.on");
					}
					else {
						showValue = res.getString("dynamicField.checkbox.off");
					}
				}
				if(dfb.getType() == 1 || dfb.getType() == 2){
					// For radio and dropdown fields, `neni` or an empty value shows nothing.
					// Otherwise the label of the option with that identifier is shown, and the
					// last match wins when identifiers repeat.
					if(value.equals("neni") || value.length()==0)
					{
						showValue = "";
					}
					else
					{
						Set options = dfb.getOptions();
						// The iteration holds the options set's monitor, so other code that
						// synchronizes on the same set cannot change it mid-loop.
						synchronized(options)
						{
							Iterator i = options.iterator();
							while(i.hasNext()){
								OptionDynamicFieldBean o = (OptionDynamicFieldBean) i.next(); 
								if (value.equals(o.getOptionIdent()))
								{
									showValue = o.getLabel(idLang).getValue();
								}
							}
						}
					}
				}				
				result.append(showValue);

			}	
		}
		return result.toString();
	}
}
