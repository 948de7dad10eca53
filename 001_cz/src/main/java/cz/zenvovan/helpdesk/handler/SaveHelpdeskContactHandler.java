package cz.zenvovan.helpdesk.handler;

import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskContactEvent;
import cz.zenvovan.jobpool.beans.Job;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler to save contact details of a helpdesk job.
 *
 */
public class SaveHelpdeskContactHandler extends Handler {

    /**
     * The event.
     */
    protected SaveHelpdeskContactEvent event;

    /**
     * The id of the job.
     */
    protected String id;

    /**
     * Initialize the handler.
     * @param event the event
     */
    public void init(final Event event) {
        // Any other event type throws ClassCastException.
        this.event = (SaveHelpdeskContactEvent) event;
    }

    /**
     * Processing event.
     * @return the string describing what to do next.
     */
    public String perform() {
        // This only sets fields on the event's job; it makes no save call itself.
        Job job = event.getJob();
        id = event.getParameter("id");
        
        job.setHelpdeskUserName(event.getParameter("name"));
        job.setHelpdeskCompany(event.getParameter("company"));
        job.setHelpdeskPhone(event.getParameter("phone"));
        job.setHelpdeskEmail(event.getParameter("email"));
        job.setHelpdeskNote(event.getParameter("remark"));
        job.setHelpdeskPrefLang(event.getParameter("preflang"));
        return "ok";
    }

    /**
     * Get parameters to pass in redirection.
     * @return the parameters to pass in redirection.
     */
    public Map getParameters() {
        Map<String, String> map = new HashMap<String, String>();
        // The id is passed as received, not encoded with LinkEncoder, and is null until perform
        // runs.
        map.put("id", id);
        map.put("event", "stored");
        return map;
    }
}
