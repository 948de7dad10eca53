/*
 * Stand-in for the Cloudscape JDBC driver (com.ihost.cs.jdbc.CloudscapeDriver),
 * which no registry serves: it takes jdbc:cloudscape:<path> URLs and opens
 * the embedded Derby database (Cloudscape's successor) at that path,
 * creating it where it is not there yet.
 */
package com.ihost.cs.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.derby.jdbc.EmbeddedDriver;

public class CloudscapeDriver implements Driver {

	public static final String PREFIX = "jdbc:cloudscape:";

	protected Driver derby = new EmbeddedDriver();

	static {
		try {
			DriverManager.registerDriver(new CloudscapeDriver());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return derby.connect("jdbc:derby:" + url.substring(PREFIX.length()) + ";create=true", info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
