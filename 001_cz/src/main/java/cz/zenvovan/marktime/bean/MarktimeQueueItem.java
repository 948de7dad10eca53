/*
 * Holds one queued marktime request as a bean with plain fields for id, company, username,
 * timestamp, call id and count, plus a Jobpool, Job and User that are stored together as one
 * serialized byte array. The constructor stamps the creation time and starts the count at 1. The
 * no-argument constructor and setters let a persistence layer fill the bean from a row. getParams
 * and setParams must keep the same object order (jobpool, job, user), or reading back fails.
 */
package cz.zenvovan.marktime.bean;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 *  Database storage for request modification marktime
 */
public class MarktimeQueueItem {

    private int id;
    private String company;
    private String username;
    private long date;
    private int callId;
    private int count;
    private Job job;
    private Jobpool jobpool;
    private User user;
    private Logger log = Logger.getLogger(MarktimeQueueItem.class);


    public MarktimeQueueItem() {
    }

    /**
     *  Create new item
     */
    public MarktimeQueueItem(User user, String username, String company, int callId, Jobpool jp, Job job) {
        this.company = company;
        this.callId = callId;
        // Milliseconds since the epoch at the moment the item is created.
        date = System.currentTimeMillis();
        count = 1;
        this.job = job;
        this.jobpool = jp;
        this.user = user;
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Java-serializes jobpool, job and user, in that order, into one array. If writing throws an
     * IOException, such as for a non-serializable object, the error is logged and null is
     * returned.
     */
    public byte[] getParams() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(jobpool);
            out.writeObject(job);
            out.writeObject(user);
            // Flushing pushes the object stream's buffered data into bout before toByteArray
            // copies it out.
            out.flush();
            return bout.toByteArray();
        } catch (IOException e) {
            log.error("add item - error", e);
            return null;
        }
    }


    /**
     * Reads the three objects back in the order getParams wrote them. Any exception, including a
     * null array or a class mismatch, is logged without its cause. Fields assigned before the
     * failure keep their new values.
     */
    public void setParams(byte[] params) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(params));
            jobpool = (Jobpool) in.readObject();
            job = (Job) in.readObject();
            user = (User) in.readObject();
        } catch (Exception e) {
            log.error("Read BLOB failed");
        }
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public Jobpool getJobpool() {
        return jobpool;
    }

    public Job getJob() {
        return job;
    }

    public User getUser() {
        return user;
    }
}
