package o5.aeiou.teledata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An index in memory of the values of one field: built from the published
 * records of the engine, kept up to date by the manager's refreshIndexes.
 */
public class IndexImpl implements Index {

	protected RecordSetEngine engine;
	protected String field;
	/** value -> Set of record ids (Long) */
	protected Map ids = new HashMap();
	/** record id (Long) -> value */
	protected Map values = new HashMap();

	public IndexImpl(RecordSetEngine engine, String field) {
		this.engine = engine;
		this.field = field;
		read(null);
	}

	/**
	 * Returns a copy, so callers never change the index. An unknown value gives an empty list.
	 */
	public synchronized Collection getCollection(String value){
		Set s = (Set)ids.get(value);
		return s == null ? new ArrayList() : new ArrayList(s);
	}

	/**
	 * This takes the value from the record in memory, whether it is published or not.
	 */
	public synchronized void refresh(Record record){
		Long id = new Long(record.getId());
		// put never drops an old value, so the old entry is removed first to keep ids and values
		// in step.
		remove(id);
		if (record.getField(field) != null){
			put(id, record.getField(field));
		}
	}

	public synchronized void refresh(RecordSetEngine engine, long recordId){
		Long id = new Long(recordId);
		remove(id);
		read(id);
	}

	/**
	 * Reads the field of all published records, or of the one given.
	 */
	protected void read(Long id){
		Connection conn = engine.getConnection();
		try{
			// The engine's connection is locked because it is shared with the engine.
			synchronized(conn){
				PreparedStatement stmt = conn.prepareStatement(
					"SELECT r.record_id, f.content FROM records r, recordfields f WHERE " +
					"r.object_id = f.object_id AND r.space_id = ? AND r.engine = ? AND " +
					"r.published = 1 AND r.conflict = 0 AND f.name = ?" +
					(id == null ? "" : " AND r.record_id = ?")
				);
				// Only published records without a conflict are indexed. An id narrows the query
				// to that one record.
				stmt.setString(1, engine.getTelespace().getId());
				stmt.setString(2, engine.getName());
				stmt.setString(3, field);
				if (id != null){
					stmt.setLong(4, id.longValue());
				}
				ResultSet rs = stmt.executeQuery();
				while (rs.next()){
					put(new Long(rs.getLong(1)), rs.getString(2));
				}
				rs.close();
				stmt.close();
			}
		}catch (SQLException e){
			// A failed read leaves the index without those records, and no exception is thrown.
			e.printStackTrace();
		}
	}

	/**
	 * Rule: values maps each id to one value, and that id is in the set kept for the value in ids.
	 */
	protected void put(Long id, String value){
		Set s = (Set)ids.get(value);
		if (s == null){
			s = new HashSet();
			ids.put(value, s);
		}
		s.add(id);
		values.put(id, value);
	}

	protected void remove(Long id){
		Object value = values.remove(id);
		if (value != null){
			((Set)ids.get(value)).remove(id);
		}
	}
}
