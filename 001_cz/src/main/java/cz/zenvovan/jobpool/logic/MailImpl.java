/*
 * Builds and queues task-change notification emails on a background thread. The static send
 * variants construct a MailImpl and start it. run() then walks every mail entry of the task's
 * jobpool, filters recipients by role, notification mode and publication flag, renders each
 * message through MailForming, and adds it to one EmailTask that is started at the end. When the
 * pool's helpdesk settings allow, run() also adds one customer-facing helpdesk email, whose
 * subject and body come from pool metatags with <#...> placeholders filled in by
 * replacePlaceholders. The multi-state send() folds a list of history states into one combined
 * HistoryState plus a map of the state ids involved, which run() uses to pick the highlighted user
 * and the helpdesk rule; sendAdministrationInfo separately mails a plain-text notice to one user,
 * copying the super admin.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskInquiryHandler;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.EmailLog;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.MailEntry;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.mailing.MailForming;
import cz.zenvovan.jobpool.logic.utils.EmailTask;
import cz.zenvovan.jobpool.logic.utils.Str;
import cz.zenvovan.util.DynamicString;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.TextTokenizer;

import de.belvotia.script.taskpool.FunctionListTasks;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;
import org.ixnorix.Article;
import cz.zenvovan.util.Datum;

/**
 * Each instance carries one notification and runs it once on its own thread; calling start() a
 * second time on the same instance throws IllegalThreadStateException.
 */
public class MailImpl extends Thread {
    /**
     * Source of the helpdesk pool read by sendHelpdeskNotification; it can be replaced through
     * setBuilder before the thread starts.
     */
    private ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

    /**
     * Looks up each recipient's per-pool settings; when the lookup returns null, run() falls back
     * to the jobpool's notification type and own-notification flag.
     */
    private JobpoolUsers jus = TaskpoolLowLevelDomain.getInstance().getJobpoolUsers();

    /**
     * Receives an EmailLog entry for every recipient whose notification mode is 4.
     */
    private EmailLogs els = TaskpoolLowLevelDomain.getInstance().getEmailLogs();

    /**
     * Resolves recipients, the assigned user and the jobpool's list of mail entries.
     */
    private Users us = TaskpoolLowLevelDomain.getInstance().getUsers();

    private static Logger log = Logger.getLogger(MailImpl.class);

    /**
     * The state being announced. It is changed in place: the constructor may set its assigned
     * user, and run() converts its comments and may overwrite its state id. Each instance
     * therefore needs its own object.
     */
    private HistoryState hs;

    /**
     * The user who made the change. Under mode 2 a recipient with this id is skipped unless own
     * notification is on, the mail is urgent or explicitOwnNotif is set.
     */
    private User logged;

    /**
     * Bypasses the mode 1 and own-change skip rules. Under mode 4 it also makes the recipient get
     * a real email in addition to the log entry.
     */
    private boolean urgent;

    /**
     * Must be true, together with the pool's helpdesk settings, for run() to add the helpdesk
     * customer email.
     */
    private boolean toHelpdesk;
    
    /**
     * Forces the helpdesk email even when the pool's hdNotifSetting bits would not select it.
     */
    private boolean sendHdNotifAdhoc;

    /**
     * Dynamic field definitions. run() re-keys them by id, while the helpdesk placeholders look
     * them up by name.
     */
    private Map dynamicFields;

    /**
     * Field usage keyed by field id, each holding a map of role id to visibility flag.
     */
    private Map usedDynamicFields;

    /**
     * HistoryState entries carrying changed dynamic field ids and values; only fields listed here
     * show up in the mails.
     */
    private List historyDynamicFields;

    /**
     * Base helpdesk metatag number for the body. sendHelpdeskNotification adds a language offset
     * of 0, 1 or 2, so a base of 63 reads metatags 63 to 65.
     */
    private int metatag_hd_body;

    /**
     * State ids covered by this notification, used only as keys. The single-state constructor
     * fills it with the id of hs.
     */
    private Map<Integer,Boolean> mapStatesId;
    
    /**
     * Task the notification is about; run() rewrites its description from br tags to newlines
     * before rendering.
     */
    private Job j;

    /**
     * Priority before the change, or -1 when unknown; it is compared with hs.getPriority() to
     * detect a priority change.
     */
    private int oldPriority;

    /**
     * Wraps one history state's id in the map form used by the combined constructor and run(), so
     * single-state and multi-state sends share one code path.
     */
    public static Map<Integer,Boolean> state2Map(HistoryState hs) {
        Map<Integer,Boolean> mapStatesId = new HashMap<Integer, Boolean>();
        mapStatesId.put(hs.getStateId(), true);
        return mapStatesId;
    }
    
    /**
     * Single-state form; it delegates with the id map built from hs and with sendHdNotifAdhoc
     * false.
     */
    public MailImpl(Job job, HistoryState hs, User logged, boolean urgent, boolean toHelpdesk, int assignedTo, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, int metatag_hd_body, int oldPriority) {
        this(job, hs, state2Map(hs), logged, urgent, toHelpdesk, assignedTo, dynamicFields, usedDynamicFields, historyDynamicFields, metatag_hd_body, oldPriority, false);
    }

    /**
     * Only stores the arguments; nothing is built until start() invokes run(). An assignedTo of 0
     * or less leaves the assigned user of hs as it is. Otherwise hs gets a User holding just that
     * id, which run() resolves through us.getUser when state 3 or 16 is present.
     */
    public MailImpl(Job job, HistoryState hs, Map<Integer, Boolean> mapStatesId, User logged, boolean urgent, boolean toHelpdesk, int assignedTo, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, int metatag_hd_body, int oldPriority, boolean sendHdNotifAdhoc) {
        this.hs = hs;
        if (assignedTo > 0) this.hs.setAssignedTo(new User(assignedTo));
        this.logged = logged;
        this.urgent = urgent;
        this.toHelpdesk = toHelpdesk;
        this.dynamicFields = dynamicFields;
        this.usedDynamicFields = usedDynamicFields;
        this.historyDynamicFields = historyDynamicFields;
        this.metatag_hd_body = metatag_hd_body;
        this.oldPriority = oldPriority;
        this.mapStatesId = mapStatesId;
        this.j= job;
        this.sendHdNotifAdhoc = sendHdNotifAdhoc;
    }
    

