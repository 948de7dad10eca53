/*
 * Keeps outgoing deltas as (id, addressee, data) rows of one table: store appends a row, getDeltas
 * reads them all by id, and remove deletes the ones a sync has handed over. Each method works
 * inside synchronized(conn) and ends with commit, or rollback on failure, so its statements never
 * interleave with other code that locks the same connection.
 */
package o5.aeiou.relay;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the deltas to be sent in the table <code>relaydeltas</code> of the
 * local store (created on first use) until the relay has taken them.
 */
public class PersistentRepository {

	protected Connection conn;

	public PersistentRepository(Connection conn) {
		this.conn = conn;
		synchronized (conn) {
			try {
				PreparedStatement stmt = conn.prepareStatement(
					"CREATE TABLE relaydeltas (id BIGINT, addressee VARCHAR(1000), data CLOB(1G))");
				stmt.executeUpdate();
				stmt.close();
				conn.commit();
			} catch (SQLException e) {
				// the table is there already
				try {
					conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public void store(String addressee, String data) {
		synchronized (conn) {
			try {
				// On an empty table MAX yields one row holding NULL, which getLong reads as 0, so
				// the first id is 1. With ids 3 and 4 kept, the next id is 5, which keeps ORDER BY
				// id in posting order.
				PreparedStatement stmt = conn.prepareStatement("SELECT MAX(id) FROM relaydeltas");
				ResultSet rs = stmt.executeQuery();
				long id = rs.next() ? rs.getLong(1) + 1 : 1;
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO relaydeltas (id, addressee, data) VALUES (?, ?, ?)");
				stmt.setLong(1, id);
				stmt.setString(2, addressee);
				stmt.setString(3, data);
				stmt.executeUpdate();
				stmt.close();
				conn.commit();
			} catch (SQLException e) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the kept deltas in the order they were posted.
	 */
	public List getDeltas() throws SQLException {
		List deltas = new ArrayList();
		synchronized (conn) {
			PreparedStatement stmt = conn.prepareStatement("SELECT id, addressee, data FROM relaydeltas ORDER BY id");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				deltas.add(new Delta(rs.getLong(1), rs.getString(2), rs.getString(3)));
			}
			rs.close();
			stmt.close();
			conn.commit();
		}
		return deltas;
	}

	/**
	 * Deletes by id only, so a delta stored after getDeltas built this list keeps its row. An id
	 * that is already gone deletes nothing.
	 */
	public void remove(List deltas) throws SQLException {
		synchronized (conn) {
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM relaydeltas WHERE id = ?");
			for (Iterator it = deltas.iterator(); it.hasNext();) {
				stmt.setLong(1, ((Delta)it.next()).getId());
				stmt.executeUpdate();
			}
			stmt.close();
			conn.commit();
		}
	}
}
