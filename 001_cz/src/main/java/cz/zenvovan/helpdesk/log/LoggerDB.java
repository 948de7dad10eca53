/*
 * Inserts each entry through the iBATIS statement Global.insertLogy, passing category, developer
 * and message under those map keys inside a SessionTemplate session.
 */
package cz.zenvovan.helpdesk.log;

import com.ibatis.sqlmap.client.SqlMapSession;

import cz.zenvovan.jobpool.logic.ibatis.SessionTemplate;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class LoggerDB extends LoggerImpl {

	public LoggerDB() {
		super( Logger.DATABASE);
	}

	/**
	 * SneakyThrows lets a checked exception from the session, such as SQLException, reach the
	 * caller without a throws clause.
	 */
	@SneakyThrows
	public void log( final String category, final String developer, final String message) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put( "category", category);
		map.put( "developer", developer);
		map.put( "message", message);
		new SessionTemplate() {
			protected void doInSession( SqlMapSession session) throws SQLException {
				session.insert( "Global.insertLogy", map);
			}
		}.execute();
	}
}
