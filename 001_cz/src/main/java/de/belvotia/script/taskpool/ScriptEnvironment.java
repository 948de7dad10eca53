/*
 * Holds process-wide script state in static fields: a shared JDBC connection, the job pool, job
 * and history-state services, the current user map, a customer id, a resource bundle, URL
 * parameters and the HTTP session. Each field has a static getter and setter. Because the fields
 * are static, all instances share the same values, and a setter replaces the value for every
 * reader until it is set again. newInstance returns the concrete subclass, whose instance methods
 * manage a separate per-instance connection. getLock hands out one shared object that callers can
 * synchronize on.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

public abstract class ScriptEnvironment
{

	/**
	 * Process-wide connection set by setConnection; it is separate from the per-instance
	 * connection that getLocalConnection opens.
	 */
	protected static Connection conn;
	protected static Jobpools jps;
	protected static Jobs js;
	protected static HistoryStates hss;
	protected static Map user;
	/**
	 * Stays 0 until setCustomerId is called.
	 */
	protected static int customerId;
	protected static ResourceBundle resource;
	/**
	 * Shared monitor returned by getLock; callers coordinate by synchronizing on this same object.
	 */
	protected static Object lock = "";
	protected static Map urlParams;
	protected static HttpSession session;

	public static Object getLock()
	{
		return lock;
	}

	public static void setConnection(Connection c)
	{
		conn = c;
	}

	/**
	 * Each call creates a fresh ScriptEnvironmentImpl whose local connection is not yet opened;
	 * the static fields are left untouched.
	 */
	public static ScriptEnvironment newInstance()
	{
		return new ScriptEnvironmentImpl();
	}

	/**
	 * Create and provide a local connection that is closed by {@link #close()}.
	 * 
	 * @return the local connection, or null if it could not be opened
	 */
	public abstract Connection getLocalConnection();

	/**
	 * Close local connection
	 */
	public abstract void close()  throws SQLException;

	public static Connection getConnection()
	{
		return conn;
	}

	public static void setPools(Jobpools pools)
	{
		jps = pools;
	}

	public static Jobpools getPools()
	{
		return jps;
	}

	public static void setJobs(Jobs jobs)
	{
		js = jobs;
	}

	public static Jobs getJobs()
	{
		return js;
	}

	public static void setHistoryStates(HistoryStates historyStates)
	{
		hss = historyStates;
	}

	public static HistoryStates getHistoryStates()
	{
		return hss;
	}

	public static void setUser(Map u)
	{
		user = u;
	}

	public static Map getUser()
	{
		return user;
	}

	public static void setCustomerId(int id)
	{
		customerId = id;
	}

	public static void setResource(ResourceBundle resource)
	{
		ScriptEnvironment.resource = resource;
	}

	public static int getCustomerId()
	{
		return customerId;
	}

	public static ResourceBundle getResource()
	{
		return resource;
	}

	public static Map getUrlParams() {
		return urlParams;
	}

	public static void setUrlParams(Map urlParams) {
		ScriptEnvironment.urlParams = urlParams;
	}

	public static HttpSession getSession() {
		return session;
	}

	public static void setSession(HttpSession session) {
		ScriptEnvironment.session = session;
	}
}
