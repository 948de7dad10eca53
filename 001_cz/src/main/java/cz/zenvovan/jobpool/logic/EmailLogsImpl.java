/*
 * Keeps a queue of notification entries in the database through iBatis statements and turns them
 * into digest emails. bulk loads every queued entry and groups the entries by user and pool. For
 * each pair it works out a delivery schedule from the pool-user record, the pool or the user. For
 * each pair whose schedule matches the given time (sent), it reloads that pair's entries for the
 * time, builds one multipart mail (createEmail) and then calls delete for the same user, pool and
 * time. The jus, jps and us collaborators must be injected before bulk runs; resources is only
 * stored and returned.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.EmailLog;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.mailing.MailForming;
import cz.zenvovan.jobpool.logic.utils.EmailTask;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class EmailLogsImpl extends SqlMapClientDaoSupport implements EmailLogs{
	
	private JobpoolUsers jus;
	
	private Jobpools jps;
	
	private Users us;
	
	Logger log = Logger.getLogger(EmailLogsImpl.class);
	
	private MessageResources resources = null;
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#getJobpoolUsers()
     */
    public JobpoolUsers getJobpoolUsers() {
		return jus;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#setJobpoolUsers(cz.zenvovan.jobpool.logic.JobpoolUsers)
     */
    public void setJobpoolUsers(JobpoolUsers jus) {
		this.jus = jus;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#getJobpools()
     */
    public Jobpools getJobpools() {
		return jps;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#setJobpools(cz.zenvovan.jobpool.logic.Jobpools)
     */
    public void setJobpools(Jobpools jps) {
		this.jps = jps;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#getUsers()
     */
    public Users getUsers() {
		return us;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#setUsers(cz.zenvovan.jobpool.logic.Users)
     */
    public void setUsers(Users us) {
		this.us = us;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#list(java.util.Calendar, int, int)
     */
    public List list(Calendar time, int userId, int jobpoolId){
		// The map keys must match the parameter names of the mapped statement, and the Calendar is
		// converted by Utils.getCalendarToSQL before binding.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("created", Utils.getCalendarToSQL(time));
		p.put("userId", userId);
		p.put("jobpoolId", jobpoolId);
		return getSqlMapClientTemplate().queryForList("EmailLogs.getEmailLog", p);
    };
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#add(cz.zenvovan.jobpool.beans.EmailLog)
     */
    public boolean add(EmailLog el) throws SQLException {
		// The result is always true; a failed insert surfaces as an exception from the template,
		// never as false.
		getSqlMapClientTemplate().insert("EmailLogs.insertEmailLog", el);
		return true;
	}
	
	/* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#delete(int, int, java.util.Calendar)
     */
    public boolean delete(int userId, int jobpoolId, Calendar time){
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("created", Utils.getCalendarToSQL(time));
		p.put("userId", userId);
		p.put("jobpoolId", jobpoolId);
		// True only when the statement removed at least one row.
		return getSqlMapClientTemplate().delete("EmailLogs.deleteEmailLog", p)>0;
    }
    /* (non-Javadoc)
     * @see cz.zenvovan.jobpool.logic.EmailLogs#bulk(java.util.Calendar)
     */
    public JobpoolUser bulk(Calendar time){
    	log.info("starting... ");
    	EmailLog emailLog;
    	String key;
    	JobpoolUser ju;
    	// Maps the key "userId_jobpoolId" (user 7 in pool 3 gives "7_3") to the resolved schedule,
    	// so the schedule is looked up once per pair even when the pair has many queued entries.
    	HashMap<String,JobpoolUser> hm = new HashMap<String,JobpoolUser>();
    	// Uses the same statement as list but with no parameters, so it is not filtered by time,
    	// user or pool.
    	List emailLogs = getSqlMapClientTemplate().queryForList("EmailLogs.getEmailLog", null);
    	for(Object emailLogObj: emailLogs) {
    		emailLog = (EmailLog) emailLogObj;
    		int userId = emailLog.getUser().getId();
    		int jobpoolId = emailLog.getJobpoolId();
    		key = new StringBuilder().append(userId).append("_").append(jobpoolId).toString();
    		if (!hm.containsKey(key)) {
        		ju =jus.getJobpoolUser(userId,jobpoolId);
        		if(ju!=null)
        		{
        			// notifBy 1 copies the pool's schedule and 2 copies the user's. Any other
        			// value keeps the interval, start and stop stored on the pool-user record
        			// itself.
        			if(ju.getNotifBy() == 1)//notif by pool
        			{
            		Jobpool jobpool = jps.getSmallJobpool(jobpoolId, false);
            		ju.setNotifInterval(jobpool.getNotifInterval());
            		ju.setNotifStart(jobpool.getNotifStart());
            		ju.setNotifStop(jobpool.getNotifStop());
        			}
        			if(ju.getNotifBy() == 2)// notif by user
        			{
                		User user = us.getUser(userId);
                		ju.setNotifInterval(user.getNotifInterval());
                		ju.setNotifStart(user.getNotifStart());
                		ju.setNotifStop(user.getNotifStop());
        			}	
        		}
        		else
        		{
        			// Without a pool-user record, a fresh JobpoolUser carries the pool's schedule
        			// and keeps its default notifBy.
        			Jobpool jobpool = jps.getSmallJobpool(jobpoolId, false);
        			ju = new JobpoolUser();
        			ju.setNotifInterval(jobpool.getNotifInterval());
        			ju.setNotifStart(jobpool.getNotifStart());
        			ju.setNotifStop(jobpool.getNotifStop());
        		}
        		hm.put(key, ju);
        	}
    	}	
    	Iterator iterator = hm.keySet().iterator();      
        while (iterator.hasNext()) {
        	key = (String) iterator.next();
        	List l;
        	// Splits the key at its first underscore to recover the ids, so "7_3" gives i=1, user
        	// 7 and pool 3.
        	int i = key.indexOf('_');
        	int userId = Integer.valueOf(key.substring(0, i));
        	int jobpoolId = Integer.valueOf(key.substring(i+1));
        	ju =  hm.get(key);
        	if (sent(ju,time))
        	{
        		// Reloads entries filtered by time, user and pool instead of reusing the
        		// unfiltered first query.
        		l = list(time, userId, jobpoolId);
        		// delete runs only after createEmail returns true, so a pair whose mail failed
        		// keeps its entries queued for a later call.
        		if(l != null && l.size() > 0 && createEmail(l,time,userId,jobpoolId))
        		{
        			delete(userId, jobpoolId, time);
        		}
        	}
        }
 		// Always returns null; the work is done through the side effects above.
 		return null;
    	
    }
    
    /**
     * Decides whether time is a delivery moment for the schedule, working in minutes since
     * midnight from "H:MM" strings. An empty start or stop means every call delivers. For a 22:00
     * to 11:00 window with interval 2, 03:00 is shifted to 1620 minutes inside the window (1320 to
     * 2100), and its hour count is 27-22=5; 5%2=1, so it is rejected. A missing colon, a
     * non-numeric part or a zero interval throws, and the exception is logged and turned into
     * false.
     */
    private boolean sent(JobpoolUser ju, Calendar time)
    {
    	if(Utils.isEmpty(ju.getNotifStart()) || Utils.isEmpty(ju.getNotifStop())) return true;
        try
        {
    	    boolean timeShift = false;
    	
    	    int i = ju.getNotifStart().indexOf(':');
    	    int sh = Integer.valueOf(ju.getNotifStart().substring(0, i));
    	    int sm = Integer.valueOf(ju.getNotifStart().substring(i+1));
    	    int s = sh*60+sm;
    	
    	    i = ju.getNotifStop().indexOf(':');
    	    int eh = Integer.valueOf(ju.getNotifStop().substring(0, i));
    	    int em = Integer.valueOf(ju.getNotifStop().substring(i+1));
    	    int e = eh*60+em;
    	
    	    int ch = time.get(Calendar.HOUR_OF_DAY);
    	    int cm = time.get(Calendar.MINUTE);    
    	    int c = ch*60+cm;
    	
    	    //interval 22:00 - 11:00
    	    if(e<s) {
    	    if (c <= e) {
        			c +=1440;
        			timeShift = true;
        	}
        		e +=1440;
    	    }
    	    if(c < s || c > e ) return false;
    	    // Delivery happens only in the same minute-of-hour as the start, so a start of 08:30
    	    // fires only at hh:30.
    	    if(sm != cm) return false;
    	    // if shift do interval - shift day
    	    if(timeShift) ch+=24;
    	    ch -=sh;
    	    // Whole hours since the start must be a multiple of the interval; an interval of 3
    	    // with start 08:00 fires at 08:00, 11:00 and so on.
    	    ch %= ju.getNotifInterval();
    	    if(ch != 0) return false;
        } catch (Exception ex)
        {
        	log.error(ex.getMessage());
        	return false;
        }
    	return true;
    }
    
    /**
     * Builds and hands off one mail for the user's entries in the pool. It returns true once the
     * message is added to the task and the task is started, and any exception is logged and gives
     * false.
     */
    private boolean createEmail(List l, Calendar time, int userId, int jobpoolId)
    {
        EmailTask task = new EmailTask();
    	Jobpool jobpool = jps.getSmallJobpool(jobpoolId);
    	User user = us.getUser(userId);
    	ResourceBundle rb = TaskpoolProperties.getResourceBundle();
		// The sender defaults to the email.from bundle entry and is replaced by the pool's own
		// address when that is not empty.
		String efrom = rb.getString("email.from");
    	try {
    	MimeMessage message = task.createMessage();
    	if(!Utils.isEmpty(jobpool.getEmail())) efrom = jobpool.getEmail();
    	message.setFrom(new InternetAddress(efrom));
    	message.addRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
    	String subject = "Pool: "+jobpool.getName()+", "+Utils.getDateFromCalendar(time);
    	
    	StringBuffer sb = new StringBuffer();    	
    	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    	// Wraps the raw entry bodies in a small XML document, <Mail
    	// LangId=..><Task>...</Task></Mail>, which MailForming turns into the text and html
    	// bodies.
    	sb.append("<Mail LangId=\"").append(user.getLangid()).append("\"><Task>");
    	
    	EmailLog el;
    	int lastId = 0;
    		for(Object item: l)
    		{
    			el = (EmailLog) item;
    			log.debug("LID: "+lastId+"/"+el.getJobSeqId());
    			// A new Task element starts whenever the job sequence id changes from the previous
    			// entry. Ids 5, 5, 8 give <Task>b1b2</Task><Task>b3</Task>, so entries of one job
    			// must be adjacent in l to land in one Task.
    			if (lastId != 0 && lastId != el.getJobSeqId())
    			{
    				sb.append("</Task>");
    				sb.append("<Task>");
    			}
    			sb.append(el.getBody());
    			lastId = el.getJobSeqId();
    		}
    		sb.append("</Task>");
    		sb.append("</Mail>");
    		
    		Map<String, String> body = MailForming.getBodyTransform(sb.toString());
    		
    		MimeBodyPart bpText = new MimeBodyPart();
    		bpText.setText(body.get("text"), "UTF-8");
    		bpText.setHeader("Content-Type", "text/plain; charset=UTF-8");
    		
    		MimeBodyPart bpHtml = new MimeBodyPart();
    		bpHtml.setText(body.get("html"), "UTF-8");
    		bpHtml.setHeader("Content-Type", "text/html; charset=UTF-8");
    		
    		// In a multipart/alternative message the later part is the preferred one, so the plain
    		// text goes first and HTML second.
    		Multipart multipart = new MimeMultipart("alternative");
    		multipart.addBodyPart(bpText, 0);
    		multipart.addBodyPart(bpHtml, 1);
    		
    		message.setContent(multipart);
    		message.setFrom(new InternetAddress(efrom));
    		message.setSubject(subject, "UTF-8");
    		
    		task.addMessage(message);
    		task.start();
    		return true;
    	} catch (Exception e)
    	{
    	log.error(e,e);
    	}
    	return false;
    }

	/* (non-Javadoc)
	 * @see cz.zenvovan.jobpool.logic.EmailLogs#getResources()
	 */
	public MessageResources getResources() {
		return resources;
	}

	/* (non-Javadoc)
	 * @see cz.zenvovan.jobpool.logic.EmailLogs#setResources(org.apache.struts.util.MessageResources)
	 */
	public void setResources(MessageResources resources) {
		this.resources = resources;
	}
    
}
