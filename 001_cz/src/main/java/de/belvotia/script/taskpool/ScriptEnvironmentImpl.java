/*
 * Opens a data-source connection lazily on the first getLocalConnection call, keeps it in the
 * instance, and closes it in close.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.logic.ibatis.SqlMapClientHolder;

import java.sql.Connection;
import java.sql.SQLException;

public class ScriptEnvironmentImpl extends ScriptEnvironment
{

	Connection localConn;

	public Connection getLocalConnection()
	{
		// If opening fails, the trace is printed and null is returned; localConn stays null, so
		// the next call tries again.
		if (localConn == null)
			try
			{
				localConn = SqlMapClientHolder.getSqlMapClient().getDataSource().getConnection();
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		return localConn;
	}

	public void close()  throws SQLException
	{
		if (localConn != null)
			localConn.close();
	}

}
