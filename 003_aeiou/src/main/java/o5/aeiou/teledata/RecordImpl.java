/*
 * Keeps a record as a map of fields plus the names set since it was created or read. The first
 * constructor starts an empty record that is not stored yet. The second loads the version and all
 * fields of one object id through the given connection. The setters change only memory, and
 * getChangedFieldNames tells which fields were set since.
 */
package o5.aeiou.teledata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A record held in memory. A stored record reads its fields and its version
 * by its object id (one object id for each version of the record).
 */
public class RecordImpl implements Record {

	protected long id;
	/**
	 * Key of one version's rows in records and recordfields, while id names the record across its
	 * versions.
	 */
	protected int objectId;
	protected int version;
	protected long parentId;
	protected RecordSetEngine engine;
	protected Connection conn;
	protected Map fields = new LinkedHashMap();
	/**
	 * Filled only by setField, so a record just read from the store reports no changed fields.
	 */
	protected Set changed = new HashSet();

	/**
	 * A new record, not stored yet.
	 */
	public RecordImpl(RecordSetEngine engine, Connection conn) {
		this.engine = engine;
		this.conn = conn;
	}

	/**
	 * A stored record: reads the fields of the object id.
	 */
	public RecordImpl(long id, int objectId, RecordSetEngine engine, Connection conn) throws SQLException {
		this(engine, conn);
		this.id = id;
		this.objectId = objectId;
		PreparedStatement stmt = conn.prepareStatement("SELECT version FROM records WHERE object_id = ?");
		stmt.setInt(1, objectId);
		ResultSet rs = stmt.executeQuery();
		// With no row for the object id, version stays at 0.
		if (rs.next()){
			version = rs.getInt(1);
		}
		rs.close();
		stmt.close();
		stmt = conn.prepareStatement("SELECT name, content FROM recordfields WHERE object_id = ?");
		stmt.setInt(1, objectId);
		rs = stmt.executeQuery();
		while (rs.next()){
			// A repeated name keeps the last content read, in the position where the name first
			// appeared.
			fields.put(rs.getString(1), rs.getString(2));
		}
		rs.close();
		stmt.close();
	}

	public String getField(String name){
		return (String)fields.get(name);
	}

	public void setField(String name, String value){
		fields.put(name, value);
		changed.add(name);
	}

	public void setField(String name, long value){
		setField(name, String.valueOf(value));
	}

	public Collection getFieldNames(){
		// Returns the map's live key view, so names added later by setField show up in it.
		return fields.keySet();
	}

	public Collection getChangedFieldNames(){
		return changed;
	}

	public long getId(){
		return id;
	}

	public void setId(long id){
		this.id = id;
	}

	public int getVersion(){
		return version;
	}

	public void setVersion(int version){
		this.version = version;
	}

	public void setObjectId(int objectId){
		this.objectId = objectId;
	}

	public long getParentId(){
		return parentId;
	}

	public void setParentId(long parentId){
		this.parentId = parentId;
	}

	public RecordSetEngine getEngine(){
		return engine;
	}
}