    /**
     * Multi-state send that does not force the helpdesk email.
     */
    public static boolean send(Job j, List<HistoryState> historyStates, User logged, boolean urgent, 
                               int oldPriority, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields) {
        return send(j, historyStates, logged, urgent, oldPriority, dynamicFields, usedDynamicFields, historyDynamicFields, false);
    }

    /**
     * Merges several history states from one change into a single combined state and starts one
     * thread. The caller's historyStates list is modified, because the dynamic field entries are
     * appended to it. If the result is empty it returns true without starting anything. It always
     * returns true, since failures happen later on the thread and are only logged.
     */
    public static boolean send(Job j, List<HistoryState> historyStates, User logged, boolean urgent, 
                               int oldPriority, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, 
                               boolean sendHdNotif) {

    	
    	HistoryState globalHistoryState = new HistoryState();
    	
    	Map<Integer,Boolean> mapStatesId = new HashMap<Integer, Boolean>();
    	
    	// Appending here lets the dynamic field entries add their state ids and values to the
    	// combined state below.
    	if (historyDynamicFields != null && historyDynamicFields.size() > 0) {
            historyStates.addAll(historyDynamicFields);
        }

        if (historyStates.size() == 0) {
            return true;
        }
        // Bundle, creator, date and job id end up taken from the last state in the list, while
        // condId and pubId keep the largest value seen; for example, pubIds 0, 2, 1 give 2.
        for (HistoryState hs : historyStates) {
        	mapStatesId.put(hs.getStateId(), true);
        	
        	globalHistoryState.setBundleId(hs.getBundleId());
        	globalHistoryState.setCreatedBy(hs.getCreatedBy());
        	globalHistoryState.setCreatedDate(hs.getCreatedDate());
        	globalHistoryState.setJobId(hs.getJobId());
        	globalHistoryState.setCondId(Math.max(globalHistoryState.getCondId(),hs.getCondId()));
        	globalHistoryState.setPubId(Math.max(globalHistoryState.getPubId(),hs.getPubId()));
        	
        	// Only the listed state ids copy their specific data. A -3 or -4 entry always copies
        	// URL, upload description and comments, but replaces upload path and id only when its
        	// upload description is non-empty, so an earlier attachment survives a later entry
        	// without one.
        	switch (hs.getStateId()) {
        	   case -4:
        	   case -3:
        	   	   globalHistoryState.setJobURL(hs.getJobURL());
        		   globalHistoryState.setUploadDesc(hs.getUploadDesc());
        		   globalHistoryState.setComments(hs.getComments());
        		   if (!Utils.isEmpty(hs.getUploadDesc())) {
        			   globalHistoryState.setUploadPath(hs.getUploadPath());
        			   globalHistoryState.setId(hs.getId());
        		   }
        		   break;
        	   case -2:
        	   	   globalHistoryState.setPriority(hs.getPriority());
        		   break;
        	   case 3:
        	   case 16:
        	   	   globalHistoryState.setAssignedTo(hs.getAssignedTo());
        		   break;
        	   // For state 60 the comments text is stored as the deadline, next to price and
        	   // currency.
        	   case 60:
        	   	   globalHistoryState.setDeadline(hs.getComments());
               	   globalHistoryState.setPrice(hs.getPrice());
               	   globalHistoryState.setCurrency(hs.getCurrency());
        	}
        	
        }
        
        
        // The combined state is always sent with toHelpdesk true, no reassignment and body metatag
        // 63.
        new MailImpl(j,globalHistoryState,mapStatesId,logged,urgent, true, 0,dynamicFields, usedDynamicFields, historyDynamicFields, 63, oldPriority,sendHdNotif).start();
        return true;
    }

    /**
     * Announces hs as made by its own creator, never to the helpdesk, with no dynamic fields and
     * oldPriority -1, so no priority change is detected.
     */
    public static boolean sendHistoryState(Job j, HistoryState hs) {
        new MailImpl(j, hs, hs.getCreatedBy(), false, false, 0, new HashMap(), new HashMap(), new ArrayList(), 63, -1).start();
        return true;
    }
    
