/*
 * Builds the data for a new inquiry submitted to a helpdesk pool, using a parsed multipart
 * parameter map. Fixed "hd_" form fields go into a map under short names. The pool is loaded by
 * its numeric "pool" id and the optional attachment is kept. The remaining parameters are split
 * into custom fields and "dynamicFields." entries. init(request, map) must be used so the map is
 * stored before init(request) reads it.
 */
package cz.zenvovan.helpdesk.handler.event;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.util.StreamCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Save Helpdesk Inquiry Event
 */
public class SaveHelpdeskInquiryEvent extends Event {
    protected Map map = new HashMap();
    protected Map customMap = new HashMap();
    protected Map dynamicFields = new HashMap();
    protected HelpdeskPool pool;
    protected StreamCache cache;
    protected String fileName;
    protected HttpSession session;

    public void init(HttpServletRequest request, Map map) {
        // Stores the parsed map first; every read in init(request) depends on it.
        initParameters(map);
        init(request);
    }

    public HttpSession getSession() {
        return session;
    }

    public void init(HttpServletRequest request) {
        session = request.getSession();
        // Parsed first; a missing or non-numeric "pool" throws NumberFormatException before
        // anything else is stored.
        int id = Integer.parseInt(getRequestParameter("pool"));
        String name = getRequestParameter("hd_name");
        String company = getRequestParameter("hd_company");
        String email = getRequestParameter("hd_e_mail");
        String phone = getRequestParameter("hd_phone");
        String subject = getRequestParameter("hd_subject");
        String desc = getRequestParameter("hd_description");
        String fileDesc = getRequestParameter("hd_filedesc");
        String url = getRequestParameter("hd_url");
        String lang = getRequestParameter("lang");
        String user_id_extern = getRequestParameter("hd_user_id_extern");
        String place = getRequestParameter("hd_place");
        // Set by loadRequestParameters for a file field named "hd_attachment"; the name is "" and
        // the stream null when no file was sent.
        fileName = getRequestParameter("hd_attachment_fn");
        cache = getRequestParameterAsStream("hd_attachment");
        String hd_priority = getRequestParameter("hd_priority");

        map.put("fileDesc", fileDesc);
        map.put("url", url);
        map.put("name", name);
        map.put("company", company);
        map.put("email", email);
        map.put("phone", phone);
        map.put("subject", subject);
        map.put("userIdExtern", user_id_extern);
        map.put("place", place);
        map.put("desc", desc);
        map.put("lang", lang);
        // Stored as the parsed int turned back into text, so a request value "007" becomes "7".
        map.put("poolId", String.valueOf(id));
        map.put("hd_priority", hd_priority);

        ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
        // Loaded directly by component id, unlike the comment event, which reaches its pool
        // through a job.
        pool = builder.getHelpdeskPool(id);

        Iterator iter = getParameterNames();
        while (iter.hasNext()) {
            String paramName = (String) iter.next();
            // Every parameter except "event", "lang", "pool", any "hd_" name and any
            // "dynamicFields." name goes to customMap; for example, "department=Sales" is stored
            // there unchanged. The attachment keys start with "hd_", so they are excluded, which
            // keeps the String cast in getRequestParameter from meeting a StreamCache.
            if ((!paramName.equals("event")) && (!paramName.equals("lang")) && (!paramName.equals("pool"))
                    && (!paramName.startsWith("hd_")) && (!paramName.startsWith("dynamicFields."))) {
                String value = getRequestParameter(paramName);
                customMap.put(paramName, value);
            }
            if (paramName.startsWith("dynamicFields.")) {
                String value = getRequestParameter(paramName);
                // The same key cut as in SaveHelpdeskCommentEvent. "dynamicFields.size.value"
                // becomes "dynamicFields.size"; names ending in ".isChecked" keep their full form.
                if (!paramName.endsWith(".isChecked")) {
                    // zacneme hledat za prvou bodkou - s nou
                    int dotIndex = paramName.indexOf(".");
                    int dot2Index = paramName.indexOf(".", dotIndex + 1);
                    if (dot2Index > 0) {
                        paramName = paramName.substring(0, dot2Index);
                    }
                }
                dynamicFields.put(paramName, value);
            }
        }

    }

    public Map getCustomMap() {
        return customMap;
    }

    public String getParameter(String name) {
        return (String) map.get(name);
    }

    public HelpdeskPool getPool() {
        return pool;
    }

    public StreamCache getStream() {
        return cache;
    }

    public String getFileName() {
        return fileName;
    }

    public Map getDynamicFields() {
        return dynamicFields;
    }

    /**
     * Runs the superclass finalizer, then closes the pool when the event is garbage-collected.
     */
    public void finalize() throws Throwable {
        super.finalize();
        if (pool != null)
            pool.close();
    }
}
