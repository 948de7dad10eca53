/*
 * Carries one row of move report figures for a jobpool: a from and to text, created and finished
 * counts with an Over and a Total variant, a matching Priv set of the same counts, and the jobpool
 * given by id, type, name and object. It holds only fields with getters and setters, so whatever
 * fills it decides how the counts relate; nothing here sums or checks them.
 */
package cz.zenvovan.jobpool.beans;

import java.io.Serializable;
import java.util.List;

public class ReportMoves implements Serializable{

    /**
     * from and to start as empty strings, as does jobpoolname, so their getters return non-null
     * values until a setter is given null.
     */
    String from = "";
    String to = "";
    /**
     * Every count starts at zero and its setter accepts any int, negatives included; no field is
     * derived from another, so finishedTotal is not computed from finished and finishedOver.
     */
    int created = 0;
    int finished = 0;
    int finishedOver = 0;
    int finishedTotal = 0;
    int createdPriv = 0;
    int finishedPriv = 0;
    int finishedOverPriv = 0;
    int finishedTotalPriv = 0;
    Jobpool jobpool = null;

    public int getFinishedTotalPriv() {
        return finishedTotalPriv;
    }

    public void setFinishedTotalPriv(int finishedTotalPriv) {
        this.finishedTotalPriv = finishedTotalPriv;
    }
    /**
     * jobpoolid and jobpooltype are stored apart from the jobpool object, and setting one of them
     * does not update the others.
     */
    int jobpoolid = 0;
    int jobpooltype = 0;

    public int getJobpooltype() {
        return jobpooltype;
    }

    public void setJobpooltype(int jobpooltype) {
        this.jobpooltype = jobpooltype;
    }
    String jobpoolname = "";
    /**
     * Both job lists are raw List and stay null until set; each setter keeps the given list
     * itself, so later changes made by the caller show through the getters.
     */
    List finishedJobs = null;
    List finishedJobsPriv = null;

    public int getCreated() {
        return created;
    }

    public int getFinished() {
        return finished;
    }

    public List getFinishedJobs() {
        return finishedJobs;
    }

    public int getFinishedOver() {
        return finishedOver;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setFinishedJobs(List finishedJobs) {
        this.finishedJobs = finishedJobs;
    }

    public void setFinishedOver(int finishedOver) {
        this.finishedOver = finishedOver;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getFinishedTotal() {
        return finishedTotal;
    }

    public void setFinishedTotal(int finishedTotal) {
        this.finishedTotal = finishedTotal;
    }

    public int getJobpoolid() {
        return jobpoolid;
    }

    public String getJobpoolname() {
        return jobpoolname;
    }

    public void setJobpoolid(int jobpoolid) {
        this.jobpoolid = jobpoolid;
    }

    public void setJobpoolname(String jobpoolname) {
        this.jobpoolname = jobpoolname;
    }

    public int getCreatedPriv() {
        return createdPriv;
    }

    public List getFinishedJobsPriv() {
        return finishedJobsPriv;
    }

    public int getFinishedOverPriv() {
        return finishedOverPriv;
    }

    public int getFinishedPriv() {
        return finishedPriv;
    }

    public void setCreatedPriv(int createdPriv) {
        this.createdPriv = createdPriv;
    }

    public void setFinishedJobsPriv(List finishedJobsPriv) {
        this.finishedJobsPriv = finishedJobsPriv;
    }

    public void setFinishedOverPriv(int finishedOverPriv) {
        this.finishedOverPriv = finishedOverPriv;
    }

    public void setFinishedPriv(int finishedPriv) {
        this.finishedPriv = finishedPriv;
    }

    public Jobpool getJobpool() {
        return jobpool;
    }

    public void setJobpool(Jobpool jobpool) {
        this.jobpool = jobpool;
    }
}
