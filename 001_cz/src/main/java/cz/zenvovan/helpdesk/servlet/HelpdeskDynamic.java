/*
 * Serves a public helpdesk form page. The request's eid names a pool, the pool's metatags pick the
 * language and an HTML template, and replacePlaceholders turns that template into the page written
 * to the response. process decodes the pool and works out the logged-in user, either from a
 * one-time key in a servlet-context table or through HelpdeskView, which may instead render a
 * login page that is returned in place of the form. It also collects the visible dynamic fields
 * with labels for the chosen language, and stores the other request parameters as hidden inputs in
 * a per-thread slot. replacePlaceholders scans the template token by token with a small state
 * machine: it wraps the body in a multipart form posting to the Helpdesk servlet and replaces each
 * <#name> placeholder with a control, a value or a conditional block. process must fill the
 * ThreadLocal before replacePlaceholders runs on the same thread.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.TextTokenizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * One instance serves all requests, so the per-request data in process is kept in local variables
 * or in the ThreadLocal.
 */
public class HelpdeskDynamic extends HttpServlet{

    protected String lang;
    protected String customs;

	/**
	 * Obtained once in the constructor and shared by all requests; it opens pools, label
	 * collections and dynamic fields.
	 */
	private ComponentBuilder builder;
	private Logger log = Logger.getLogger(HelpdeskDynamic.class);

	private Map<String, String[]> requestMap;

	/**
	 * Holds the hidden-input HTML built in process for the current request. It is per thread so
	 * that concurrent requests on the shared servlet instance do not read each other's parameters.
	 * Each request overwrites it before replacePlaceholders reads it.
	 */
	private final ThreadLocal<String> currentCustoms = new ThreadLocal<String>();

	public HelpdeskDynamic() {
	    this.builder = HelpdeskFactory.newInstance().getComponentBuilder();
	}

