/*
 * Polls a mail store folder and turns each message into helpdesk job data. The check method
 * connects, reads the folder in batches and hands each message to processMessage. processMessage
 * flags the message deleted and resolves the sender against POP3 mappings. It then either creates
 * a new job or adds a comment to the job whose hash marker appears in the subject. It stores
 * attachments as history records, sends notifications and runs the workflow engine. All history
 * records written for one message share a single generated bundle id, which is also handed to the
 * workflow engine.
 */
package cz.zenvovan.util;

import cz.zenvovan.helpdesk.access.DB;
import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.SaveHelpdeskCommentHandler;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.highleveldomain.SaveJobStruct;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.awe.AutoWorkflowEngine;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.apache.struts.util.MessageResources;
import org.ixnorix.Article;

/**
 * One instance holds one connection setup (protocol, host, credentials) and the helpdesk pool
 * whose metatags configure the jobpool, language and directory lookups; finalize closes that pool.
 */
public class MailChecker {
    protected String protocol;
    protected String host;
    protected String user;
    protected String password;
    /**
     * Compiled once in the constructor; stays null if compiling throws, because the error is only
     * logged.
     */
    protected RE regexp;
    protected HelpdeskPool pool;
    protected MessageResources mr;

    /**
     * Obtained from the helpdesk factory in the constructor; used only to look up or create the
     * sender email dynamic field.
     */
    private ComponentBuilder builder;



    // log4j
    private static Logger log = Logger.getLogger(MailChecker.class);

    // box -> na co pripojuje
    static String mbox = "INBOX"; // Default mailbox

    // pro vraceni exception ven (pro MailTest)
    private String exception;


    /**
     * A job reference in a subject, two hashes, digits, two hashes, for example "##85740276957##";
     * the digits are an encoded component id, not the job id.
     */
    private static String HASH_REGEXP = "##[0-9]+##";
    /**
     * Matches either a run of dashes or hashes framing one of two separator phrases, or a hash job
     * marker; in reply bodies everything from the first match onward is cut off.
     */
    private static String MAIL_DELIMITER_REGEXP = "([\\-#]+[ ]*((Original [Mm]essage)|(P\u0139\u017bvodn\u0102\u00ad zpr\u0102\u0104va))[ ]*[\\-#]+)|(" + HASH_REGEXP + ")";


    /**
     * Delegates to the real constructor, then keeps the message resources so getMessageResources
     * can return them; the other constructor leaves them null.
     */
    public MailChecker(HelpdeskPool pool, String _protocol, String _host, String _user, String _password, MessageResources mr) {
        this(pool, _protocol, _host, _user, _password);
        this.mr = mr;
    }

    /**
     * realny konstruktor
     */
    public MailChecker(HelpdeskPool pool, String _protocol, String _host, String _user, String _password) {
        // Nastaveini tridnich promennych
        this.pool = pool;
        protocol = _protocol;
        host = _host;
        user = _user;
        password = _password;
        // kompilace regularniho vyrazu
        try {
            regexp = new RE("Mailrobot-X:\\s+(\\d+)-(\\d+)");
        } catch (Exception e) {
            log.error("checkDelivery Exception: checkDelivery()::", e);
        }

        // A new factory instance is asked for the builder on every construction.
        builder = HelpdeskFactory.newInstance().getComponentBuilder();
    }

    protected MessageResources getMessageResources() {
        return mr;
    }


    /**
     * Holds the toString of the last exception caught by check, and is null until a check has
     * failed.
     */
    public String getException() {
        return exception;
    }

