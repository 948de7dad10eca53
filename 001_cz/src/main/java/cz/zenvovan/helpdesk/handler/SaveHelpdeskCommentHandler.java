/*
 * Stores a comment that a helpdesk visitor posts on a job, together with the dynamic field values
 * the form submitted for fields writable in the job's current state, and any uploaded file. The
 * session's "hdmap" set must hold the job before anything is stored. init must run before perform,
 * because perform reads the event and builder it stores. getParameters reads taskId and lang,
 * which perform sets. Every history record written in one perform call shares one generated bundle
 * id, and the same id is handed to the workflow engine before it executes.
 */
package cz.zenvovan.helpdesk.handler;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskCommentEvent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.actions.EditJobAction;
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
import cz.zenvovan.util.LinkEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Handler to save new comment from helpdesk.
 *
 */
public class SaveHelpdeskCommentHandler extends Handler {

    /**
     * The event.
     */
    protected SaveHelpdeskCommentEvent event;

    /**
     * The id of the job.
     */
    protected String taskId;

    /**
     * The language.
     */
    protected String lang;

    /**
     * The component builder.
     */
    private ComponentBuilder builder;

    /**
     * Initialize the handler.
     * @param event the event
     */
    public void init(final Event event) {
        this.event = (SaveHelpdeskCommentEvent) event;
        this.builder = HelpdeskFactory.newInstance().getComponentBuilder();
    }

    /**
     * Processing event.
     * @return the string describing what to do next.
     */
    public String perform() {
        HelpdeskPool pool = event.getPool();
        Job j = event.getJob();
        // only a task that this visitor was shown (HelpdeskView), as HelpdeskStored and its files
        Set hdmap = (Set) event.getSession().getAttribute("hdmap");
        // Returns null, so nothing is stored, when the session has no hdmap or lacks the key
        // "<jobpoolId>_<jobId>" (pool 4, job 17 needs "4_17"), or when the jid parameter differs
        // from the job's id; a non-numeric jid throws NumberFormatException.
        if (hdmap == null || !hdmap.contains(j.getJobpoolId() + "_" + j.getId()) || Integer.parseInt(event.getParameter("jid")) != j.getId()) return null;

        // Stamped on the comment record and on every field-change record below, so they form one
        // bundle.
        String commentBundleId = Utils.generateUniqueID();


        AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();

        taskId = event.getParameter("id");
        int jid = Integer.parseInt(event.getParameter("jid"));
        String comment = event.getParameter("comment");
        lang = event.getParameter("lang");

        Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();


                    
        // Captured before the job's values are replaced further down, while they still hold the
        // stored state.
        awe.setOldDynamicFieldValues(j.getDynamicFieldValues());
        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance()
        		.getDynamicFields().loadUsedDynamicField(Integer.valueOf((pool.getMetatagAsInt(52))));
        // Keyed by field id, so the fields are visited in ascending id order.
        TreeMap<Integer, UsedDynamicFieldBean> usedDynamicField = new TreeMap<Integer, UsedDynamicFieldBean>();
        for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
            int jobState = EditJobAction.translateJobStateForAccessDF(j.getStateId());
            // Entry 2 of the access list maps the translated job state to a flag, and only fields
            // whose flag is true are kept; a missing state entry unboxes null and throws
            // NullPointerException.
            if ((Boolean) ((Map) udfb.getAccess().get(2)).get(jobState)) {
                usedDynamicField.put(udfb.getIdDynamicField(), udfb);
            }
        }
        Iterator usedDynamicFieldIterator =  usedDynamicField.values().iterator();
        Map<String, DynamicFieldBean> dynamicFieldBeans = new HashMap<String, DynamicFieldBean>();
        while(usedDynamicFieldIterator.hasNext()){
            UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFieldIterator.next();
            HelpdeskDynamicField hdf  = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
            // Uninitialized fields are left out of the bean map but are still closed below.
            if (hdf.isInitialized()) {
                hdf.loadLabels();
                hdf.loadOptions();
                DynamicFieldBean dfb = hdf.getAsBean();
                // Keyed by field name, so a later field with the same name replaces an earlier
                // one.
                dynamicFieldBeans.put(dfb.getName(), dfb);
            }
            hdf.close();
        }


        Map<Integer,String> values = new HashMap<Integer,String>();
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();

        User u = new User();
        // User id 0 is recorded both as the job's editor and as the comment's author.
        u.setId(0);