	/**
	 * GET and POST are handled the same way.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		process(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		process(request,response);
	}

	/**
	 * Writes one response: the login page from HelpdeskView, the filled template of the pool, or
	 * an empty body when the chosen language is switched off. The pool is closed both on the
	 * login-page return and at the normal end.
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) {
		try{
			// eid carries the pool id in encoded form; LinkEncoder.decodeId reverses the encodeId
			// used for the logout and overview links built in replacePlaceholders.
			String eid = request.getParameter("eid");
			long encodedId = Long.parseLong(eid);
			int id = LinkEncoder.decodeId(encodedId);
			HelpdeskPool pool = builder.getHelpdeskPool(id);
            // Metatags 300 and 400 are read as the two login flags, which the log messages call
            // isLDAPActive and isDBActive; a value of 1 turns one on. A non-numeric value is
            // logged and leaves the flag at 0.
            int ldapActive = 0;
            if (pool != null) {
                try {
                    ldapActive = pool.getMetatagAsInt(300);
                } catch (NumberFormatException ex) {
                    log.warn("Geting isLDAPActive failed", ex);
                }
            }

            int dbActive = 0;
            if (pool != null) {
                try {
                    dbActive = pool.getMetatagAsInt(400);
                } catch (NumberFormatException ex) {
                    log.warn("Geting isDBActive failed", ex);
                }
            }

            String lid = request.getParameter("lid");
            // Copying the parameters into a HashMap gives the HelpdeskView calls their own map,
            // separate from the request's.
            Map<String, String[]> requestMap = new HashMap<String, String[]>(request.getParameterMap());

			HelpdeskUser userInfo = null;

            log.debug("lid " + lid + " " + ldapActive + "/" + dbActive);
            int needL = 0;

            // When a login flag is on and a lid key is present, the user comes from the user_infos
            // table in the servlet context or, failing that, from HelpdeskView. Otherwise
            // HelpdeskView is asked only when a flag is on; with both flags off, the session user
            // is dropped.
            if (((ldapActive == 1) || (dbActive == 1)) && (lid != null)) {
                // Form decoding of the query turns '+' into a space, so spaces are turned back
                // into '+' before the key is looked up.
                lid = lid.replace(' ','+');
                // The table entry is removed right after the lookup, so a given lid works only
                // once.
                Hashtable ht = (Hashtable)getServletContext().getAttribute("user_infos");
                if (ht !=null) {
                    userInfo = (HelpdeskUser) ht.get(lid);

                    if (userInfo != null) {
                        // A found entry is copied into the session under the same attribute name.
                        request.getSession().setAttribute("user_infos", userInfo);
                    } else {
                        userInfo = HelpdeskView.getUserInfo(request, requestMap, pool.getComponentId());
                    }

                    //remove after get
                    ht.remove(lid);
                }

                if (userInfo == null) {
                    log.info("Key " + lid + " not found!");
                }
            } else {
                // needL starts from metatag 330 and is cleared once a user is known.
                needL = pool.getMetatagAsInt(330);
                if ((ldapActive == 1) || (dbActive == 1)) {
                    userInfo = HelpdeskView.getUserInfo(request, requestMap, pool.getComponentId());
                    if (userInfo != null) {
                        needL = 0;
                    }
                } else {
                    // With both login flags off, no stored user may carry over into this request.
                    request.getSession().removeAttribute("user_infos");
                }
            }
            log.debug("User info: "+userInfo);

			// and now prepare hidden fields of the entered parameters
			StringBuffer sb = new StringBuffer();
			// Every parameter except eid, lang, lid and names starting with ldap_ or db_ is echoed
			// as a hidden input so that the form submission carries it on. getParameter yields
			// only the first value of a repeated name. Name and value are escaped because both
			// come straight from the request; for example, x=1 gives <input type='hidden' name='x'
			// value='1'>.
			Enumeration enums = request.getParameterNames();
			while(enums.hasMoreElements()){
				String name = (String)enums.nextElement();
				if (name.equals("eid") || name.equals("lang") ||
						name.equals("lid") || name.startsWith("ldap_") || name.startsWith("db_"))
					continue;

				String value = request.getParameter(name);
				sb.append("<input type='hidden' name='").append(escapeHtml(name)).append("' value='");
				sb.append(escapeHtml(value)).append("'>\n");
			}
			// Stored per thread for replacePlaceholders, which writes it right after the opening
			// of form1.
			currentCustoms.set(sb.toString());

			// Metatag 18 must be "1" for any page output. lang comes from the request, or else
			// from metatag 17, and "cz" is normalised to "cs".
			boolean allowed = pool.getMetatag(18).equals("1");
			String lang = request.getParameter("lang");
			if (lang==null)	lang = pool.getMetatag(17);
			if (lang.equals("cz")) lang = "cs";
			// The defaults (template metatag 6, label language 2, delta 0) serve the cs case and
			// any language without its own branch. Each branch runs only while allowed is still
			// true and narrows it by that language's own switch. For lang de, the page shows only
			// if metatag 19 is "on", using template metatag 23, label language 3 and delta 2.
			int codeId = 6;
			int langId = 2;
			int delta = 0;
			if (allowed && lang.equals("cs")) {
				allowed = pool.getMetatag(16).equals("on");
				codeId = 6;
				langId = 2;
			}
			if (allowed && lang.equals("de")) {
				allowed = pool.getMetatag(19).equals("on");
				codeId = 23;
				langId = 3;
				delta = 2;
			}
			if (allowed && lang.equals("en")) {
				allowed = pool.getMetatag(20).equals("on");
				codeId = 24;
				langId = 1;
				delta = 1;
			}

            // The login flags are read again here. When either is 1, HelpdeskView may render a
            // login page that uses eid as the hidden id; a non-null page is sent instead of the
            // form, and the method returns after closing the pool. Otherwise userInfo is replaced
            // by a fresh getUserInfo result.
            if (pool.getMetatagAsInt(300) == 1 || pool.getMetatagAsInt(400) == 1) {
                String id_name = "eid";
                String id_value = eid;

                String loginPage = HelpdeskView.renderLoginPage(request, response, pool, null, delta, lang, id_name, id_value, requestMap);
                if (loginPage != null) {
                    response.setContentType("text/html;charset=UTF-8");
                    PrintWriter pw = response.getWriter();
                    pw.println(loginPage);
                    pool.close();
                    return;
                }

                //user stays logged in
                userInfo = HelpdeskView.getUserInfo(request, requestMap, pool.getComponentId());
            }


            Map conds = new HashMap();
            // Loads the fields configured for the pool given by metatag 52.
            List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields()
                                .loadUsedDynamicField(pool.getMetatagAsInt(52));
            // <dynamicFieldId, UsedDynamicFieldBean>
            TreeMap usedDynamicField = new TreeMap();
            // Only fields whose visibility map holds true under key 2 are kept. They are keyed by
            // dynamic field id in a TreeMap, so later loops see them in ascending id order. A
            // missing entry under key 2 would fail on unboxing.
            for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
                Boolean isVisible = (Boolean)udfb.getVisible().get(2);
                if (isVisible) {
                    usedDynamicField.put(udfb.getIdDynamicField(), udfb);
                }
            }

            //nacteni Labels
            conds.clear();
            // Condition key 240 selects labels by language id, passed as a string; the resulting
            // collection is shared by every field below.
            conds.put(new Integer(240), String.valueOf(langId));
            Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);

            Map dynamicFieldBeans = new HashMap();
            Iterator usedDynamicFieldIterator = usedDynamicField.values().iterator();
            // Each visible field is opened, filled with the labels and options for the language,
            // turned into a bean keyed by its name (the name templates use after
            // "dynamicFields."), and then closed, initialized or not. Uninitialized fields are
            // left out of the map, so their placeholders find no bean.
            while (usedDynamicFieldIterator.hasNext()) {
                UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
                HelpdeskDynamicField hdf
                        = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
                if (hdf.isInitialized()) {
                    hdf.loadLabels(idLabelForLang);
                    hdf.loadOptions(idLabelForLang);
                    DynamicFieldBean dfb = hdf.getAsBean();
                    // The display label is the one for langId.
                    dfb.setShowLabel(dfb.getLabel(langId).getValue());
                    dynamicFieldBeans.put(dfb.getName(), dfb);
                }
                hdf.close();
            }

	    	// Okay, we have loaded all the pairs from DB
            response.setContentType("text/html;charset=UTF-8");
			PrintWriter pw = response.getWriter();
			// When allowed is false, the response gets a content type but no body.
			if (allowed) pw.println(replacePlaceholders(pool.getMetatag(codeId), id, pool, lang, langId, userInfo, dynamicFieldBeans, usedDynamicField));
			if (pool!=null) pool.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the template code with its placeholders replaced. id is the plain pool id written
	 * into form1, idLang selects option labels, and dynamicFields and usedDynamicFields are the
	 * maps built in process, keyed by field name and by field id.
	 */
	protected String replacePlaceholders(String code, int id,
	        HelpdeskPool pool, String lang, int idLang,
            HelpdeskUser userInfo, Map dynamicFields, Map usedDynamicFields) {
        // The bundle for lang supplies the checkbox on/off texts for read-only dynamic fields.
        ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
        String customs = currentCustoms.get();

        // The description textarea is 30 columns by 6 rows unless metatag 29 is non-empty; then
        // metatags 56 and 57 are used. The width is assigned before the height is parsed, so if
        // only 57 is non-numeric, the width from 56 stays and the height stays 6.
        int textWidth = 30;
        int textHeight = 6;
        try {
            if (pool.getMetatag(29) != null && pool.getMetatag(29).length() > 0) {
                textWidth = Integer.parseInt(pool.getMetatag(56));
                textHeight = Integer.parseInt(pool.getMetatag(57));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

		TextTokenizer t = new TextTokenizer(code, true);
		LazyStringBuffer field = null;
		LazyStringBuffer prefix = null;
		// first is appended to sb while still empty and is filled only after the scan, and only
		// when no body tag was found, so the form opening it then receives lands at the start of
		// the output. prefix and elementPrefix are used the same way: each is placed in sb first
		// and completed later.
		LazyStringBuffer first = new LazyStringBuffer();
		LazyStringBuffer sb = new LazyStringBuffer().append(first);
		LazyStringBuffer elementPrefix = null;
		LazyStringBuffer elementSuffix = null;
		boolean form1 = false;
		boolean form2 = false;
		// In the states, 6 to 8 handle <#if ...> ... <#endif>: 6 collects the condition, 7 drops
		// every token while a block is skipped, and 8 waits for the '>' of the endif.
		int state = 0;

        // Counter for the id attribute of date fields (types 9 and 11), giving inputId1, inputId2
        // and so on within one page.
        int inputId = 1;



		//   Finite Automaton
		//   state: 0 ... Normal text
		//          1 ... Just after '<'
		//			2 ... after '#', reading CODE until '>' or white space
		//			3 ... after '>', in <body>, reading text until '>' - after '>'
		//							is document text, form1 and form2 is inserted
		//			4 ... after '</'
		//			5 ... after '</body', reading text until '>' - after it
		//							 nothing should be
		//			6 ... reading code, until > occurs
		//			7 ... step over...
		//			8 ... after if and >, close if
		//
		//          In first state just output char and that's all
		//          Second state read whole word and make branch


		while(t.hasNext()){
			String token = t.next().toString();

			// A '<' in normal text is not written yet. An empty prefix buffer takes its place, so
			// that text can be inserted before the tag later, as happens for </body>.
			if (token.equals("<") && (state==0)) {
				state=1;
				prefix = new LazyStringBuffer();
				sb.append(prefix);
			} else
			if (token.equals("#") && (state==1)) {
				// Just after #
				state=2;
				// '<#' starts a placeholder. elementPrefix will receive the opening of the
				// generated tag, such as '<input name="'. The name tokens that follow are echoed
				// into sb after it and so become the name attribute, while field collects the same
				// tokens as the placeholder name.
				elementPrefix = new LazyStringBuffer();
				elementSuffix = new LazyStringBuffer();
				sb.append(elementPrefix);
				field = new LazyStringBuffer();
			} else
			if (token.equals("form") && (state==1)) {
				// Outside of value
				state=0;
				// Tags other than body and closing tags are written back unchanged, with their
				// '<'.
				sb.append("<").append("form");
			} else
			if (token.equals("input")&& (state==1)) {
				// Outside of value
				state=0;
				sb.append("<").append("input");
			}

			else if (token.equals("body") && (state==1)) {
				// <body found (but not </body)
				state=3;
				// Opening body tag: text up to its '>' is copied in state 3, after which form1 is
				// opened.
				sb.append("<").append(token);
			} else if (token.equals("/") && (state==1)) {
				// </ found in body
				state=4;
				sb.append("<").append(token);
			} else if (token.equals("if") && (state==2)) {
                // After '#if', the condition tokens go into field, not into sb.
                state = 6;
            } else if (token.equals("endif") && (state==7)) {
                // An endif ends a block only while skipping. An endif reached while not skipping
                // is handled as a normal placeholder that outputs nothing.
                state = 8;
            } else if (token.equals(">") && (state==8)) {
                state = 0;
            } else if (state==1) {
				// unknown stripped
				state=0;
				sb.append("<").append(token);
			} else if (token.equals("form") && (state==4)) {
				state=0;
				sb.append("form");
			} else if (token.equals("body") && (state==4)) {
				// '</body': wait for its '>' so the form can be closed before it.
				state=5;
				sb.append(token);
			} else if (state==4) {
				state=0;
				sb.append(token);
			}

            else if (token.equals(">") && (state==3)) {
				// The body's '>' is written, then form1 opens with the event, the plain pool id,
				// the escaped language and the carried request parameters, so the whole body
				// content sits inside the form. For example, <body bgcolor=white> becomes <body
				// bgcolor=white><form ... name="form1" ...> followed by the hidden inputs.
				sb.append(token);
				state = 0;
				// first form
				sb.append("<form enctype=\"multipart/form-data\" name=\"form1\" action=\"../servlet/Helpdesk\" method=\"post\">");
				sb.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskInquiry\">");
				sb.append("<input type=\"hidden\" name=\"pool\" value=\"" + id + "\">");
				sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + escapeHtml(lang) + "\">");
				sb.append(customs);
				form1 = true;
			} else

			// second form or only begin?
			if (token.equals(">") && (state == 5)) {
				state = 0;
				sb.append(token);
                if (userInfo != null) {
                    // These go into the prefix buffer that stands where '</body' began, so the
                    // user's hd_place and hd_user_id_extern values and the closing </form> appear
                    // just before </body>.
                    prefix.append(getHiddenField(userInfo, "hd_place"));
                    prefix.append(getHiddenField(userInfo, "hd_user_id_extern"));
                }
                prefix.append("</form>");
				form2 = true;

            //if body
            } else if (token.equals(">") && (state == 6)) {
                state = 0;
                // Quotes become spaces and are trimmed away, and a leading '!' negates. Only
                // user_authenticated is recognised; it holds when a user with a username is known.
                // Any other name counts as true, so <#if other> shows its block and <#if !other>
                // hides it. For a logged-in user, <#if !user_authenticated> gives skip false,
                // negated to true, so state 7 drops everything up to the next endif.
                String place = field.toString().trim();
                boolean negative = false;
                place = place.replace('"',' ');
                place = place.trim();
                if (place.startsWith("!")) {
                    negative = true;
                    place = place.substring(1);
                } else {
                    negative = false;
                }

                boolean skip = false;

                if ("user_authenticated".equals(place)) {
                    if (userInfo != null && userInfo.getUsername() != null) {
                        skip = false;
                    } else {
                        skip = true;
                    }
                }

                if (negative) {
                    skip = ! skip;
                }

                if (skip) {
                    // Blocks do not nest: the first endif token ends the skip.
                    state = 7;
                }
            // end of if body

            } else if (token.equals(">") && (state == 2)) {
				// End of a placeholder name. The '<' of the generated tag goes into elementPrefix,
				// except for hd_logout_button, hd_overview_url, endif and names ending in .show,
				// which produce no tag of their own.
				state = 0;
                if (field.toString().indexOf("hd_logout_button") == -1)  {
                    if(!(field.toString().equals("hd_overview_url") || field.toString().equals("endif") || field.toString().endsWith(".show"))) elementPrefix.append("<");
                }
                // The submit caption comes from metatag 62, 66 or 67 for Czech, German or English;
                // an empty caption becomes "OK".
                String submitText = "";
                if (lang.equals("cs") || lang.equals("cz")) {
                    submitText = pool.getMetatag(62);
                } else if (lang.equals("de")) {
                    submitText = pool.getMetatag(66);
                } else if (lang.equals("en")) {
                    submitText = pool.getMetatag(67);
                }

                if (submitText.equals("")) submitText = "OK";
                if (field.toString().indexOf("hd_logout_button")>-1) {
                    // The logout button appears only for a known user. Its link carries the pool
                    // id encoded the same way eid is decoded in process.
                    long newId = LinkEncoder.encodeId(pool.getComponentId());
                    if (userInfo != null) {
                        elementSuffix.append(HelpdeskView.getLogoutButton(field.toString(), "eid=" + newId + "&lang=" + escapeHtml(lang)));
                    }
                } else
                if (field.toString().equals("hd_overview_url")) {
                    long newId = LinkEncoder.encodeId(pool.getComponentId());
                    // The overview URL is written directly, with no tag around it, so it can serve
                    // as a link target.
                    sb.append("HelpdeskOverview?eid=" + newId + "&lang=" + escapeHtml(lang));
                }else if (field.toString().equals("hd_submit")) {
					// With no caption configured, <#hd_submit> becomes <input name="hd_submit"
					// type="submit" value="OK">.
					elementPrefix.append("input name=\"");
					elementSuffix.append("\" type=\"submit\" value=\"" + submitText + "\">");
				} else if (field.toString().equals("hd_description")) {
					elementPrefix.append("textarea rows='" + textHeight + "' cols='" + textWidth + "' name=\"");
					elementSuffix.append("\"></textarea>");
				} else if (field.toString().equals("hd_attachment")) {
					// A file input; form1 is multipart/form-data, which browsers need for file
					// uploads.
					elementPrefix.append("input type=\"file\" name=\"");
					elementSuffix.append("\">");
				} else if (field.toString().equals("hd_priority")) {
                    // priorities
                    List labels;
                    // Priority labels come from metatag 102, 103 or 104 for Czech, English and any
                    // other language. When that list is missing, a bundle text for "not specified"
                    // followed by 1 to 5 is used, so index i is the label for value i.
                    if (lang.equals("cs") || lang.equals("cz")) {
                        labels = pool.getMetatagAsList(102);

                        if (labels == null) {
                            ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",
                                    new Locale("cs", "CZ"));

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
                            ResourceBundle rb_en = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",
                                    new Locale("en", "GB"));

                            labels = new ArrayList();
                            labels.add(rb_en.getString("job.priority.not_specified"));
                            labels.add("1");
                            labels.add("2");
                            labels.add("3");
                            labels.add("4");
                            labels.add("5");
                        }
                    } else {
                        labels = pool.getMetatagAsList(104);

                        if (labels == null) {
                            ResourceBundle rb_ge = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",
                                    new Locale("de", "DE"));

                            labels = new ArrayList();
                            labels.add(rb_ge.getString("job.priority.not_specified"));
                            labels.add("1");
                            labels.add("2");
                            labels.add("3");
                            labels.add("4");
                            labels.add("5");
                        } 
                    }
                    // maxPri is 5 unless metatag 101 holds a number. labels must have more than
                    // maxPri entries, or labels.get throws IndexOutOfBoundsException.
                    int maxPri = 5;
                    String maxPriority = pool.getMetatag(101);
                    if ( maxPriority!= null && maxPriority.length() > 0) {
                        try {
                            maxPri = Integer.parseInt(maxPriority);
                        } catch (NumberFormatException e) {
                            log.warn("priority conversion to number faield", e);
                        }
                    }

                    String isPriorityRequired = pool.getMetatag(119);
                    elementPrefix.append("select name=\"");
                    elementSuffix.append("\">\n");
                    // A required priority offers only 1 to maxPri and leaves out the 0 "not
                    // specified" choice; otherwise the options run from 0 to maxPri. For example,
                    // maxPri 3 and not required gives values 0, 1, 2 and 3 with labels 0 to 3.
                    if(isPriorityRequired != null && isPriorityRequired.equals("on")){
                        for (int i = 1; i <= maxPri; i++) {
                            elementSuffix.append("  <option value=\"" + i + "\">" + labels.get(i) + "</option>\n");
                        }
                    }else{
                        maxPri++;
                        for (int i = 0; i < maxPri; i++) {
                            elementSuffix.append("  <option value=\"" + i + "\">" + labels.get(i) + "</option>\n");
                        }
                    }
                    elementSuffix.append("</select>");
                } else {
                    String f = field.toString();
                    // A field the user already has a value for is not editable. It becomes a
                    // hidden input with that value, followed by the value as visible text, both
                    // escaped.
                    if(userInfo != null && userInfo.get(f)  != null){
                        String v = userInfo.get(f);
                        elementPrefix.append("input type=\"hidden\" name=\"");
                        elementSuffix.append("\" value=\"");
                        elementSuffix.append(escapeHtml(v));
                        elementSuffix.append("\">");
                        elementSuffix.append(escapeHtml(v));
                    } else if (field.toString().startsWith("dynamicFields.")) {
                        // dynamicFields.color gives the name color and type 0, decided by the
                        // access rights; dynamicFields.color.edit gives type 1, and any other
                        // suffix, such as .show, gives type 2.
                        String place = field.toString();
                        int dotIndex = place.indexOf(".");
                        int dot2Index = place.indexOf(".", dotIndex+1); // typ dynamic fieldu (editable nebo show)
                        String dynamicFieldName = null;
                        int fType = 0; //0 - podle prava, 1 - editable, 2 - show

                        if (dot2Index < 0) {
                            dynamicFieldName = place.substring(dotIndex+1);
                        } else {
                            dynamicFieldName = place.substring(dotIndex+1, dot2Index);
                            String sType = place.substring(dot2Index+1);
                            if (sType != null && sType.startsWith("edit")) {
                                fType = 1;
                            } else {
                                fType = 2;
                            }
                        }

                        // Only visible, initialized fields are in the map; for any other name no
                        // markup is added here.
                        DynamicFieldBean dfb = (DynamicFieldBean)dynamicFields.get(dynamicFieldName);
                        if (dfb != null) {
                            UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFields.get(new Integer(dfb.getId()));
                            // Editability is the Boolean under key 2 of the access map stored
                            // under key 2.
                            Map accessByView = (Map)udfb.getAccess().get(new Integer(2));
                            boolean editable = ((Boolean)accessByView.get(new Integer(2))).booleanValue();

                            // Editable fields become controls unless .show was asked for.
                            // Read-only fields always go to the value branch below, even with
                            // .edit.
                            if (editable && (fType == 0 || fType == 1)) {
                                switch (dfb.getType()) {
                                    case 1: {
                                        // Only the first active option uses elementPrefix and
                                        // elementSuffix, and so takes its name from the echoed
                                        // tokens. The second loop continues the same iterator
                                        // where the first one broke, and each later active option
                                        // is a full input named after field. The option whose
                                        // ident equals the default value is checked.
                                        TreeSet options = dfb.getOptions();
                                        Iterator i = options.iterator();
                                        String selectIdent = dfb.getDefaultValue();
                                        while (i.hasNext()) {
                                            OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)i.next();
                                            if (odfb.isActive()) {
                                                String checkedRad = "";
                                                if (selectIdent.equals(odfb.getOptionIdent()))
                                                    checkedRad = "checked=\"checked\"";
                                                elementPrefix.append("input name=\"");
                                                elementSuffix.append("\" type = \"radio\" value=\"" + odfb.getOptionIdent()
                                                        + "\" " + checkedRad + "> " + odfb.getLabel(idLang).getValue() + "<br/>");
                                                break;
                                            }
                                        }
                                        while (i.hasNext()) {
                                            OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)i.next();
                                            if (odfb.isActive()) {
                                                String checkedRad = "";
                                                if (selectIdent.equals(odfb.getOptionIdent()))
                                                    checkedRad = "checked=\"checked\"";
                                                elementSuffix.append("<input name=\"" + field.toString() + "\" type = \"radio\" value=\""
                                                        + odfb.getOptionIdent() + "\" " + checkedRad + "> "
                                                        + odfb.getLabel(idLang).getValue() + "<br/>");
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        elementPrefix.append("select name=\"");
                                        elementSuffix.append("\">");
                                        // fill selectbox
                                        String selectIdent = dfb.getDefaultValue();
                                        // Options come from getOptionsByTransition of the default
                                        // value, and the default is selected.
                                        Iterator i = dfb.getOptionsByTransition(selectIdent).iterator();
                                        while (i.hasNext()) {
                                            OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)i.next();
                                            if (odfb.isActive()) {
                                                String selected = "";
                                                if (selectIdent.equals(odfb.getOptionIdent())) {
                                                    selected = "selected=\"selected\"";
                                                }
                                                elementSuffix.append("<option value=\"" + odfb.getOptionIdent() + "\" " +
                                                        selected + ">" + odfb.getLabel(idLang).getValue() + "</option>");
                                            }
                                        }

                                        elementSuffix.append("</select>");
                                        break;
                                    }
                                    case 3: {
                                        elementPrefix.append("input name=\"");
                                        String checked = "";
                                        if (dfb.getDefaultValue().equals("on"))
                                            checked = "checked=\"checked\"";
                                        elementSuffix.append("\" type = \"checkbox\" value = \"on\" " + checked + " />");
                                        // Browsers leave an unchecked box out of the post, while
                                        // this hidden name.isChecked input is always sent with the
                                        // form.
                                        elementSuffix.append("<input name=\"" + field.toString() + ".isChecked\" type=\"hidden\" value=\"false\"/>");
                                        break;
                                    }
                                    case 4: {
                                        elementPrefix.append("textarea name=\"");
                                        // For textareas limit1 is rows and limit2 is columns; for
                                        // type 5 they are size and maxlength.
                                        elementSuffix.append("\" cols=\"" + dfb.getLimit2() + "\" rows=\"" + dfb.getLimit1() + "\"/>");
                                        elementSuffix.append(dfb.getDefaultValue());
                                        elementSuffix.append("</textarea>");
                                        break;
                                    }
                                    case 5: {
                                        elementPrefix.append("input name=\"");
                                        elementSuffix.append("\" type = \"text\" value = \"" + dfb.getDefaultValue()
                                                    + "\" size = \"" + dfb.getLimit1() + "\" maxlength=\"" + dfb.getLimit2() + "\"/>");
                                        break;
                                    }
                                    // validovane pole datumu
                                    case 9: {
                                        elementPrefix.append("input name=\"");
                                        // Date fields get a unique id and run the date-check
                                        // script on blur. The second argument to func is false for
                                        // type 9 and true for type 11.
                                        elementSuffix.append("\" id=\"inputId" + inputId + "\"" +
                                                "type = \"text\" value = \"" +
                                                dfb.getDefaultValue() + "\" size = \"20\" maxlength=\"20\" "+
                                                "onblur=\"" +Utils.ON_BLUR_INPUT_DATE_VALIDATE +";"+
                                                "func(this,false);\"" +
                                                "/>");
                                        inputId++;
                                        break;
                                    }
                                    case 10: {
                                        elementPrefix.append("input name=\"");
                                        // Type 10 always starts at 0 and type 12 at the default
                                        // value; both run the number-check script on each key
                                        // press.
                                        elementSuffix.append("\" type = \"text\" value = \"" + 0
                                                    + "\" size = \"20\" maxlength=\"20\" " +
                                                "onkeypress=\"" +Utils.ON_PRESS_INPUT_NUMBER_VALIDATE +";" +
                                                "return func(event,this.value);\"" +
                                                "/>");
                                        break;
                                    }
                                    case 11: {
                                        elementPrefix.append("input name=\"");
                                        elementSuffix.append("\" id=\"inputId" + inputId + "\""
                                                    + "type = \"text\" value = \"" + dfb.getDefaultValue()
                                                    + "\" size = \"20\" maxlength=\"20\" " +
                                                "onblur=\"" +Utils.ON_BLUR_INPUT_DATE_VALIDATE +";"+
                                                "func(this,true);\"" +
                                                "/>");
                                        inputId++;
                                        break;
                                    }
                                    case 12: {
                                        elementPrefix.append("input name=\"");
                                        elementSuffix.append("\" type = \"text\" value = \"" + dfb.getDefaultValue()
                                                    + "\" size = \"20\" maxlength=\"20\" " +
                                                "onkeypress=\"" +Utils.ON_PRESS_INPUT_NUMBER_VALIDATE +";" +
                                                "return func(event,this.value);\"" +
                                                "/>");
                                        break;
                                    }
                                    default: {
                                        // Unknown types get a warning and no control markup.
                                        log.warn("unknow dynamic field");

                                    }
                                }
                            } else {
                                // zobraz data
                                String showValue = null;

                                // Text-like types show the default value, checkboxes show the
                                // bundle's on/off text, and choice types show the label of the
                                // option whose ident equals the default. A default of "neni", or
                                // an empty one, shows nothing.
                                String value = dfb.getDefaultValue();
                                if (dfb.getType() == 5 || dfb.getType() == 4 || dfb.getType() == 10 || dfb.getType() == 12
                                        || dfb.getType() == 9 || dfb.getType() == 11) {
                                    showValue = value;
                                }
                                if (dfb.getType() == 3) {
                                    if (value.equals("on")) {
                                        showValue = res.getString("dynamicField.checkbox.on");
                                    } else {
                                        showValue = res.getString("dynamicField.checkbox.off");
                                    }
                                }
                                if (dfb.getType() == 1 || dfb.getType() == 2) {
                                    if (value.equals("neni") || value.length() == 0) {
                                        showValue = "";
                                    } else {
                                        Set options = dfb.getOptions();
                                        // The options set is locked while it is iterated; if
                                        // several options match, the last one wins.
                                        synchronized (options) {
                                            Iterator optionIterator = options.iterator();
                                            while(optionIterator.hasNext()) {
                                                OptionDynamicFieldBean o = (OptionDynamicFieldBean)optionIterator.next();
                                                if (value.equals(o.getOptionIdent())) {
                                                    showValue = o.getLabel(idLang).getValue();
                                                }
                                            }
                                        }
                                    }
                                }

                                // The name tokens already echoed into sb are removed, so that only
                                // the value appears: three elements for dynamicFields.name, and
                                // five when a type suffix follows.
                                if (dot2Index < 0) {
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                } else {
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                    sb.deleteLastElement();
                                }
                                elementSuffix.append(showValue);
                            }


                        }
                    } else if(!field.toString().equals("endif")){
                        // Any other name becomes a plain text input; for example, <#hd_name> gives
                        // <input name="hd_name">.
                        elementPrefix.append("input name=\"");
                        elementSuffix.append("\">");
                    }
				}


				// elementSuffix is added only now, after the echoed name tokens, and closes the
				// tag they sit in.
				sb.append(elementSuffix);

				// A star follows each field that the pool marks as required.
				if (isRequiredField(pool, field.toString()))
					sb.append("*");	
			} else if (state == 2) {
                // hd_logout_button is call for instant render
                if (!token.trim().equals("hd_logout_button") && field.toString().indexOf("hd_logout_button")==-1
                        && !token.trim().equals("hd_overview_url") && !token.trim().equals("endif")) {
				    sb.append(token);
                }
				field.append(token);
            } else if (state == 6) {
                field.append(token);
            } else if (state >= 7 && state <= 8) {
                //nothing
            } else 

                {
				// Normal text, the attributes of body in state 3 and the text after '</body' in
				// state 5 are copied as they are.
				sb.append(token);
			}
		} // while hasMoreTokens()

		// the last could not be form1 
		if (!form1) {
			// Without a body tag, form1 opens at the very start through first. The lang input and
			// carried parameters are added at the current end, which still comes before the
			// </form> added below.
			first.append("<form enctype=\"multipart/form-data\" name=\"form1\" action=\"../servlet/Helpdesk\" method=\"post\">");
             first.append("<input type=\"hidden\" name=\"event\" value=\"saveHelpdeskInquiry\">");
             first.append("<input type=\"hidden\" name=\"pool\" value=\"" + id + "\">");
             sb.append("<input type=\"hidden\" name=\"lang\" value=\"" + escapeHtml(lang) + "\">");
             sb.append(customs);
		}

		// the last could not be form2
		if (!form2) {
			// Without a closing body tag, the user's hidden fields and </form> end the output.
			if (userInfo != null) {
                sb.append(getHiddenField(userInfo, "hd_place"));
                sb.append(getHiddenField(userInfo, "hd_user_id_extern"));
            }
			sb.append("</form>");
		}
		return sb.toString();
	}

    /** Renders a hidden input with the user's value for the given key,
     *  or an empty string if the user has no such value.
     */
    public String getHiddenField(HelpdeskUser h, String key) {
        String val = h.get(key);
        if(val != null){
            return "<input type=\"hidden\" name=\"" + key + "\" value=\"" + escapeHtml(val) + "\" />";
        }else{
            return "";
        }        
    }

    // Escapes characters that could break out of an HTML attribute value
    private static String escapeHtml(String s) {
        // '&' is replaced first, so the entities made by the later replacements are not escaped
        // again. null passes through as null.
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

	// Returns true if the field (given by string name of the field)
	// is specified in some pool's metadata as required
	private boolean isRequiredField(HelpdeskPool pool, String field) {
		// Each named form field has its own metatag switch, and a field counts as required only
		// when that switch reads "on"; names not listed are never required. For example, hd_phone
		// is required when metatag 27 is "on".
		return (pool.getMetatag(25).equals("on")&&field.equals("hd_name")) ||
		(pool.getMetatag(26).equals("on")&&field.equals("hd_e_mail")) ||
		(pool.getMetatag(27).equals("on")&&field.equals("hd_phone")) ||
		(pool.getMetatag(28).equals("on")&&field.equals("hd_subject")) ||
		(pool.getMetatag(29).equals("on")&&field.equals("hd_description")) ||
		(pool.getMetatag(30).equals("on")&&field.equals("hd_attachment")) ||
		(pool.getMetatag(81).equals("on")&&field.equals("hd_company")) ||
        (pool.getMetatag(119).equals("on")&&field.equals("hd_priority"));
	}

}
