/*
 * Sends notification e-mails about a job's history changes from a background thread that runs at
 * the lowest thread priority. Each static send overload collects history entries, merging any
 * dynamic-field entries into the list, and starts a thread. The bundle-id variant looks up the
 * entries and their job itself. run() loads the pool's dynamic field definitions and builds a
 * script object of the task. For each active notification of the pool's customer whose conditions
 * hold, it rebuilds that object in each recipient's language and role and passes the filled-in
 * subject and body to sendMail, which queues a plain-text and HTML alternative message on an
 * EmailTask.
 */
package cz.zenvovan.jobpool.logic.notification;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Notification;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.EmailTask;

import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.ixnorix.Article;

public class NotificationSender extends Thread {
    private ComponentBuilder builder;
    private Job job;
    private List<HistoryState> histories;
    /**
     * Language used for the first build, which drives condition checks and recipient resolution;
     * each recipient's build uses that recipient's own language instead.
     */
    private String lang = "en";
    private Logger log = Logger.getLogger(this.getClass());

    public static void send(String bundleId) {
        new NotificationSender(bundleId).start();
    }

    public static void send(Job job, List<HistoryState> histories) {
        new NotificationSender(job, histories).start();
    }

    /**
     * The dynamic-field entries are appended to the caller's list itself, and that same list is
     * handed to the thread.
     */
    public static void send(Job job, List<HistoryState> histories, List<HistoryState> historiesDynamicField) {
        if (historiesDynamicField != null) {
            histories.addAll(historiesDynamicField);
        }
        NotificationSender.send(job, histories);
    }

    public static void send(Job job, HistoryState history) {
        send(job, history, null);
    }

    /**
     * The single entry is wrapped in a new mutable list, so the addAll in the three-argument
     * overload never alters a list owned by the caller.
     */
    public static void send(Job job, HistoryState history, List<HistoryState> historiesDynamicField) {
        List<HistoryState> histories = new ArrayList<>();
        histories.add(history);
        NotificationSender.send(job, histories, historiesDynamicField);
    }

    private NotificationSender() {
        this.setPriority(MIN_PRIORITY);
        this.builder = HelpdeskFactory.newInstance().getComponentBuilder();
    }

    private NotificationSender(String bundleId) {
        this();
        // The job is taken from the first entry's job id; if the bundle has no entries, job stays
        // null, and run returns before using it.
        this.histories = TaskpoolLowLevelDomain.getInstance().getHistoryStates().getHistoryStateByBundledId(bundleId);
        if (histories.size() != 0) {
            this.job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(histories.get(0).getJobId());
        }
    }

    private NotificationSender(Job job, List<HistoryState> histories) {
        this();
        this.job = job;
        this.histories = histories;
    }


