/*
 * Builds the data for saving a comment on a helpdesk task from a parsed multipart parameter map.
 * It finds the task's Job by component id, then the helpdesk pool of that job's job pool. It keeps
 * the optional attachment, a fixed set of string parameters, and the "dynamicFields." entries
 * under normalized keys. The handler reads all of these through the getters.
 */
package cz.zenvovan.helpdesk.handler.event;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.StreamCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

/**
 * Save Helpdesk Comment Event
 */
public class SaveHelpdeskCommentEvent extends Event {
    protected Map map = new HashMap();
    protected HelpdeskPool pool;
    protected Job job;
    protected StreamCache cache;
    protected String fileName;
    protected MessageResources mr;
    protected HttpSession session;
    protected Map dynamicFields = new HashMap();

    /**
     * initParameters must come first, because init(request) reads every value from the stored map.
     */
    public void init(HttpServletRequest request, Map map) {
        initParameters(map);
        init(request);
    }

    public HttpSession getSession() {
        return session;
    }

    public void init(HttpServletRequest request) {
        session = request.getSession();
        // Loads the Struts message resources from the servlet context under the default Struts
        // key. It is kept in mr and has no getter here.
        mr = (MessageResources) request.getSession().getServletContext()
                .getAttribute("org.apache.struts.action.MESSAGE");
        // The "id" parameter must be numeric. A missing id becomes "", and parseInt then throws
        // NumberFormatException.
        int id = Integer.parseInt(getRequestParameter("id"));
        ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
        job = TaskpoolLowLevelDomain.getInstance().getJobs().getJobByComponentId(id);
        int poolId = job.getJobpoolId();
        // The pool is found through the job's job pool id, not through a request parameter.
        pool = builder.getHelpdeskPoolByJpid(poolId);

        // These keys match what loadRequestParameters produces for a file field named "file". Both
        // are empty, "" and null, when nothing was uploaded.
        fileName = getRequestParameter("file_fn");
        cache = getRequestParameterAsStream("file");

        // Absent fields are stored as "", because getRequestParameter never returns null.
        map.put("id", getRequestParameter("id"));
        map.put("jid", getRequestParameter("jid"));
        map.put("jpid", getRequestParameter("jpid"));
        map.put("comment", getRequestParameter("comment"));
        map.put("url", getRequestParameter("url"));
        map.put("fileDesc", getRequestParameter("fileDesc"));
        map.put("lang", getRequestParameter("lang"));

        Iterator iter = getParameterNames();
        while (iter.hasNext()) {
            String paramName = (String) iter.next();
            if (paramName.startsWith("dynamicFields.")) {
                String value = getRequestParameter(paramName);
                // zacneme hledat za prvou bodkou - s nou
                int dotIndex = paramName.indexOf(".");
                // Keys are cut at their second dot unless they end in ".isChecked". For example,
                // "dynamicFields.color.value" becomes "dynamicFields.color", while
                // "dynamicFields.opt.isChecked" and "dynamicFields.name" (no second dot, index -1)
                // stay whole. If two names cut to the same key, the one iterated last wins, and
                // HashMap iteration order is unspecified.
                int dot2Index = paramName.indexOf(".", dotIndex + 1);
                if ((dot2Index > 0) && (!(paramName.endsWith(".isChecked")))) {
                    paramName = paramName.substring(0, dot2Index);
                }
                dynamicFields.put(paramName, value);
            }
        }

    }

    public String getParameter(String name) {
        return (String) map.get(name);
    }

    public HelpdeskPool getPool() {
        return pool;
    }

    public Job getJob() {
        return job;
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
     * Closes the pool when the event is garbage-collected.
     */
    public void finalize() {
        if (pool != null)
            pool.close();
    }
}
