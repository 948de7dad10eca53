/*
 * Collects a helpdesk contact's fields straight from the servlet request, not from a parsed
 * multipart map. It decodes each value with decodeUTF8 and looks up the task's Job by the numeric
 * "taskid" parameter.
 */
package cz.zenvovan.helpdesk.handler.event;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Save Contact Event
 */
public class SaveHelpdeskContactEvent extends Event {

    protected Map<String, String> map = new HashMap<String, String>();
    protected Job job;

    public void init(HttpServletRequest request) {

        // "taskid" must be present and numeric, or parseInt throws NumberFormatException before
        // any field is stored.
        int taskId = Integer.parseInt(request.getParameter("taskid"));

        job = TaskpoolLowLevelDomain.getInstance().getJobs().getJobByComponentId(taskId);

        // There is no "" default here: absent parameters reach decodeUTF8 as the null that
        // getParameter returns.
        map.put("id", decodeUTF8(request.getParameter("id")));
        map.put("name", decodeUTF8(request.getParameter("name")));
        map.put("company", decodeUTF8(request.getParameter("company")));
        map.put("phone", decodeUTF8(request.getParameter("phone")));
        map.put("email", decodeUTF8(request.getParameter("email")));
        map.put("remark", decodeUTF8(request.getParameter("remark")));
        map.put("preflang", decodeUTF8(request.getParameter("preflang")));
    }

    /**
     * Only the seven keys set in init are present; any other name yields null.
     */
    public String getParameter(String name) {
        return map.get(name);
    }

    public Job getJob() {
        return job;
    }
}
