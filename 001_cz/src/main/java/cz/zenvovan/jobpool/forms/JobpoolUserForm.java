/*
 * Holds one user's notification settings for a jobpool as a Struts form bean, along with a list of
 * jobpools and an action string. Struts calls reset before binding the request, so fields the
 * request omits take fixed defaults and action starts as "Edit". validate checks the start and
 * stop times only when action is "Edit" and notifType is 4. It also rewrites notifStart and
 * notifStop through Utils.formatTime, so after a successful check the stored strings are in that
 * method's format rather than as typed.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Utils;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class JobpoolUserForm extends ActionForm {
	
	private int id;
	private int userId;
	private int jobpoolId;
	/**
	 * Set back to false in reset, so it ends true only when the request carries a value for it.
	 */
	private boolean ownnotif=false;
	private int notifBy;
	private int notifType;
	private int notifInterval;
	private String notifStart;
	private String notifStop;
	
	private ArrayList jobpools;
	private String action;

	/**
	 * Struts runs this before copying request parameters into the bean, so any field the request
	 * omits keeps these values; jobpools is not touched here and keeps whatever was last set.
	 */
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		id=0;
		ownnotif=false;
		notifStart=null;
		notifStop=null;
		notifInterval=1;
		notifType=2;
		notifBy=1;
		action="Edit";
		userId=0;
		jobpoolId=0;
	}

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors err=new ActionErrors();
        // Outside this case, notifStart and notifStop are accepted as given and are not
        // reformatted.
        if( action!=null && action.equals("Edit") && notifType==4 ) {
            // validate notifStart, notifStop
            if( notifStart==null || notifStart.length()<1 ) {
                err.add("notifStart", new ActionError("error.notifStart.required"));
            }
            if( notifStop==null || notifStop.length()<1 ) {
                err.add("notifStop", new ActionError("error.notifStop.required"));
            }
            // Parsing runs only when both strings are non-empty, so a missing value yields just
            // the required error and never a format error.
            if( notifStart!=null && notifStart.length()>0 && notifStop!=null && notifStop.length()>0 ) {
                boolean ok=true;
                // checkTimeInterval returns null for text it rejects; otherwise its first two
                // elements are passed to formatTime and combined below as first*60+second.
                int [] start=Utils.checkTimeInterval(notifStart);
                if( start==null ) {
                    err.add("notifStart", new ActionError("error.notifStart.format"));
                    ok=false;
                }
                else {
                    // The field is replaced by the reformatted value even if notifStop then fails,
                    // so a form shown again with errors shows the normalised start.
                    notifStart=Utils.formatTime(start[0], start[1]);
                }
                int [] stop=Utils.checkTimeInterval(notifStop);
                if( stop==null ) {
                    err.add("notifStart", new ActionError("error.notifStop.format"));
                    ok=false;
                }
                else {
                    notifStop=Utils.formatTime(stop[0], stop[1]);
                }
                // Reached with ok still true only when both arrays are non-null, which guards the
                // indexing below.
                if( ok ) {
                    // Both times become minutes: for start [8,30] and stop [8,15] this gives 510
                    // and 495, and since 510>=495 the ordering error is added; equal times are
                    // rejected too, so stop must be strictly later than start.
                    int st1=stop[0]*60+stop[1];
                    int st2=start[0]*60+start[1];
                    if( st2>=st1 ) {
                        err.add("notifStartStop", new ActionError("error.notifStart.notifStop"));
                    }
                }
            } 
        }
        return err;
    }

	public int getId() {
		return id;
	}

	/**
	 * @return Returns the jobpoolId.
	 */
	public int getJobpoolId() {
		return jobpoolId;
	}

	/**
	 * @return Returns the notifBy.
	 */
	public int getNotifBy() {
		return notifBy;
	}

	/**
	 * @return Returns the notifInterval.
	 */
	public int getNotifInterval() {
		return notifInterval;
	}

	/**
	 * @return Returns the notifStart.
	 */
	public String getNotifStart() {
		return notifStart;
	}

	/**
	 * @return Returns the notifStop.
	 */
	public String getNotifStop() {
		return notifStop;
	}

	/**
	 * @return Returns the notifType.
	 */
	public int getNotifType() {
		return notifType;
	}

	/**
	 * @return Returns the ownnotif.
	 */
	public boolean isOwnnotif() {
		return ownnotif;
	}

	/**
	 * @return Returns the userId.
	 */
	public int getUserId() {
		return userId;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param jobpoolId The jobpoolId to set.
	 */
	public void setJobpoolId(int jobpoolId) {
		this.jobpoolId = jobpoolId;
	}

	/**
	 * @param notifBy The notifBy to set.
	 */
	public void setNotifBy(int notifBy) {
		this.notifBy = notifBy;
	}

	/**
	 * @param notifInterval The notifInterval to set.
	 */
	public void setNotifInterval(int notifInterval) {
		this.notifInterval = notifInterval;
	}

	/**
	 * @param notifStart The notifStart to set.
	 */
	public void setNotifStart(String notifStart) {
		this.notifStart = notifStart;
	}

	/**
	 * @param notifStop The notifStop to set.
	 */
	public void setNotifStop(String notifStop) {
		this.notifStop = notifStop;
	}

	/**
	 * @param notifType The notifType to set.
	 */
	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	/**
	 * @param ownnotif The ownnotif to set.
	 */
	public void setOwnnotif(boolean ownnotif) {
		this.ownnotif = ownnotif;
	}

	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public ArrayList getJobpools() {
		return jobpools;
	}

	public void setJobpools(ArrayList jobpools) {
		this.jobpools = jobpools;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