        Map valuesInForm = event.getDynamicFields();
        for(Iterator nameIterator = dynamicFieldBeans.keySet().iterator();nameIterator.hasNext();){
            Object nameObject = nameIterator.next();
            String name = (String)nameObject;
            DynamicFieldBean dfb = dynamicFieldBeans.get(name);
            String value = (String)valuesInForm.get("dynamicFields."+name);
            boolean contains = (valuesInForm.containsKey("dynamicFields."+name+".isChecked") || valuesInForm.containsKey("dynamicFields."+name+".edit.isChecked"));
            // A type 3 field with no value but with either isChecked marker present is stored as
            // "neni"; any other field without a submitted value gets no entry in the map.
            if(value==null && dfb.getType()==3 && contains){
                value = "neni";
            }else if(value==null){
                continue;
            }
            values.put(dfb.getId(),value);
        }
        j.setEditedBy(u);
        j.setDynamicFieldValues(values);
        HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
        HistoryState hs = new HistoryState();
        hs.setComments(comment);
        hs.setJobURL(event.getParameter("url"));
        // The state and priority of -1 stay unless the job is returned below, which sets the state
        // to 13.
        hs.setStateId(-1);
        hs.setJobId(jid);
        hs.setPriority(-1);
        hs.setCreatedBy(u);

        String fileDesc = event.getParameter("fileDesc");
    	if (!Utils.isEmpty(fileDesc)) {
    		hs.setUploadDesc(fileDesc);
    	}

        SaveJobStruct.uploadHdFile(hs, event.getFileName(), event.getStream());
        
        Jobpool jp = jps.getSmallJobpool(j.getJobpoolId());
        // The jobpool's loop flags decide the return. For example, a job in state 30 whose pool
        // has no invoice loop is reset to state 13, and the comment record takes state 13 too.
        if(returnHdTask(j, jp)){
            resetJobTimes(j);
            hs.setStateId(13);
	    }
        // update returns one history record per field change; they are written after the comment
        // record, with the same bundle id.
        List historyDynamicField = js.update(j);
        hs.setBundleId(commentBundleId);
        hss.create(hs);
        Iterator historyItemIterator = historyDynamicField.iterator();
        while(historyItemIterator.hasNext()){
            HistoryState historyState = (HistoryState)historyItemIterator.next();
            historyState.setBundleId(commentBundleId);
            hss.create(historyState);
        }
        // Mails and notifications go out only after the job and all history records are stored.
        MailImpl.send(j, hs, u, false, false, -1, dynamicFieldBeans, usedDynamicField, historyDynamicField, -1);
        NotificationSender.send(j, hs, historyDynamicField);
        log.info("##### Mails sent #####");
        log.debug("##### Comment stored: "+pool.getComponentId()+"/"+j.getComponentId()+" #####");
        awe.setBundledId(commentBundleId);
        awe.setJob(j);
        awe.execute();

        return "ok";
    }

    /**
     * Check if the job is to be returned to the created state, depending on
     * its state and the loop settings of its jobpool.
     * @param j The job.
     * @param jp The jobpool.
     * @return true, if returning job.
     */
    public static boolean returnHdTask(final Job j, final Jobpool jp) {
        // States 50 and 35 are always returned. State 30 is returned unless the invoice loop is
        // on, and state 25 only when neither loop is on. State 20 is returned only when the pool
        // type is also off; for example, state 25 in a pool with the short loop gives false.
        return j.getStateId() == 50 ||
                j.getStateId() == 35 ||
                (j.getStateId() == 30 && ! jp.isInvoiceLoop()) ||
                (j.getStateId() == 25 && ! jp.isShortLoop() && ! jp.isInvoiceLoop()) ||
                (j.getStateId() == 20
                        && ! jp.isPoolType() && ! jp.isShortLoop() && ! jp.isInvoiceLoop());
    }

    /**
     * Reset job times which are necessary to wipe out.
     * @param j the job to wipe out.
     * @return the job with wiped times.
     */
    public static Job resetJobTimes(final Job j) {
        // Changes the given job in place, putting it in state 13 and clearing the four timestamps
        // to empty strings, and returns that same instance.
        j.setStateId(13);
        j.setHandover("");
        j.setApproved("");
        j.setFinished("");
        j.setConfirmed("");
        return j;
    }

    /**
     * Get parameters to pass in redirection.
     * @return the parameters to pass in redirection.
     */
    public Map getParameters() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Uses the id parameter read by perform; if perform has not set it, parseInt(null) throws
        // NumberFormatException.
        map.put("id", String.valueOf(LinkEncoder.encodeId(Integer.parseInt(taskId))));
        map.put("lang", lang);
        return map;
    }
}