    @Override
    public void run() {
        // This early return also guards the bundle-id path, where job is null when no entries were
        // found.
        if (histories.size() == 0) {
            return;
        }
        Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpool(job.getJobpoolId(), false, 0, null);
        ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
        // dynamic field
        Map<Integer, UsedDynamicFieldBean> usedDynamicFieldsMap = new HashMap<>();
        Map<Integer, DynamicFieldBean> dynamicFieldBeans = new HashMap<>();
        loadDynamicField(jobpool, dynamicFieldBeans, usedDynamicFieldsMap);

        job.completeUserBeans();
        // Role 0 passes every visibility check in the converter, so conditions and mail
        // placeholders are evaluated against all fields.
        ObjectImpl taskObj = ObjectImplConverter.getTaskAsObjectImpl(job, histories, jobpool, usedDynamicFieldsMap,
                dynamicFieldBeans, res, 0, Utils.langString2Integer(lang));
        Map<String, ObjectImpl> taskVars = UtilsNotification.objectsForEvaluating(taskObj, jobpool);
        List<Notification> notifications = TaskpoolLowLevelDomain.getInstance().
                getNotifications().getActiveNotificationsByCustomerId(jobpool.getCustomerId());
        for (Notification notification : notifications) {
            // Reset to the role-0 variables for each notification, because the recipient loop
            // below replaces vars with a per-recipient build.
            Map<String, ObjectImpl> vars = taskVars;
            if (UtilsNotification.isFullfilled(vars, notification.getConditions())) {
                Collection<ObjectImpl> mailsTo = Replacement.replaceMailsPlaceholders(notification.getMailTo(),
                        vars, notification.getOwnAction());
                for (ObjectImpl mailTo : mailsTo) {
                    // Each recipient object must carry numeric langId and role properties; a value
                    // that does not parse as an integer throws NumberFormatException, which is not
                    // caught inside run.
                    Integer langId = Integer.valueOf(mailTo.getProperty("langId").toString());
                    // Rebuilding objects dependent on langId
                    res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(Utils.langInteger2String(langId)));
                    // Rebuilt with the recipient's role and language, so hidden prices, deadlines,
                    // priorities and dynamic fields are left out of that recipient's mail.
                    vars = UtilsNotification.objectsForEvaluating(ObjectImplConverter.getTaskAsObjectImpl(job, histories, jobpool,
                            usedDynamicFieldsMap, dynamicFieldBeans, res, Integer.valueOf(mailTo.getProperty("role").toString()),
                            langId), jobpool);

                    // Added after the rebuild, which replaces vars, so templates and sendMail can
                    // read the recipient's data.
                    vars.put("recipient", mailTo);
                    // Checked per recipient, because the history part of the object depends on
                    // what that recipient's role may see.
                    if (UtilsNotification.taskChanged(vars)) {
                        sendMail(vars, Replacement.complexReplace(notification.getMailSubject(), vars),
                                Replacement.complexReplace(notification.getMailBody(), vars));
                    }
                }
            }
        }
    }

    /**
     * Fills both maps passed in: every used field goes into the used-field map, but only
     * initialized fields get a bean. getTaskAsObjectImpl skips used fields that have no bean.
     */
    private void loadDynamicField(Jobpool jobpool, Map<Integer, DynamicFieldBean> dynamicFieldBeans, Map<Integer, UsedDynamicFieldBean> usedDynamicFieldsMap) {
        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                loadUsedDynamicField(Integer.valueOf(jobpool.getId()));
        for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
            usedDynamicFieldsMap.put(udfb.getIdDynamicField(), udfb);
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
            if (hdf.isInitialized()) {
                hdf.loadLabels();
                hdf.loadOptions();
                DynamicFieldBean dfb = hdf.getAsBean();
                dynamicFieldBeans.put(dfb.getId(), dfb);
            }
            // Closed for every field, whether or not it was initialized.
            hdf.close();
        }
    }

    /**
     * Any failure is logged with the recipient and swallowed, so the remaining recipients and
     * notifications are still processed.
     */
    private void sendMail(Map<String, ObjectImpl> vars, String subject, String body) {
        try {
            // Sender is the pool's e-mail address, or the email.from property when that is empty.
            String from = vars.get("pool").getProperty("email").toString();
            EmailTask et = new EmailTask();

            MimeBodyPart bpText = new MimeBodyPart();
            // The plain-text part is the same body with its tags removed.
            bpText.setText(Article.removeTags(body), "UTF-8");
            bpText.setHeader("Content-Type", "text/plain; charset=UTF-8");
            MimeBodyPart bpHtml = new MimeBodyPart();
            bpHtml.setText(body, "UTF-8");
            bpHtml.setHeader("Content-Type", "text/html; charset=UTF-8");

            // In multipart/alternative, the parts run from simplest to richest and clients show
            // the last one they support, so the HTML part at index 1 is preferred.
            Multipart mp = new MimeMultipart("alternative");
            mp.addBodyPart(bpText, 0);
            mp.addBodyPart(bpHtml, 1);

            MimeMessage message = et.createMessage();
            message.setContent(mp);
            message.setFrom(new InternetAddress(!Utils.isEmpty(from) ? from : TaskpoolProperties.getResourceBundle().getString("email.from")));
            // Reply-To is set to the recipient's own address, the same one used as To.
            message.setReplyTo(new Address[]{new InternetAddress(vars.get("recipient").getProperty("email").toString())});
            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(vars.get("recipient").getProperty("email").toString()));
            message.setSubject(subject, "UTF-8");
            // The message is queued on the EmailTask and delivery is started through its start().
            et.addMessage(message);
            et.start();
        } catch (Exception e) {
            log.error("sendMail failed To: " + vars.get("recipient"), e);
        }
    }

}
