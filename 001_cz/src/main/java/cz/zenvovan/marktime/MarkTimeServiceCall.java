/*
 * Client contract whose lookup and form-URL methods match those the servlets call. Task lookups
 * map a pool or job id to a MarkTime task id, data or name for a login and company. init may raise
 * an Axis2 fault, and the URL accessors expose the service and form endpoints.
 */
package cz.zenvovan.marktime;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

public interface MarkTimeServiceCall {
	public void init() throws AxisFault;

	public String createMarkTimeTask(String marktimeLogin, String company,
			Jobpool pool, Job job) throws RemoteException;

	public String getMarkTimeTaskIDForPool(String login, String company,
			int jobpoolId);

	public String getMarkTimeTaskIDForTask(String login, String company,
			int jobId, int jobpoolId);

	public String[] getMarkTimeTaskDataForTask(String login, String company,
			int taskId, int jobpoolId);

	public String getMarktimeServiceURL();

	public void setMarktimeURL(String url);

	public String getMarktimeFormURL();

	public String getMarkTimeTaskName(String login, String company,
			String markTimeTaskIDForTask);
}