    /**
     * Returns true after the folder is empty and the store is closed, false on any exception (the
     * text is kept for getException); the finally block closes the store again in both cases and
     * only logs a failure there.
     */
    public boolean check() {
        Store store = null;
        try {
            //----- tohle je ok. Nemenit :-)
            Properties props = System.getProperties();

            // Loop flag: stays 0 while a pass still finds messages and becomes 1 after a pass that
            // finds the folder empty.
            int all_done = 0;
            // Get a Session object
            Session session = Session.getDefaultInstance(props, null);
            session.setDebug(false);

            // Get a Store object
            store = session.getStore(protocol);
            // When host, user and password are all null, the no-argument connect is used, so
            // connection details come from the session properties instead of this object.
            if (host == null && user == null && password == null) {
                store.connect();
            } else {
                store.connect(host, user, password);
            }

            // Open a Folder
            Folder folder = store.getDefaultFolder();
            if (folder == null) {
                throw new Exception("checkDelivery Error: Can't find default folder.");
            }
            // The folder name comes from the static mbox, so it is shared by every instance.
            folder = folder.getFolder(mbox);
            if (folder == null) {
                throw new Exception("checkDelivery Error: Invalid folder - " + mbox);
            }
            //------ konec tohohoh co je ok

            while (all_done == 0) {
                // Open in WRITE mode
                folder.open(Folder.READ_WRITE);

                // Get messages
                if (folder.getMessageCount() > 0) {
                    Message[] msgs;
                    // Each pass takes at most the first 50 messages; processMessage flags every
                    // message deleted first, so closing with expunge at the end of the pass
                    // removes them. With 120 messages the passes handle 50, 50 and 20, then an
                    // empty pass sets all_done.
                    if (folder.getMessageCount() > 50) {
                        msgs = folder.getMessages(1, 50); // zatim zpracuj jen prvnich 50 zprav
                    } else {
                        msgs = folder.getMessages(1, folder.getMessageCount());
                    }
                    log.info("checkDelivery: New messages to check. Count: " + msgs.length);
                    long startTime = System.currentTimeMillis();
                    // Prefetches only envelope data (sender, reply-to, subject) for the batch in
                    // one round trip; bodies are still read per message.
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.ENVELOPE);
                    folder.fetch(msgs, fp);
                    // processMessage catches its own exceptions, so one bad message does not stop
                    // the batch.
                    for (Message msg : msgs) {
                        processMessage(msg);
                    }
                    long endTime = System.currentTimeMillis();
                    log.info("processing mail: " + (endTime - startTime) + " ms");
                } else {
                    all_done = 1;
                    log.info("checkDelivery: No new messages.");
                }

                // Close folder and expunge records marked for deletion
                folder.close(true);
            }

            // Close the store and return
            store.close();
            // Returns only after the loop ends on an empty folder.
            return true;
        } catch (Exception e) {
            exception = e.toString();
            log.error("checkDelivery Exception: check()::", e);
            return false;
        } finally {
            if (store != null) {
                // aby odpadla pripojeni
                try {
                    store.close();
                } catch (Exception e) {
                    log.error("store.close()", e);
                }
            }
        }
    }


    /**
     * Metoda zpracuje prijatou zpravu, naplni objekt a posle mail o zpracovani.
     */
    private void processMessage(Part p) throws Exception {
        // Stays empty when the content is neither a string nor a multipart.
        String msgBody = "";
        // This id ties together every history record created for this one mail and is handed to
        // the workflow engine afterwards.
        String commentBundleId = Utils.generateUniqueID();  // pro ulozeni bundleId historie kvuli WorkFlowu
        AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();
        // The engine is a shared singleton, so values left over from the previous message are
        // cleared before this one is handled.
        awe.setOldDynamicFieldValues(null);

        //----- spracuj msg
        if (p instanceof Message) {
            try {
                Message m = (Message) p;
                // Flagged for deletion before any check, so messages that are skipped, rejected or
                // fail later are still expunged when check closes the folder.
                m.setFlag(Flags.Flag.DELETED, true);

                // A "Taskpool" header with value "SEND" makes the message be dropped without any
                // processing.
                String[] data = m.getHeader("Taskpool");
                if (data != null && data[0] != null && data[0].equals("SEND")) {
                    return;
                }

                // Plain text content has HTML tags removed and line breaks compacted; multipart
                // content also writes attachments to disk and fills fullNames and fixedNames.
                Object content = m.getContent();

                List<String> fullNames = new ArrayList<String>();
                List<String> fixedNames = new ArrayList<String>();

                if (content instanceof String) {
                    msgBody = Article.compactLineBreaks(Utils.removeHtmlTags((String) content));
                    log.debug("Content (simple): string");
                } else if (content instanceof Multipart) {
                    msgBody = parseMultipartMessage(content, fullNames, fixedNames);
                }


                String subject = m.getSubject();
                String body = msgBody;
                InternetAddress fromObj = null;

                // The sender is taken from the first Reply-To address, else the first From
                // address, else a placeholder "???" address.
                if (m.getReplyTo() != null && m.getReplyTo().length >= 1) {
                    fromObj = (InternetAddress) m.getReplyTo()[0];
                }
                if (fromObj == null && m.getFrom() != null && m.getFrom().length >= 1) {
                    fromObj = (InternetAddress) m.getFrom()[0];
                }
                if (fromObj == null) {
                    fromObj = new InternetAddress("???", "???");
                }

                String from = fromObj.getAddress();
                // The display name falls back to the address when the personal part is empty, then
                // any encoded-word form is decoded.
                String name = !Utils.isEmpty(fromObj.getPersonal()) ? fromObj.getPersonal() : from;

                MailDecoder decoder = new MailDecoder();
                name = decoder.decode(name.trim());


                log.debug("Subject: " + subject + " / Name: " + name + " / From: " + from);

                // nacte potrebne veci (smallJobpool, User, Pop3Mapping)
                Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
                // The target jobpool id is read from pool metatag 52; a taskpool mapping for the
                // sender is searched within that jobpool's customer first.
                Jobpool jp = jps.getSmallJobpool(Integer.parseInt(pool.getMetatag(52)));
                TaskpoolPop3Mapping tpMapping = TaskpoolLowLevelDomain.getInstance().getPop3mappings().findMappedTaskpoolEmail(from, jp.getCustomerId());
                // Placeholder user with id 0 so later code never sees null; setJobData treats id 0
                // as an unmapped sender.
                User createdBy = new User(0); // at nemusime neco resit, kdyz kontrolujem pozdeji - pokud tam nastavih i null, vyhazuje vyjimky
                Pop3Mapping hdMapping = null;
                if (tpMapping != null) {
                    createdBy = tpMapping.getUser();
                } else {
                    // zkontroluje veci z Pop3 modu
                    hdMapping = TaskpoolLowLevelDomain.getInstance().getPop3mappings().findMappedHelpdeskEmail(from, jp.getId(), (pool.getMetatagAsInt(300) == 1), (pool.getMetatagAsInt(400) == 1));
                }

                // Stays -1 for unmapped senders, and then setJobData stores no sender address in a
                // dynamic field.
                Integer emailFieldId = -1;
                if (tpMapping != null || hdMapping != null) {
                    emailFieldId = getOrCreateEmailField(jp);
                } else {    // pokud se nenasel findMappedTaskpoolEmail ani findMappedHelpdeskEmail
                    // An unmapped sender is let through only when the jobpool's helpdesk is active
                    // and metatag 335 is not 1; otherwise the message is logged and dropped (it is
                    // already flagged deleted).
                    if (jp.isHelpdeskActive() && pool.getMetatagAsInt(335) != 1) {    // pro helpdesk
                        // ok - to je dvirka do helpdesku
                    } else {
                        log.error("Anonym message - anonym access denied - DELETED\nSubject: " + subject + " / Name: " + name + " / From: " + from + "\n" + body);
                        return;
                    }
                }

                String lang = pool.getMetatag(17);
                // The pool language "cz" is translated to "cs"; a helpdesk mapping's own language
                // overrides the pool value.
                lang = lang.equals("cz") ? "cs" : lang;
                if (hdMapping != null) {
                    lang = hdMapping.getLangId();
                }

                // Returns the job id from the subject marker (0 when none) and the body, with
                // quoted reply text cut off when a job was found.
                Object[] jobsBodyAndId = getJobIdFromMessage(subject, body);
                int jid = (Integer) jobsBodyAndId[0];
                body = (String) jobsBodyAndId[1];

                Job j;
                HistoryState hs;
                //------ jobId == 0 -> zaloz novej job
                if (jid == 0) {
                    // New job: the job is stored first, then a deadline record and a creation
                    // record (state 0) are written under the same bundle id.
                    j = setJobData(jp, emailFieldId, from, name, subject, body, hdMapping, createdBy, lang);
                    createHistoryDeadline(j, commentBundleId, createdBy);
                    hs = createHistoryNew(commentBundleId, j, createdBy);
                }
                //------ jobId > 0 -> jen pridej komentar (priloha)
                else {
                    // Existing job: if the helpdesk handler says the task is returned to the
                    // helpdesk, its times are reset and saved and the comment gets state 13;
                    // otherwise it is a plain mail comment with state -4.
                    j = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(jid);

                    if (SaveHelpdeskCommentHandler.returnHdTask(j, jp)) {
                        TaskpoolLowLevelDomain.getInstance().getJobs().update(SaveHelpdeskCommentHandler.resetJobTimes(j));
                        hs = createHistoryCommentReturned(commentBundleId, j, body, createdBy);
                    } else {
                        hs = createHistoryComment(commentBundleId, j, body, createdBy);
                    }
                }


                // Both lists are filled in pairs and only for attachments written to disk, so they
                // have equal length. Each pair becomes its own history record, and hs takes that
                // record's id and paths, so after the loop hs describes the last attachment while
                // keeping its original state id.
                Iterator iter = fullNames.iterator();
                Iterator iter2 = fixedNames.iterator();
                while (iter.hasNext()) {
                    hs.setUploadDesc((String) iter2.next());
                    hs.setUploadPath((String) iter.next());
                    hs.setId(createHistoryAttachment(commentBundleId, j, hs.getUploadPath(), hs.getUploadDesc(), createdBy));

                }

                //posleme zpravu
                MailImpl.send(j, hs,
                              (hs.getStateId() == 0), 36);
                // Runs after all history records exist; the MailImpl flag above is true only for a
                // newly created job, because createHistoryNew uses state 0.
                NotificationSender.send(j, hs);


                //po zpravovani mailu - AWE
                awe.setBundledId(commentBundleId);
                awe.setJob(j);
                // Run last, so the engine sees the job and every record of this mail's bundle.
                awe.execute();

            } catch (Exception e) {
                log.error("checkDelivery Exception: processMessage()::", e);
            }
        }
        //----- kdyz neni, nic se neda delat :-)
    }

    /**
     * State 0 marks job creation; the record has an empty comment and no priority set.
     */
    private HistoryState createHistoryNew(String commentBundleId, Job j, User createdBy) {
        HistoryState hs = new HistoryState();
        hs.setComments("");
        hs.setStateId(0); // vznik
        hs.setJobId(j.getId());
        hs.setCreatedBy(createdBy);
        hs.setBundleId(commentBundleId);
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(hs);
        return hs;
    }

    /**
     * State -4 with priority -1; the same state is used for attachment records.
     */
    private HistoryState createHistoryComment(String commentBundleId, Job j, String comment, User createdBy) {
        HistoryState hs = new HistoryState();
        hs.setComments(comment);
        hs.setStateId(-4); // priloha pri mailu
        hs.setJobId(j.getId());
        hs.setCreatedBy(createdBy);
        hs.setPriority(-1);
        hs.setBundleId(commentBundleId);
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(hs);
        return hs;
    }

    /**
     * Same as a plain comment except state 13, used when the task goes back to the helpdesk.
     */
    private HistoryState createHistoryCommentReturned(String commentBundleId, Job j, String comment, User createdBy) {
        HistoryState hs = new HistoryState();
        hs.setComments(comment);
        hs.setStateId(13); // 13 vraceni do helpdesku
        hs.setJobId(j.getId());
        hs.setCreatedBy(createdBy);
        hs.setPriority(-1);
        hs.setBundleId(commentBundleId);
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(hs);
        return hs;
    }


    /**
     * Returns the id set on the record by create, which processMessage copies into the shared
     * history state.
     */
    private int createHistoryAttachment(String commentBundleId, Job j, String newName, String fixedName, User createdBy) {
        HistoryState hs = new HistoryState();
        hs.setComments("");
        hs.setStateId(-4); // priloha pri mailu
        hs.setJobId(j.getId());
        hs.setCreatedBy(createdBy);
        hs.setUploadPath(newName);
        hs.setPriority(-1);
        hs.setUploadDesc(fixedName);
        hs.setBundleId(commentBundleId);
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(hs);
        return hs.getId();
    }

    /**
     * State 60 stores the job's deadline, formatted from its SQL value, as the comment text.
     */
    private void createHistoryDeadline(Job j, String commentBundleId, User createdBy) {
        HistoryState deadlineState = new HistoryState();
        deadlineState.setStateId(60);  //deadlina
        deadlineState.setJobId(j.getId());
        deadlineState.setCreatedBy(createdBy);
        deadlineState.setPriority(-1);
        String deadline = Utils.SQL2Date(j.getDeadline(), false);
        deadlineState.setComments(deadline);
        deadlineState.setBundleId(commentBundleId);
        TaskpoolLowLevelDomain.getInstance().getHistoryStates().create(deadlineState);
    }

    /**
     * Builds and stores a new job from the mail. fid above 0 saves the sender address into that
     * dynamic field. Helpdesk contact data comes from the directory when a helpdesk mapping
     * exists, else from the mail itself for unmapped senders. Senders mapped to a taskpool user
     * get no helpdesk contact fields.
     */
    private Job setJobData(Jobpool jp, int fid, String from, String name, String subject, String body, Pop3Mapping hdMapping, User createdBy, String lang) {
        Job j = new Job();

        if (fid > 0) {
            Map<Integer, String> values = new HashMap<Integer, String>();
            values.put(fid, from);
            j.setDynamicFieldValues(values);
        }


        j.setJobpoolId(jp.getId());
        j.setName(subject);
        j.setDescription(body);
        j.setPriority(0); // TODO priorita 3 ?

        Datum date = new Datum();
        // Deadline is today moved forward by the jobpool's configured number of days.
        date.increase(0, 0, jp.getDays()); // aktualni pridej jp.getDays();
        j.setDeadline(date.toString());
        j.setCreatedBy(createdBy);

        if (hdMapping != null) {
            HelpdeskUser userInfo = null;
            // "database" authentication reads the user from the database; any other value uses
            // LDAP configured from metatags 301-305 with attribute mappings from 306-310 and 337.
            if (hdMapping.getAuthenticationId().equals("database")) {
                DB db = new DB(pool);
                try {
                    // A database error is only logged and leaves userInfo null, so the mail's own
                    // name and address are used below.
                    userInfo = db.getDataFromDB(hdMapping.getLdapUserId());
                } catch (Exception e) {
                    log.error(e, e);
                }
            } else {
                LDAP ldap = new LDAP(pool.getMetatag(301), pool.getMetatag(302), pool.getMetatag(303), pool.getMetatag(304), pool.getMetatag(305));
                ldap.setMappings(pool.getMetatag(306), pool.getMetatag(307), pool.getMetatag(308), pool.getMetatag(309), pool.getMetatag(310), pool.getMetatag(337));
                userInfo = ldap.getDataFromLdap(hdMapping.getLdapUserId());
            }

            // Directory data replaces the sender's mail name and address when found; otherwise the
            // mail values are used with an empty phone.
            if (userInfo != null) {
                j.setHelpdeskUserName(userInfo.getFullname());
                j.setHelpdeskCompany(userInfo.getCompany());
                j.setHelpdeskEmail(userInfo.getEmail());
                j.setHelpdeskPhone(userInfo.getPhone());
                j.setHelpdeskNote(userInfo.getNote());
            } else {
                j.setHelpdeskUserName(name);
                j.setHelpdeskEmail(from);
                j.setHelpdeskPhone("");
            }
            j.setHelpdeskUserId(hdMapping.getLdapUserId());
            j.setHelpdeskAuthentication(hdMapping.getAuthenticationId());
        } else if (createdBy.getId() == 0) {
            j.setHelpdeskUserName(name);
            j.setHelpdeskEmail(from);
            j.setHelpdeskPhone("");
        }
        // Set for every new job, mapped or not.
        j.setHelpdeskPrefLang(lang);

        Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
        // create is expected to fill in the job's ids, which the log line and the history records
        // rely on.
        js.create(j);
        log.debug("##### Job stored: " + j.getComponentId() + " #####");
        return j;
    }

    /**
     * Returns a two-element array: the job id as Integer (0 when the subject has no hash marker)
     * and the body to store.
     */
    private static Object[] getJobIdFromMessage(String subject, String body) {
        Object[] objs = new Object[2];
        Pattern mySubjectPattern = Pattern.compile(HASH_REGEXP);
        Matcher mySubjectMatcher = mySubjectPattern.matcher(subject != null ? subject : "");
        if (mySubjectMatcher.find()) {
            // For "aaa ##85740276957##" the match "##85740276957##" loses its hashes, is parsed as
            // a long and decoded into a component id, and the job with that component id supplies
            // the id.
            int componentId = LinkEncoder.decodeId(Long.parseLong(mySubjectMatcher.group().replaceAll("##", "")));
            objs[0] = TaskpoolLowLevelDomain.getInstance().getJobs().getJobByComponentId(componentId).getId();
        } else {
            objs[0] = 0;
        }

        // Without a job reference the body is kept whole, so quoted text stays in a new job's
        // description.
        if (objs[0].equals(0)) {
            objs[1] = body;
        } else {
            Pattern myBodyPattern = Pattern.compile(MAIL_DELIMITER_REGEXP);
            StringBuffer myStringBuffer = new StringBuffer();
            Matcher myBodyMatcher = myBodyPattern.matcher(body);
            if (myBodyMatcher.find()) {
                // appendReplacement copies only the text before the first delimiter and no tail is
                // appended, so for "text -----Original Message----- quoted" the result is "text ".
                myBodyMatcher.appendReplacement(myStringBuffer, "");
                objs[1] = myStringBuffer.toString();
            } else {
                objs[1] = body;
            }
        }

        return objs;
    }

    /**
     * Runs the marker and delimiter parsing on a sample subject and body; the result is discarded.
     */
    public static void main(String[] args) {
        getJobIdFromMessage("aaa ##85740276957##", "rgfvrgvrtbvtrbvrtbertbv " +
                                             "-----Original Message-----  wefvwebertbv " +
                                             "----- P\u0139\u017bvodn\u0102\u00ad zpr\u0102\u0104va-----  " +
                                             "wefvwe");
    }

    /**
     * Finds the customer's system field named "pop3mail" through the condition keys 289 (name) and
     * 234 (customer id). If none exists, it is created with "email" labels for language ids 1-3
     * and the query is repeated. Returns the first matching id whose field is a system field, or
     * -1.
     */
    private Integer getOrCreateEmailField(Jobpool jp) {
        Map<Integer, String> conds = new HashMap<Integer, String>();
        conds.put(289, "pop3mail");
        conds.put(234, String.valueOf(jp.getCustomerId()));
        Collection fieldCollection = builder.getHelpdeskDynamicFieldCollection(conds);
        if (fieldCollection.size() == 0) {
            // The pop3mail dynamic field does not exist, so create it.
            DynamicFieldBean dynamicFieldBean = new DynamicFieldBean();
            dynamicFieldBean.setName("pop3mail");
            dynamicFieldBean.setDefaultValue("");
            dynamicFieldBean.setType(5);
            dynamicFieldBean.setLimit1(34);
            dynamicFieldBean.setLimit2(64);
            dynamicFieldBean.setSystem(true);

            Map<String, LabelBean> lmap = new HashMap<String, LabelBean>();
            LabelBean lb = new LabelBean();
            lb.setIdLang(1);
            lb.setValue("email");
            lmap.put("1", lb);
            lb = new LabelBean();
            lb.setIdLang(2);
            lb.setValue("email");
            lmap.put("2", lb);
            lb = new LabelBean();
            lb.setIdLang(3);
            lb.setValue("email");
            lmap.put("3", lb);
            dynamicFieldBean.setLabels(lmap);
            dynamicFieldBean.setIdCustomer(jp.getCustomerId());

            HelpdeskDynamicField helpdeskDynamicField = builder.getHelpdeskDynamicField();
            helpdeskDynamicField.setFromBean(dynamicFieldBean);
            helpdeskDynamicField.saveLabels();
            helpdeskDynamicField.storeAndClose();

            fieldCollection = builder.getHelpdeskDynamicFieldCollection(conds);
        }

        // Only system fields count, so a same-named field that is not a system field is skipped.
        for (Object fieldObject : fieldCollection) {
            Integer id  = (Integer) fieldObject;
            HelpdeskDynamicField helpdeskDynamicField = builder.getHelpdeskDynamicField(id.intValue());
            if (helpdeskDynamicField.isSystem()) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Writes each top-level part that has a file name under the logos path, in a new directory
     * named after the current millisecond count. The path relative to that base, such as
     * "<millis>/report.pdf", goes into fullNames and the cleaned file name into fixedNames. The
     * returned text comes from the whole multipart.
     */
    private String parseMultipartMessage(Object content, List<String> fullNames, List<String> fixedNames) throws MessagingException {
        MailDecoder decoder = new MailDecoder();

        Multipart multipart = (Multipart) content;
        log.info("Content size: " + multipart.getCount());
        for (int i = 0; i < multipart.getCount(); i++) {
            MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
            log.info("Part " + i + ": " + part.getContentType());

            // Only direct parts are checked here; attachments inside nested multiparts are not
            // saved.
            if (part.getFileName() != null) {
                log.info(">>>>> Attaching " + part.getFileName());

                String dir = TaskpoolProperties.getLogosPatch(); // helpdesk muze vzdycky pracovat s logos
                String newName = System.currentTimeMillis() + "";

                // zalozeni parent adresare
                File fd = new File(dir + newName);
                fd.mkdir();

                // The file name is decoded from its encoded-word form, then diacritics are removed
                // before it is used on disk.
                String fixedName = SaveJobStruct.fileNameWithoutDiak(decoder.decode(part.getFileName()));
                newName += '/' + fixedName;

                String fullPath = dir + newName;
                try {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(fullPath));
                    InputStream is = new BufferedInputStream(part.getInputStream());

                    int c;
                    // Copies byte by byte through buffered streams.
                    while ((c = is.read()) != -1) {
                        out.write(c);
                    }

                    is.close();
                    out.close();

                    // Added only after a successful write, so a failed attachment leaves both
                    // lists aligned and is only logged.
                    fullNames.add(newName);
                    fixedNames.add(fixedName);
                } catch (Exception e) {
                    log.error("attachment " + fullPath, e);
                }
            }
        }
        return getBodyFromMultipart(multipart);
    }

    /**
     * Collects the plain text of a multipart into one string.
     */
    protected static String getBodyFromMultipart(Multipart multipart) {
        StringBuffer sb = new StringBuffer();
        getBodyFromMultipart(multipart, sb);
        return sb.toString();
    }

    /**
     * Walks the parts depth first: text/plain parts without a file name are appended with
     * compacted line breaks, and nested multiparts recurse into the same buffer. For a
     * multipart/alternative only the plain part counts. An exception stops the walk, but the text
     * gathered so far is kept.
     */
    protected static void getBodyFromMultipart(Multipart multipart, StringBuffer sb) {
        try {
            for (int i = 0; i < multipart.getCount(); i++) {
                MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
                Object content = part.getContent();
                String contentType = part.getContentType();
                if (contentType.startsWith("text/plain") && part.getFileName() == null) {
                    log.debug("plain: " + content);
                    sb.append(Article.compactLineBreaks(content.toString()));
                } else if (content instanceof Multipart) {
                    log.debug("multi: " + content);
                    getBodyFromMultipart((Multipart) content, sb);
                } else {
                    log.debug("???: " + contentType + "/" + content);
                }
            }
        } catch (Exception e) {
            log.error("getBodyFromMultipart ", e);
        }
    }

    /**
     * Replaces every "<#hd_link>" marker with link by splitting at the first marker (10 characters
     * long) and recursing on the rest. The inserted link is never rescanned, so "A<#hd_link>B"
     * gives "A" + link + "B".
     */
    public static String replaceLink(String mailText, String link) {
        int i = mailText.indexOf("<#hd_link>");
        if (i != -1) {
            mailText = mailText.substring(0, i) + link + replaceLink(mailText.substring(i + 10), link);
        }
        return mailText;
    }


    /**
     * Finalize method for this class.
     */
    @Override
    public void finalize() throws Throwable {
        // Closes the helpdesk pool when the checker is garbage-collected; a null pool is skipped.
        super.finalize();
        if (pool != null) pool.close();
    }

}
