/*
 * Wraps a generated Axis2 SOAP stub. The stub clones a template task on the remote service and
 * runs SQL lookups against its task table for a given login and company. init must run after
 * setMarktimeURL. It builds the stub from the base URL plus the service path and sets the static
 * marktimeInitialized flag, which MarktimeQueueTask reads before retrying queued calls. The lookup
 * methods turn remote or parse failures into sentinels ("ERROR", null or "") instead of throwing.
 * createMarkTimeTask declares RemoteException, which lets MarktimeCallFactory queue the call for a
 * later retry.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;

public class MarkTimeServiceCallImpl implements MarkTimeServiceCall {

    /**
     * Assigned only by init when the URL is non-empty, so every call method relies on init having
     * run first.
     */
    private MarkTimeStub soap;
    private String marktimeURL;

    /**
     * Static, so it is shared by all instances and read by MarktimeQueueTask; whichever instance
     * ran init last decides its value.
     */
    public static boolean marktimeInitialized = false;

    private static Logger log = Logger.getLogger(MarkTimeServiceCallImpl.class);

    /**
     * A null or empty URL leaves soap unassigned and the flag false, so MarktimeQueueTask returns
     * from each run without touching the queue.
     */
    public void init() throws AxisFault {
        if (marktimeURL != null && !marktimeURL.equals("")) {
            soap = new MarkTimeStub(getMarktimeServiceURL());
            marktimeInitialized = true;
            log.info("MarkTime connector was initialized.");
        } else {
            marktimeInitialized = false;
            log.info("MarkTime connector was not initialized.");
        }

    }

    /**
     * Builds the clone request from the jobpool's template id and the job's name, with the local
     * job id and pool id converted to text and an empty new ident. The remote result string is
     * returned as is.
     */
    public String createMarkTimeTask(String login, String company, Jobpool jobpool, Job job)
        throws RemoteException
    {
        MarkTimeStub.CloneTaskOnFly cloneTaskOnFly = new MarkTimeStub.CloneTaskOnFly();
        cloneTaskOnFly.setStrCompany(company);
        cloneTaskOnFly.setStrLogin(login);
        cloneTaskOnFly.setStrTaskID_TP(String.valueOf(job.getId()));
        cloneTaskOnFly.setStrJ06ID_Template(jobpool.getMarktimeTemplateId());
        cloneTaskOnFly.setStrNewIdent("");
        cloneTaskOnFly.setStrNewName(job.getName());
        cloneTaskOnFly.setStrTaskpoolID(String.valueOf(jobpool.getId()));

        MarkTimeStub.CloneTaskOnFlyResponse cloneTaskOnFlyResponse = soap.CloneTaskOnFly(cloneTaskOnFly);
        return cloneTaskOnFlyResponse.getCloneTaskOnFlyResult();
    }

    /**
     * Returns the lowest j06id in the given pool as text; for id 7 the query filters on
     * j06TaskPoolID='7' and takes TOP 1 ordered ascending.
     */
    public String getMarkTimeTaskIDForPool(String login, String company, int id) {
        MarkTimeStub.GetDataFromSQLPerString req = new MarkTimeStub.GetDataFromSQLPerString();
        req.setStrCompany(company);
        req.setStrLogin(login);
        req.setStrSQL("select TOP 1 j06id FROM j06task where j06TaskPoolID='" + id + "' order by j06id asc");

        MarkTimeStub.GetDataFromSQLPerStringResponse req1 = null;
        try {
            req1 = soap.GetDataFromSQLPerString(req);
            // The parse only validates: a non-numeric reply throws NumberFormatException, which
            // the catch below turns into "ERROR". A null reply skips the check and is returned as
            // null.
            if (req1.getGetDataFromSQLPerStringResult() != null) {
                // the result must be a numeric id, otherwise it is an error message
                Integer.parseInt(req1.getGetDataFromSQLPerStringResult());
            }
            return req1.getGetDataFromSQLPerStringResult();
        } catch (Exception e) {
            // req1 is still null when the remote call itself threw, so there is no reply text to
            // log.
            if (req1 != null)
                log.error("Request remote call getMarkTimeTaskIDForPool : " + req1.getGetDataFromSQLPerStringResult());
            log.error("Pool id = " + id + ", company = " + company);
            log.error(e);
            return "ERROR";
        }

    }

    /**
     * Same shape as the pool lookup, but matches both the local task id and the pool id, with the
     * same "ERROR" sentinel on failure.
     */
    public String getMarkTimeTaskIDForTask(String login, String company, int id, int jobpoolId) {
        MarkTimeStub.GetDataFromSQLPerString req = new MarkTimeStub.GetDataFromSQLPerString();
        req.setStrCompany(company);
        req.setStrLogin(login);
        req.setStrSQL("select j06id FROM j06task where j06TaskpoolTaskID ='" + id + "' AND j06TaskPoolID='"+jobpoolId+"'");

        MarkTimeStub.GetDataFromSQLPerStringResponse req1 = null;
        try {
            req1 = soap.GetDataFromSQLPerString(req);
            if (req1.getGetDataFromSQLPerStringResult() != null) {
                // the result must be a numeric id, otherwise it is an error message
                Integer.parseInt(req1.getGetDataFromSQLPerStringResult());
            }
            return req1.getGetDataFromSQLPerStringResult();
        } catch (Exception e) {
            if (req1 != null)
                log.error("Request remote call getMarkTimeTaskIDForPool : " + req1.getGetDataFromSQLPerStringResult());
            log.error("Pool id = " + jobpoolId + ", Task id = " + id + ", company = " + company);
            log.error(e);
            return "ERROR";
        }

    }

    /**
     * Splits the reply on "||", so "15||Design" gives ["15", "Design"]. Returns null on a remote
     * failure or a non-numeric first column. A null reply gives a two-element array of nulls, so
     * callers can tell "no row" apart from a failure.
     */
    public String[] getMarkTimeTaskDataForTask(String login, String company, int id, int jobpoolId) {
        MarkTimeStub.GetDataFromSQLPerString req = new MarkTimeStub.GetDataFromSQLPerString();
        req.setStrCompany(company);
        req.setStrLogin(login);
        req.setStrSQL("select j06id,j06Name FROM j06task where j06TaskpoolTaskID ='" + id + "' AND j06TaskPoolID='"+jobpoolId+"'");

        MarkTimeStub.GetDataFromSQLPerStringResponse req1 = null;
        try {
            req1 = soap.GetDataFromSQLPerString(req);
        } catch (Exception e) {
            log.error("Pool id = " + jobpoolId + ", Task id = " + id + ", company = " + company);
            log.error(e);
            return null;
        }
        if (req1.getGetDataFromSQLPerStringResult() != null) {
            try {

                String[] splitStr = req1.getGetDataFromSQLPerStringResult().split("\\|\\|");
                // the first column must be a numeric id
                Integer.parseInt(splitStr[0]);
                return splitStr;
            } catch (Exception e) {
                log.error("Pool id = " + jobpoolId + ", Task id = " + id + ", company = " + company);
                log.error(e);
                return null;
            }
        } else {
            return new String[2];
        }
    }



	/**
	 * Built from the base URL on every call, so a later setMarktimeURL shows up here at once,
	 * while the stub keeps the URL it was built with in init.
	 */
	public String getMarktimeServiceURL() {
		return marktimeURL + "/webservice/MarkTimeAPI.asmx";
	}

	public void setMarktimeURL(String marktimeURL) {
		this.marktimeURL = marktimeURL;
	}

	public String getMarktimeFormURL() {
		return marktimeURL + "/taskpool.aspx";
	}

    /**
     * A null or empty template id returns "" without any remote call. Single quotes in the id are
     * doubled before it goes into the SQL literal, and any failure also yields "".
     */
    public String getMarkTimeTaskName(String login, String company, String marktimeTemplateId) {
        if (marktimeTemplateId == null || marktimeTemplateId.equals("")) {
            return "";
        }
        MarkTimeStub.GetDataFromSQLPerString req = new MarkTimeStub.GetDataFromSQLPerString();
        req.setStrCompany(company);
        req.setStrLogin(login);
        req.setStrSQL("select j06Name FROM j06task where j06id ='" + marktimeTemplateId.replace("'", "''") + "'");
        try {
            MarkTimeStub.GetDataFromSQLPerStringResponse req1 = soap.GetDataFromSQLPerString(req);
            return req1.getGetDataFromSQLPerStringResult();
        } catch (Exception e) {
            log.error(e);
            return "";
        }
    }

}