    /**
     * Defaults are toHelpdesk true, no reassignment, no dynamic fields, body metatag 63, and
     * oldPriority -1, so priority never counts as changed.
     */
    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent) {
        return send(j, hs, logged, urgent, true, -1, new HashMap(), new HashMap(), new ArrayList(), 63, -1);
    }

    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent,
                               Map dynamicFields, Map usedDynamicFields,
                               List historyDynamicFields, int oldPriority) {
        return send(j, hs, logged, urgent, true, -1, dynamicFields, usedDynamicFields, historyDynamicFields, 63, oldPriority);
    }

    /**
     * Unlike the neighbouring overloads, this one uses helpdesk body metatag 36.
     */
    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent, int assignedTo,
                               Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, int oldPriority) {
        return send(j, hs, logged, urgent, true, assignedTo, dynamicFields, usedDynamicFields, historyDynamicFields, 36, oldPriority);
    }

    /**
     * The acting user is a User with id 0, so the own-change skip in run() applies only to a mail
     * entry whose user id is 0.
     */
    public static boolean send(Job j, HistoryState hs, boolean toHelpdesk, int bodyTagId) {
        return send(j, hs, new User(0), false, toHelpdesk, -1, new HashMap(), new HashMap(), new ArrayList(), bodyTagId, -1);
    }

    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent, boolean toHelpdesk, int assignedTo, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, int oldPriority) {
        return send(j, hs, logged, urgent, toHelpdesk, assignedTo, dynamicFields, usedDynamicFields, historyDynamicFields, 63, oldPriority);
    }

    /**
     * Sets explicitOwnNotif before start(), so the acting user still gets the mail under mode 2
     * even with own notifications off; the helpdesk email is not sent.
     */
    public static boolean sendAutotask(Job j, HistoryState hs, User logged, int assignedTo) {
        MailImpl mi = new MailImpl(j, hs, logged, false, false, assignedTo, new HashMap(), new HashMap(), new ArrayList(), 63, -1);
        mi.setExplicitOwnNotif();
        mi.start();
        return true;
    }

    /**
     * Lets the caller pick the helpdesk body metatag. helpdeskBodyType must not be null, because
     * it is unboxed with intValue().
     */
    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent,
                               int assignedTo, Map dynamicFields, Map usedDynamicFields,
                               List historyDynamicFields, Integer helpdeskBodyType, int oldPriority) {
        return send(j, hs, logged, urgent, true, assignedTo, dynamicFields, usedDynamicFields, historyDynamicFields, helpdeskBodyType.intValue(), oldPriority);
    }

    /**
     * Most single-state overloads end here. It starts the thread and returns true at once, without
     * waiting for any mail.
     */
    public static boolean send(Job j, HistoryState hs, User logged, boolean urgent, boolean toHelpdesk, int assignedTo, Map dynamicFields, Map usedDynamicFields, List historyDynamicFields, int metatag_hd_body, int oldPriority) {
        new MailImpl(j, hs, logged, urgent, toHelpdesk, assignedTo, dynamicFields, usedDynamicFields, historyDynamicFields, metatag_hd_body, oldPriority).start();
        return true;
    }

    /**
     * Runs on the new thread. It resolves the jobpool and sender, decides for each mail entry of
     * the pool whether and how to notify that user, queues the messages on one EmailTask,
     * optionally adds the helpdesk email, then starts the EmailTask. An error for one recipient is
     * logged and the loop goes on. An error outside the loop skips et.start(), so nothing queued
     * is sent.
     */
    @Override
    public void run()
    {
        // Re-keys the definitions by id, so each changed field in historyDynamicFields can be
        // matched to its definition.
        Map dynamicFieldsById =  new java.util.HashMap();        
        for (Object dynamicFieldObj : this.dynamicFields.values()) {
            DynamicFieldBean dfb = (DynamicFieldBean)dynamicFieldObj;
            dynamicFieldsById.put(dfb.getId(), dfb);
        }
        
        // Maps field id to new value for the helpdesk placeholders; a later entry for the same id
        // overwrites an earlier one.
        Map historyDynamicFieldsMap = new HashMap();
        for (Object historyObj : this.historyDynamicFields) {
            HistoryState history = (HistoryState) historyObj;
            historyDynamicFieldsMap.put(history.getDynFieldId(), history.getDynFieldValue());            
        }

        ResourceBundle rb = TaskpoolProperties.getResourceBundle();
        // Default sender, replaced below by the jobpool's own address when it has a non-empty one.
        String efrom = rb.getString("email.from");

        boolean priorityChanged = false;
        // A change counts only when old and new priority are both known and differ. For example,
        // old 2 and new 4 is a change; old -1 or new -1 is not.
        if (this.oldPriority != -1 && this.oldPriority != this.hs.getPriority() && this.hs.getPriority() != -1) {
            priorityChanged = true;
        }

        try {

            this.hs.completeUserBeans();
            // Converted to plain newlines before MailForming and the helpdesk placeholders use the
            // text.
            j.setDescription(Str.br2nl(j.getDescription()));
            hs.setComments(Str.br2nl(hs.getComments()));
            Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();

            Jobpool jp = jps.getJobpool(j.getJobpoolId(), false, 0, null);

            if (jp.getEmail() != null && jp.getEmail().length() > 0)
            {
                efrom = jp.getEmail();
            }

            // Chooses the user the mail highlights. State 13 gives the current taker. States 16 or
            // 3 give the assigned user, or, if that id resolves to nothing, the assignee of the
            // task's last assignment. State 4 gives the acting user; anything else leaves it null.
            // The checks run in this order, so 13 wins when several ids are present.
            User user = null;
            if (mapStatesId.containsKey(13)) {
                user = j.getTakenBy();
            } else if (mapStatesId.containsKey(16) || mapStatesId.containsKey(3)) {
                user = us.getUser(hs.getAssignedTo().getId());
                if (user == null) {
                    HistoryState lastAss = TaskpoolLowLevelDomain.getInstance().getHistoryStates().getLastAssigned(j.getId());
                    user = (lastAss != null) ? lastAss.getAssignedTo() : null;
                }
            } else if (mapStatesId.containsKey(4)) {
                user = logged;
            }

            // One EmailTask collects every message of this run and is started once, after the
            // helpdesk step.
            EmailTask et = new EmailTask();

            List<MailEntry> mailEntry = us.getMailEntry(jp.getId());
            MailEntry mailE;
            // Notification mode and own-change flag for the current recipient, taken from the
            // jobpool, the user or the jobpool user below.
            int state = 2;
            boolean ownnotif = false;
            // 0 means nobody has taken the task; the role 8 checks rely on this.
            int userTakenId = (j.getTakenBy() != null) ? j.getTakenBy().getId(): 0;

            // tady se sklada emailova zprava

            for (Iterator<MailEntry> iterator = mailEntry.iterator(); iterator.hasNext();) {
                mailE = iterator.next();

                try {

                    // A failure for one entry is caught at the bottom of the loop, so the
                    // remaining recipients still get their mails.
                    int roleId = mailE.getRoleId();
                    Locale l = new Locale(mailE.getCountry(), mailE.getLang());
                    // Whether this role may see priority changes, delegated to FunctionListTasks.
                    boolean priorityRight = getPrioRight(jp, roleId);

                    User to = us.getUser(mailE.getUserId());

                    // notifBy picks whose settings apply: 1 the jobpool, 2 the user, 4 the jobpool
                    // user. Without a JobpoolUser row the jobpool settings apply.
                    JobpoolUser ju = jus.getJobpoolUser(mailE.getUserId(),jp.getId());
                    if (ju != null) {
                        int by = ju.getNotifBy();
                        switch (by)
                        {
                            case 1:
                                state = jp.getNotifType();
                                ownnotif = jp.isOwnnotif();
                                break;
                            case 2:
                                state = to.getNotifType();
                                ownnotif = to.isOwnnotif();
                                break;
                            case 4:
                                state = ju.getNotifType();
                                ownnotif = ju.isOwnnotif();
                                break;
                        }

                    } else {
                        state = jp.getNotifType();
                        ownnotif = jp.isOwnnotif();
                    }

                    // Role 2 entries other than the task creator are dropped when the pool's
                    // propZad is above 0. Surviving role 2 entries, like role 16, are then dropped
                    // for pubId 2. Roles 4 and 8 are dropped for pubId 1.
                    switch (mailE.getRoleId())
                    {
                        case 2 :
                            if (jp.getPropZad() > 0 && mailE.getUserId() != j.getCreatedBy().getId()) {
                                continue;
                            }
                            // falls through to the check of role 16
                        case 16:
                            if (hs.getPubId() == 2) {
                                continue;
                            }
                            break;
                        case 4 :
                            if (hs.getPubId() == 1) {
                                continue;
                            }
                            break;
                        // Beyond the pubId check, with propDev set a taken task reaches only its
                        // taker: taken by user 7, the entry for user 9 is skipped. With propDevS
                        // set, no role 8 entry is mailed while the task is untaken.
                        case 8 :
                            if (hs.getPubId() == 1) {
                                continue;
                            }
                            else {
                                if (jp.getPropDev() > 0 && mailE.getUserId() != userTakenId && userTakenId != 0) {
                                    continue;   // prevzatu ukol dostava jen prirazeny operator
                                }
                                if (jp.getPropDevS() > 0 && userTakenId == 0)  {
                                    continue;   // neprevzatu ukol nedostava nikdo
                                }
                            }
                            break;

                    }

                    // Common skip rules: mode 1 without urgency; mode 2 when the recipient is the
                    // actor without own notification, urgency or explicitOwnNotif; states 20 or 13
                    // in a pool-type jobpool for roles 2 and 16; and a priority change without
                    // comment for a role lacking priority rights.
                    if ((state == 1 && !urgent)
                        || ( state == 2 && mailE.getUserId() == logged.getId() && !ownnotif && !urgent && !explicitOwnNotif)
                        || ((hs.getStateId() == 20 || hs.getStateId() == 13) && jp.isPoolType() && (roleId == 2 || roleId == 16))
                        || (!priorityRight && (hs.getComments() == null || hs.getComments().length()==0) && priorityChanged)) {
                        continue;
                    }
                    
                    
                    // Collects the changed dynamic fields visible to this role as field name
                    // mapped to label and display value. Labels follow the recipient's language,
                    // and dfChanged records whether any such field exists.
                    boolean dfChanged = false;
                    Map<String, String[]> dynamicFieldsMap = new HashMap();
                    for (Object historyObj : this.historyDynamicFields) {
                        HistoryState historyDynamicField = (HistoryState) historyObj;
                        UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)this.usedDynamicFields.get(historyDynamicField.getDynFieldId());
                        DynamicFieldBean dfb = (DynamicFieldBean)dynamicFieldsById.get(historyDynamicField.getDynFieldId());
                        
                        if (udfb != null && dfb != null && (Boolean)udfb.getVisible().get(roleId)) {
                            dfChanged = true;
                            String value = historyDynamicField.getDynFieldValue();                            
                            String showValue = null;
                            // Types 4, 5, 9, 10, 11 and 12 show the raw value. Type 3 maps "on" to
                            // the localized on text and anything else to off. Types 1 and 2 show
                            // the label of the option whose ident matches. Any other type leaves
                            // the display value null.
                            if (dfb.getType() == 5 || dfb.getType() == 4
                                || dfb.getType() == 10 || dfb.getType() == 12
                                || dfb.getType() == 9 || dfb.getType() == 11
                               ) { 
                                showValue = value;
                            }
                            if (dfb.getType() == 3) {
                                if (value.equals("on")) showValue = mr.getMessage(l, "dynamicField.checkbox.on");
                                else showValue = mr.getMessage(l, "dynamicField.checkbox.off");
                            }
                            if (dfb.getType() == 1 
                                    || dfb.getType() == 2) {
                                // "neni" or an empty value displays as empty; if no option ident
                                // matches, the display value stays null.
                                if (value.equals("neni") || value.length() == 0) {
                                    showValue = "";
                                }
                                else {
                                    Set options = dfb.getOptions();
                                    // Iteration is synchronized on the options set itself, so
                                    // other code locking the same set cannot change it during the
                                    // loop.
                                    synchronized (options) {
                                        Iterator optionIterator = options.iterator();
                                        while(optionIterator.hasNext()) {
                                            OptionDynamicFieldBean o = (OptionDynamicFieldBean) optionIterator.next();
                                            if (value.equals(o.getOptionIdent())) {
                                                showValue = o.getLabel(to.getLangid()).getValue();
                                            }
                                        }
                                    }
                                }
                            }
                            
                            String[] values = new String[2];
                            values[0] = dfb.getLabel(to.getLangid()).getValue();
                            values[1] = showValue;
                            dynamicFieldsMap.put(dfb.getName(), values);
                        }
                    }
                    
                    
                    
                    
                    
                    // A recipient is skipped only when all of these hold: no visible field
                    // changed, no comment, condId 0, state -1, -3 or 80, and no priority change.
                    // For example, state -3 with a comment is still sent.
                    boolean send = !(!dfChanged && (this.hs.getComments() == null || this.hs.getComments().length() == 0) 
                        && this.hs.getCondId() == 0 && (this.hs.getStateId() == -1 || this.hs.getStateId() == -3 || this.hs.getStateId() == 80)
                        && !priorityChanged
                    );


                    if (!send) {
                            continue;
                    }


                    // if PriorityChanged is right for this user, set hs.stateId to -2, otherwise -1

                    if (priorityChanged && priorityRight) {
                        this.hs.setStateId(-2);	
                    }
                    else if (priorityChanged && !priorityRight) {
                    	this.hs.setStateId(-1);
                    }


                    // Renders subject and bodies for one recipient from the task, state,
                    // highlighted user, actor, recipient, priority data and the visible field map.
                    MailForming mailForming = new MailForming(
                            j,
                            this.hs,
                            mapStatesId,
                            user,
                            logged,
                            to,
                            urgent,
                            priorityRight,
                            oldPriority,
                            dynamicFieldsMap);

                    String subject = mailForming.getSubject();
                    Map<String, String> body;
                    
                    
                    EmailLog el;
                    // Mode 4 stores the XML body as an EmailLog entry, and the recipient gets an
                    // actual email only when the change is urgent. Every other mode goes straight
                    // to the email.
                    switch (state)
                    {
                        case 4:
                            el = new EmailLog();

                            body = mailForming.getBodyXML();
                            el.setJobpoolId(jp.getId());
                            el.setJobId(j.getId());
                            el.setJobSeqId(j.getJobSeqId());
                            el.setUser(to);
                            el.setTitle(subject);
                            // replaceFirst strips the first <?...?> processing instruction, such
                            // as an XML declaration, before storing.
                            el.setBody(body.get("xml").replaceFirst("<\\?.*\\?>",""));

                            this.els.add(el);
                            if (!urgent)
                            {
                                continue;
                            }
                            break;
                    }

                    // Text and HTML versions go into a multipart/alternative with text first, so
                    // clients that can show HTML prefer the later HTML part.
                    body = mailForming.getMailBody();

                    MimeBodyPart bpText = new MimeBodyPart();
                    bpText.setText(body.get("text"), "UTF-8");
                    bpText.setHeader("Content-Type", "text/plain; charset=UTF-8");

                    MimeBodyPart bpHtml = new MimeBodyPart();
                    bpHtml.setText(body.get("html"), "UTF-8");
                    bpHtml.setHeader("Content-Type", "text/html; charset=UTF-8");

                    Multipart mp = new javax.mail.internet.MimeMultipart("alternative");

                    mp.addBodyPart(bpText, 0);
                    mp.addBodyPart(bpHtml, 1);

                    MimeMessage message = et.createMessage();
                    message.setContent(mp);

                    // Sender is the jobpool address if set, otherwise email.from.
                    message.setFrom(new InternetAddress(efrom));

                    // Replies go to the state's author, or to the helpdesk customer when the
                    // author id is 0.
                    message.setReplyTo(getReplyTo(hs, j));
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(mailE.getEmail()));
                    message.setSubject(subject,"UTF-8");

                    // Only queued here; nothing is handed on for sending until et.start() after
                    // the helpdesk step.
                    et.addMessage(message);
                } catch (Exception e) {
                    log.error("Send mail failed ", e);
                }
            }

            // With state 0, 4 or 1 present, or failing that state 20, bit 2 of hdNotifSetting
            // decides; for any other set of states, bit 1 decides. For example, setting 1 with
            // state 3 sends, while setting 1 with state 4 does not.
            boolean sendHD = false;
            if (mapStatesId.containsKey(0) || mapStatesId.containsKey(4) || mapStatesId.containsKey(1)) {
                if  ((jp.getHdNotifSetting() & 2) > 0) {
                    sendHD = true;
                }
            }
            else if (mapStatesId.containsKey(20)) {   
                if ((jp.getHdNotifSetting() & 2) > 0) {
                    sendHD = true;
                }
            } else if ((jp.getHdNotifSetting() & 1) > 0) {
                sendHD = true;
            }
            
            // Requires toHelpdesk, pubId 0, an active helpdesk on the pool, and either the rule
            // above or the ad hoc flag.
            if (toHelpdesk && hs.getPubId() == 0 && jp.isHelpdeskActive() && (sendHD || sendHdNotifAdhoc)) {
                sendHelpdeskNotification(j.getId(), et, j, hs, logged, dynamicFields, usedDynamicFields, historyDynamicFieldsMap, this.metatag_hd_body);
            }
            // Hands all queued messages, recipient mails and helpdesk email alike, to the
            // EmailTask at once.
            et.start();
        } catch (Exception e) {
            log.error("Send all mail failed ", e);
        }
    }

    /**
     * Picks the reply address: the helpdesk customer's address when the state's author has id 0,
     * otherwise the author's own address. Any exception, including a missing author, yields an
     * empty array.
     */
    public static Address[] getReplyTo(HistoryState hs, Job job) {
        try {
            String mail;
            if (hs.getCreatedBy().getId() == 0) {
                mail = job.getHelpdeskEmail();
            } else {
                mail = hs.getCreatedBy().getEmail();
            }
            return getReplyTo(mail);
        } catch (Exception e) {
           log.error("Reply to failed", e);
           return new Address[0];
        }

    }

    /**
     * Always returns a one-element array; an address that fails to parse is logged, not thrown.
     */
    public static Address[] getReplyTo(String mail) {
        Address[] replyTo = new Address[1];
        try {
            replyTo[0] = new InternetAddress(mail);
        } catch (AddressException e) {
            log.error("Reply to failed - " + mail, e);
        }
        return replyTo;
    }

    /**
     * Builds the customer-facing helpdesk email from the pool's metatags and queues it on et. It
     * returns without doing anything when the task has a creator with id above 0, so only tasks
     * without such a creator reach the customer at getHelpdeskEmail().
     */
    protected void sendHelpdeskNotification(int jobId, EmailTask et, Job j, HistoryState hs, 
                                            User logged, Map dynamicFields, Map usedDynamicFields, Map historyDynamicFieldsMap, int metatag_hd_body) {

        if (j.getCreatedBy() != null && j.getCreatedBy().getId() > 0) return;

        String email = j.getHelpdeskEmail();
        
        HelpdeskPool pool = this.builder.getHelpdeskPoolByJpid(j.getJobpoolId());

        ResourceBundle rb = TaskpoolProperties.getResourceBundle();

        String linkPrefix;
        // Default link to the helpdesk view, carrying the preferred language and the encoded
        // component id.
        linkPrefix = rb.getString("url.login") + "/servlet/HelpdeskView?lang=" + j.getHelpdeskPrefLang();

        String link = linkPrefix + "&amp;id=" + LinkEncoder.encodeId(j.getComponentId());

        // A non-empty metatag 69 replaces the default link. Its first <#id> becomes the encoded
        // component id and its first <#lang> the language; the offsets 5 and 7 are the lengths of
        // those two markers.
        String link2 = pool.getMetatag(69);
        if (link2.length() != 0) {
            link = link2;
            int i = link.indexOf("<#id>");
            if (i != -1) link = link.substring(0,i) + LinkEncoder.encodeId(j.getComponentId()) + link.substring(i+5);
            i = link.indexOf("<#lang>");
            if (i != -1) link = link.substring(0,i) + j.getHelpdeskPrefLang() + link.substring(i+7);
        }

        // Wrapped as an anchor whose visible text has & escaped as &amp;, while the href keeps the
        // link as built.
        link = "<a href=\""+link+"\">"+new DynamicString(link).replace("&","&amp;")+"</a>";

        String lang = j.getHelpdeskPrefLang();

        // Language selects the metatag offset: cz or cs gives offset 0 and langId 2, de gives
        // offset 1 and langId 3, anything else gives offset 2 and langId 1. With body base 63 and
        // language de, the body comes from metatag 64 and the subject from 74.
        int langId = 1;
        int delta = 2;
        if (lang.equals("cz") || lang.equals("cs")) {
            langId = 2;
            delta = 0;
        }
        else if (lang.equals("de")) {
            langId = 3;
            delta = 1;
        }

        String body = pool.getMetatag(metatag_hd_body + delta);
        String subject = pool.getMetatag(73 + delta);
        String from = pool.getSentEmailFrom();
        // The link goes into the body first; placeholders are filled afterwards.
        body = SaveHelpdeskInquiryHandler.replaceLink(body, link);

        // Metatag 68 equal to "0" means plain text; any other value sends HTML.
        String format = pool.getMetatag(68).equals("0") ? "text/plain" : "text/html";

        // The subject is filled without HTML escaping; the body is escaped only when it is sent as
        // HTML.
        subject = replacePlaceholders(subject, j, hs, logged, lang, langId, dynamicFields, usedDynamicFields, historyDynamicFieldsMap);
        body = replacePlaceholders(body, j, hs, logged, lang, langId, dynamicFields, usedDynamicFields, historyDynamicFieldsMap, format.equals("text/html"));

        // For plain text, tags are stripped and &amp; is turned back into &, because the link and
        // template carry HTML escaping.
        if (pool.getMetatag(68).equals("0"))
        {
            body = new DynamicString(Article.removeTags(body).trim()).replace("&amp;","&");
        }

        pool.close();
        MimeMessage message = et.createMessage();
        try {

            // pridame do zpravy priloh, pokud existuje
            Multipart mp = new MimeMultipart();
            // An attachment is added only when the state has an upload path and a non-zero author.
            // The file name is the part of the path after the first slash, so "12/report.pdf"
            // gives "report.pdf".
            if (!Utils.isEmpty(hs.getUploadPath()) && hs.getCreatedBy().getId() != 0) {
                MimeBodyPart fileBody = new MimeBodyPart();
                fileBody.setFileName(hs.getUploadPath().substring(hs.getUploadPath().indexOf("/") + 1));
                File file = new File(TaskpoolProperties.getLogosPatch() + hs.getUploadPath());
                // Files of 10,000,000 bytes or more are left out and only logged; the mail is
                // still sent without them.
                if (file.length() < 10000000L) {
                    try {
                        fileBody.setDataHandler(new DataHandler(new FileDataSource(file)));
                        mp.addBodyPart(fileBody);
                    } catch (Exception e) {
                        log.error("Attaching failed: " + hs.getUploadPath() + "(" + file.length() + ") taskID:" + hs.getJobId(), e);
                    }
                } else {
                    log.info("Attachment is too large: " + hs.getUploadPath() + "(" + file.length() + ") taskID:" + hs.getJobId());
                }
            }

            // With an attachment, the body becomes a further part after the file in a
            // multipart/mixed message. Otherwise the body is the whole message, with the chosen
            // content type.
            if (mp.getCount() != 0) {
                MimeBodyPart textBody = new MimeBodyPart();
                textBody.setText(body,"UTF-8");
                
                textBody.setHeader("Content-Type", format + "; charset=UTF-8");
                mp.addBodyPart(textBody);
                message.setContent(mp);
            } else {
                message.setText(body,"UTF-8");

                message.setHeader("Content-Type", format + "; charset=UTF-8");
            }

            // An empty subject template falls back to a fixed subject.
            message.setSubject(subject != null && subject.length() > 0 ? subject : "Taskpool - Helpdesk", "UTF-8");

            message.setFrom(new InternetAddress(from));
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));

            // Customer replies go back to the pool's sending address.
            message.setReplyTo(getReplyTo(from));

            et.addMessage(message);

            log.debug("Link to be sent: " + link + " (" + pool.getMetatag(17) + ")");
        } catch (MessagingException e) {
            log.error("Send HD mail failed", e);
        }
    }

    /**
     * Public form that never escapes values, for output that is not HTML.
     */
    public static String replacePlaceholders(java.lang.String text, Job j, HistoryState hs, User u,
                                             String lang, int langId, Map dynamicFieldsMap, Map usedDynamicFielsMap, Map valuesDynamicFiedlsMap) {
        return replacePlaceholders(text, j, hs, u, lang, langId, dynamicFieldsMap, usedDynamicFielsMap, valuesDynamicFiedlsMap, false);
    }

    /**
     * Escapes the five HTML special characters, with & first so the entities it adds are not
     * escaped again; "a<b" becomes "a&lt;b". Non-HTML output and null pass through unchanged.
     */
    private static String escapeMarkup(String value, boolean html) {
        if (!html || value == null) {
            return value;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Copies the text token by token while a small state machine finds <#name> placeholders and
     * replaces each with a task, state or dynamic field value; other tags pass through. State 1
     * follows '<', state 2 collects a name after '<#', states 3 and 5 pass a body tag up to '>',
     * and state 4 follows '</'. For example, "Hi <#hd_name>!" becomes "Hi ", the customer name,
     * then "!".
     */
    private static String replacePlaceholders(java.lang.String text, Job j, HistoryState hs, User u,
                                             String lang, int langId, Map dynamicFieldsMap, Map usedDynamicFielsMap, Map valuesDynamicFiedlsMap,
                                             boolean html) {

        LazyStringBuffer field = null;
        LazyStringBuffer first = new LazyStringBuffer();
        LazyStringBuffer sb = new LazyStringBuffer();
        sb.append(first);
        TextTokenizer t = new TextTokenizer(text,true);
        int state = 0; // 0 = neznamy + normal
        // 1 = normal < + 0
        // 2 = #
        // 3 = body...>
        // 4 = ...</
        // 5 = body...>

        ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale(lang));

        while (t.hasNext()) {
            String token = t.next().toString();
            String place;
            // The '<' is held back and written only once the next token shows it does not start a
            // placeholder.
            if (token.equals("<") && state == 0) {
                state = 1;
                LazyStringBuffer prefix = new LazyStringBuffer();
                sb.append(prefix);
                continue;
            }
            if (token.equals("#") && state == 1) {
                state = 2;
                field = new LazyStringBuffer();
                continue;
            }
            if (token.equals("body") && state == 1) {
                state = 3;
                sb.append("<").append(token);
                continue;
            }
            if (token.equals("/") && state == 1) {
                state = 4;
                sb.append("<").append(token);
                continue;
            }
            // Any other tag: the held '<' and this token are written, and scanning returns to
            // normal text.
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
            // End of a placeholder: the collected name picks the value. An unknown name writes
            // nothing, so the whole <#...> vanishes from the output.
            if (token.equals(">") && state == 2) {
                state = 0;
                place = field.toString();
                // Task text fields are escaped for HTML output; ids, dates and the deadline are
                // written as they are.
                if (place.equals("hd_subject")) 
                    sb.append(escapeMarkup(j.getName(), html));
                else if (place.equals("hd_name")) 
                    sb.append(escapeMarkup(j.getHelpdeskUserName(), html));
                else if (place.equals("hd_e_mail")) 
                    sb.append(escapeMarkup(j.getHelpdeskEmail(), html));
                else if (place.equals("hd_phone")) 
                    sb.append(escapeMarkup(j.getHelpdeskPhone(), html));
                else if (place.equals("hd_company")) 
                    sb.append(escapeMarkup(j.getHelpdeskCompany(), html));
                else if (place.equals("hd_taskid")) 
                    sb.append(String.valueOf(j.getJobSeqId()));
                else if (place.equals("hd_deadline")) 
                    sb.append(j.getDeadline());
                else if (place.equals("hd_description")) 
                    sb.append(escapeMarkup(j.getDescription(), html));
                else if (place.equals("hd_hash_id")) 
                    sb.append("##").append(Long.valueOf(LinkEncoder.encodeId(j.getComponentId()))).append("##");
                else if (place.equals("hd_created")) 
                    sb.append(j.getCreatedDate());
                else if (place.equals("hd_date")) 
                    sb.append(new Datum().toString());
                else if (place.equals("hd_operator_name")) {
                    // For a state authored by a real user, the passed user's name is written
                    // (nothing if that user is null). For author id 0, the localized customer
                    // prefix is written followed by the customer name.
                    User creator = hs.getCreatedBy();
                    if (creator.getId() != 0) {
                        if (u != null) {
                            sb.append(escapeMarkup(u.getFirstname(), html)).append(" ").append(escapeMarkup(u.getLastname(), html));
                        }
                    }
                    else {
                        sb.append(res.getString("helpdesk.customer")).append(escapeMarkup(j.getHelpdeskUserName(), html));
                    }
                }
                else if (place.equals("hd_comment"))  
                    sb.append(escapeMarkup(hs.getComments(), html));
                else if (place.equals("hd_url"))
                    sb.append(escapeMarkup(hs.getJobURL(), html));
                else if (place.equals("hd_attachment")) {
                 	// Writes a link to the upload path, prefixed with "../", only when an upload
                 	// description exists.
                 	String uploadDesc = hs.getUploadDesc();
					String uploadPath = hs.getUploadPath();
					
					if (uploadDesc != null) 
					{
					
						uploadPath = "../" + uploadPath;
					
						sb.append("<a target='_new' href='")
						  .append(escapeMarkup(uploadPath, html))
						  .append("'>")
						  .append(escapeMarkup(uploadDesc, html))
						  .append("</a>");
					}
                }
				else if (place.equals("hd_priority"))
				{
					// Indexes a label list by the task priority. The list is metatag 102, 103 or
					// 104 by language, or, if that is null, a default list whose index 0 is the
					// localized not-specified text and 1 to 5 are the digits; priority 3 then
					// prints "3".
					int priority = j.getPriority();
					HelpdeskPool pool = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(j.getJobpoolId());
					
					List<String> labels;
					if (lang.equals("cz") || lang.equals("cs")) {
					 	labels = pool.getMetatagAsList(102);
						if (labels == null) {
							ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("cs","CZ"));
							labels = new ArrayList<String>();
							labels.add( rb_cz.getString("job.priority.not_specified") );
							labels.add("1");
							labels.add("2");
							labels.add("3");
							labels.add("4");
							labels.add("5");
						}
					}
					else {
						if (lang.equals("en")) {
							labels = pool.getMetatagAsList(103);
							if (labels == null) {
								ResourceBundle rb_en = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("en","GB"));
								labels = new ArrayList<String>();
								labels.add( rb_en.getString("job.priority.not_specified") );
								labels.add("1");
								labels.add("2");
								labels.add("3");
								labels.add("4");
								labels.add("5");
							}
						}
						else {
							labels = pool.getMetatagAsList(104);
							if (labels == null) {
								ResourceBundle rb_ge = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("de","DE"));
								labels = new ArrayList<String>();
								labels.add( rb_ge.getString("job.priority.not_specified") );
								labels.add("1");
								labels.add("2");
								labels.add("3");
								labels.add("4");
								labels.add("5");
							}
						}
					}
					
					sb.append( labels.get(priority).toString() );
				}
                else if (place.startsWith("dynamicFields.")) {
                    // The field name is the part between the first and second dots, or everything
                    // after the first dot, so "dynamicFields.color.x" and "dynamicFields.color"
                    // both look up "color".
                    int dotIndex = place.indexOf(".");
                    int dot2Index = place.indexOf(".", dotIndex+1);
                    
                    String dynamicFieldName = null;
                    
                    if (dot2Index < 0) {
                        dynamicFieldName = place.substring(dotIndex+1);
                    }
                    else {
                        dynamicFieldName = place.substring(dotIndex+1, dot2Index);
                    }
                    
                    // The field is looked up by name, then its usage and new value by id. Only
                    // fields visible for role 2 and present among the changed values are written.
                    DynamicFieldBean dfb = (DynamicFieldBean)dynamicFieldsMap.get(dynamicFieldName);
                    
                    if (dfb != null) {
                        UsedDynamicFieldBean udfb = (UsedDynamicFieldBean)usedDynamicFielsMap.get(dfb.getId());
                        Boolean isVisible = (Boolean)udfb.getVisible().get(2);
                        
                        if (isVisible) {
                            String value = (String)valuesDynamicFiedlsMap.get(dfb.getId());
                            if (value != null) {
                                String showValue = null;
                                
                                // Same display rules as in run(), but option labels use the
                                // helpdesk langId and the checkbox text comes from the
                                // ResourceBundle.
                                if (dfb.getType() == 5 || dfb.getType() == 4
                                    || dfb.getType() == 10 || dfb.getType() == 12
                                    || dfb.getType() == 9 || dfb.getType() == 11) { 
                                    showValue = value;
                                }
								if (dfb.getType() == 3) {
									if (value.equals("on")) showValue = res.getString("dynamicField.checkbox.on");
									else showValue = res.getString("dynamicField.checkbox.off");
								}
                                if (dfb.getType() == 1
                        		    || dfb.getType() == 2) {
                        		    if (value.equals("neni") || value.length() == 0) {
                        		        showValue = "";
                        		    }
                        		    else {
                        		        Set options = dfb.getOptions();
                        		        synchronized (options) {
         									Iterator optionIterator = options.iterator();
         									while(optionIterator.hasNext()) {
         										OptionDynamicFieldBean o = ((OptionDynamicFieldBean) optionIterator.next());
                        		            	if (value.equals(o.getOptionIdent())) {
                        		            	    showValue = o.getLabel(langId).getValue();	
 													}
         									}
         								}
                        		    }
                        		}
                                sb.append(escapeMarkup(showValue, html));
                            }
                        }
                    }
                }
                continue;
            }
            // Inside a placeholder, tokens build the name. A hd_subject token is written at once
            // and kept out of the name, so for <#hd_subject> the closing '>' finds an empty name
            // and adds nothing more.
            if (state == 2) {
                if (token.equals("hd_subject")) {
                    sb.append(escapeMarkup(j.getName(), html));
                    continue;
                }
                field.append(token);
                continue;
            }
            // Ordinary text, and any token inside a body tag before its '>', is copied unchanged.
            sb.append(token);
        }
        // A trailing '<' or an unclosed <#... at the end of the text is not in sb, so it is
        // dropped from the result.
        return sb.toString();
    }

    /**
     * The result decides whether a recipient of this role sees priority changes and which state id
     * MailForming gets.
     */
    public static boolean getPrioRight(Jobpool jp, int roleId) {
        return FunctionListTasks.getPrioRight(jp, roleId);
    }

    public ComponentBuilder getBuilder() {
        return builder;
    }

    /**
     * Takes effect for the helpdesk email only if called before start(), because run() reads the
     * field on the new thread.
     */
    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    /**
     * Like the setters below, it replaces a lookup used by run() and should be called before
     * start().
     */
    public void setJobpoolUsers(JobpoolUsers jus) {
        this.jus = jus;
    }

    public void setEmailLogs(EmailLogs els) {
        this.els = els;
    }

    public void setUsers(Users us) {
        this.us = us;
    }

    /**
     * Struts message resources shared by all instances and loaded once at class initialization.
     * They supply the checkbox labels in run() and the administration texts.
     */
    private static MessageResources mr = null;
    static {
        mr = MessageResources.getMessageResources("cz.zenvovan.jobpool.ApplicationResources");
    }
    
    /**
     * Metoda pro odesilani upozorneni k administraci systemu. Zavola jinou metodu sendAdministrationInfo() s textem 
     * upozorneni ziskanym z message resources a urceneho klice v dane lokalizaci.
     * @param licenceAdmin prijemce upozorneni
     * @param messageResourceKey klic v resource bundle pro text upozorneni
     * @param parameters parametry do zpravy (zpravu z resource bundle je mozne formatovat).
     */
    public static void sendAdministrationInfo(User licenceAdmin, String messageResourceKey, String... parameters) {
        // Subject and text are looked up in the admin's language, converted from its numeric id.
        // The text is a MessageFormat pattern, so a pattern "Pool {0} is full" with parameter "A1"
        // gives "Pool A1 is full".
        MailImpl.sendAdministrationInfo(licenceAdmin,
                mr.getMessage(
                        new Locale(Utils.langInteger2String(Integer.valueOf(licenceAdmin.getLangid()))),
                        "administration.mail.subject"
                ),
                MessageFormat.format(
                        
                    mr.getMessage(
                        new Locale(Utils.langInteger2String(Integer.valueOf(licenceAdmin.getLangid()))),
                        messageResourceKey),
                    parameters
                )
        );
    }
    
    /**
     * Metoda pro odeslani mailu vlastniku licence nebo nastavenemu adminu ohledne licence.
     * @param licenceAdmin prijemce mailu
     * @param subject predmet mailu
     * @param text text upozorneni
     */
    public static void sendAdministrationInfo(User licenceAdmin, String subject, String text) {
        // Builds a single plain-text part inside a multipart/alternative and sends it from
        // email.from to the admin. It uses its own EmailTask, started right away. Any failure is
        // logged and not rethrown.
        try {
            EmailTask et = new EmailTask();
            MimeBodyPart bpText = new MimeBodyPart();
            bpText.setText(text, "UTF-8");
            bpText.setHeader("Content-Type", "text/plain; charset=UTF-8");            
            Multipart mp = new javax.mail.internet.MimeMultipart("alternative");

            mp.addBodyPart(bpText, 0);
            
            MimeMessage message = et.createMessage();
            message.setContent(mp);
            
            message.setFrom(
                        new InternetAddress(
                                TaskpoolProperties.getResourceBundle().getString("email.from")
                        )
            );
            
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(licenceAdmin.getEmail()));
            
            // The super admin is copied only when one is found.
            User su = TaskpoolLowLevelDomain.getInstance().getUsers().getSuperAdmin();
            if (su != null) 
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(su.getEmail()));
            
            message.setSubject(subject, "UTF-8");
            et.addMessage(message);            
            et.start();
            log.info("Administration mail to '"+
                    licenceAdmin.getEmail()+
                     "' was sent\n'"+
                    text+"'");
        }
        catch (Exception e) {
            log.error("sendAdministrationInfo failed", e);
        }
    }

    /**
     * Set only by sendAutotask; it lets the acting user receive the mail under notification mode
     * 2.
     */
    private boolean explicitOwnNotif;
    private void setExplicitOwnNotif() {
        this.explicitOwnNotif = true;
    }

}
