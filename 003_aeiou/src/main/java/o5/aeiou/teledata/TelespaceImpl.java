/*
 * Maintains one telespace backed by a JDBC database. The constructor loads the telespace's name by
 * id. The instance methods read and write its membership rows in telespacemembers, list the engine
 * names found in records, and hand out record-set engines bound to the same connection. Most
 * database methods lock the connection object, run one statement and commit to end the
 * transaction. Units, the initialized flag and the UI object are kept only in memory on the
 * instance. A static main serves as a maintenance tool that either prints the stored telespaces,
 * members and contacts or creates the schema and sample rows.
 */
package o5.aeiou.teledata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TelespaceImpl implements Telespace{

	/**
	 * For maintenance
	 */
	public static void main(String[] args){
		try{
			// Loading the driver class by name registers it, so DriverManager can resolve the URL
			// on the next line.
			Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
			Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + args[0]);
			// With auto-commit off, nothing written below is stored until the commit near the end
			// of main.
			conn.setAutoCommit(false);
			if (args[1].equals("info")){
				System.out.println("Telespaces");
				PreparedStatement stmt = conn.prepareStatement("SELECT id, name FROM telespaces ORDER BY id");
				ResultSet rs = stmt.executeQuery();
				while (rs.next()){
					String c1 = rs.getString(1);
					String c2 = rs.getString(2);
					System.out.println("- "+c1+": "+c2);
				}
				stmt.close();
				System.out.println("Mitglieder");
				stmt = conn.prepareStatement("SELECT space_id, member_id, access FROM telespacemembers ORDER BY space_id");
				rs = stmt.executeQuery();
				while (rs.next()){
					String c1 = rs.getString(1);
					String c2 = rs.getString(2);
					// access is read as a number; rows inserted without one get the column default
					// of 1.
					int c3 = rs.getInt(3);
					System.out.println("# "+c1+": "+c2+" ("+c3+")");
				}
				stmt.close();
				System.out.println("Kontakte");
				stmt = conn.prepareStatement("SELECT id, firstname, lastname, company FROM contacts ORDER BY id");
				rs = stmt.executeQuery();
				while (rs.next()){
					String c1 = rs.getString(1);
					String c2 = rs.getString(2);
					String c3 = rs.getString(3);
					String c4 = rs.getString(4);
					System.out.println("% "+c1+": "+c2+" "+c3+"/"+c4);
				}
				stmt.close();
			}
			// Creates five tables, each followed by its index, then inserts three contacts, one
			// telespace and a membership row linking each contact to it. On a database that
			// already has these tables, the first CREATE TABLE throws, which skips the commit and
			// close below.
			if (args[1].equals("update")){
				System.out.println("Die Datenbank wird aktualisiert");
				// parent defaults to '*' and active to 1 when an insert leaves them out, as the
				// sample telespace insert does.
				PreparedStatement stmt = conn.prepareStatement(
					"CREATE TABLE telespaces (" +
					"id VARCHAR(1000), " +
					"name VARCHAR(1000), " +
					"created BIGINT, " +
					"parent VARCHAR(1000) DEFAULT '*', " +
					"active INTEGER DEFAULT 1" +
					")"
				);
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Tabelle fuer Telespaces wurde erstellt");
				stmt = conn.prepareStatement("CREATE INDEX idx_telespaces ON telespaces (id, name, created, parent)");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Index fuer Telespaces wurde erstellt");
				stmt = conn.prepareStatement(
					"CREATE TABLE records (" +
					"space_id VARCHAR(1000), " +
					"record_id BIGINT, " +
					"engine VARCHAR(1000), " +
					"parent_id BIGINT, " +
					"object_id INTEGER, " +
					"version INTEGER, " +
					"published INTEGER, " +
					"deleted INTEGER, " +
					"publicaccess INTEGER DEFAULT 1, " +
					"conflict INTEGER DEFAULT 0, " +
					"created BIGINT, " +
					"modified BIGINT, " +
					"unread INTEGER DEFAULT 0" +
					")"
				);
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Tabelle fuer Eintraege wurde erstellt");
				stmt = conn.prepareStatement("CREATE INDEX idx_records ON records (space_id, record_id, engine, parent_id, object_id, version, published, deleted, publicaccess, conflict)");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Index fuer Eintraege wurde erstellt");
				// Field values are stored as character large objects of up to 1G, keyed by
				// object_id and name.
				stmt = conn.prepareStatement(
					"CREATE TABLE recordfields (" +
					"object_id INTEGER, " +
					"name VARCHAR(1000), " +
					"content CLOB(1G), " +
					"indexed INTEGER DEFAULT 0" +
					")"
				);
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Tabelle fuer Datenfelder wurde erstellt");
				stmt = conn.prepareStatement("CREATE INDEX idx_recordfields ON recordfields (object_id, name, indexed)");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Index fuer Datenfelder wurde erstellt");
				stmt = conn.prepareStatement(
					"CREATE TABLE contacts (" +
					"id VARCHAR(1000), " +
					"firstname VARCHAR(1000), " +
					"lastname VARCHAR(1000), " +
					"company VARCHAR(1000), " +
					"location VARCHAR(1000), " +
					"orgunit VARCHAR(1000), " +
					"loginname VARCHAR(1000), " +
					"password VARCHAR(1000), " +
					"email VARCHAR(1000)" +
					")"
				);
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Tabelle fuer Kontakte wurde erstellt");
				stmt = conn.prepareStatement("CREATE INDEX idx_contacts ON contacts (id)");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Index fuer Kontakte wurde erstellt");
				stmt = conn.prepareStatement(
					"CREATE TABLE telespacemembers (" +
					"space_id VARCHAR(1000), " +
					"member_id VARCHAR(1000), " +
					"access INTEGER DEFAULT 1" +
					")"
				);
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Tabelle fuer Mitglieder wurde erstellt");
				stmt = conn.prepareStatement("CREATE INDEX idx_spacemembers ON telespacemembers (space_id, member_id, access)");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Index fuer Mitglieder wurde erstellt");
				// Sample contacts differ only in id; location and orgunit are filled, while login,
				// password and email stay null.
				stmt = conn.prepareStatement("INSERT INTO contacts (id, firstname, lastname, company, location, orgunit) VALUES ('demo1', 'a', 'a', 'Examplecorp', 'Prague', '')");
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO contacts (id, firstname, lastname, company, location, orgunit) VALUES ('demo2', 'a', 'a', 'Examplecorp', 'Prague', '')");
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO contacts (id, firstname, lastname, company, location, orgunit) VALUES ('demo3', 'a', 'a', 'Examplecorp', 'Prague', '')");
				stmt.executeUpdate();
				stmt.close();
				// The sample telespace uses the same string for id and name, and created holds the
				// current time in epoch milliseconds, which matches the BIGINT column.
				stmt = conn.prepareStatement("INSERT INTO telespaces (id, name, created) VALUES ('Sample School', 'Sample School', ?)");
				stmt.setLong(1, System.currentTimeMillis());
				stmt.executeUpdate();
				stmt.close();
				// These membership rows leave out access, so each sample member gets the default
				// of 1.
				stmt = conn.prepareStatement("INSERT INTO telespacemembers (space_id, member_id) VALUES ('Sample School', 'demo1')");
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO telespacemembers (space_id, member_id) VALUES ('Sample School', 'demo2')");
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO telespacemembers (space_id, member_id) VALUES ('Sample School', 'demo3')");
				stmt.executeUpdate();
				stmt.close();
				System.out.println("Die Datenbank wurde aktualisiert");
			}
			// Reached in both modes, and commits whatever the chosen mode wrote.
			conn.commit();
			conn.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	protected String name;
	protected String id;
	/**
	 * Set only when the constructor finds the telespace row, and used by every later query.
	 */
	protected Connection conn;
	protected Manager manager;
	/**
	 * Units by id, held only in this object and never written to the database.
	 */
	protected Map units = new HashMap();
	/**
	 * Set and read only through setInitialized and isInitialized; nothing else in this class uses
	 * it.
	 */
	protected boolean init = false;
	protected Object uiObj;
	
	/**
	 * Looks up the telespace row for the id on the given connection. If no row matches, it throws
	 * TelespaceException, and so does any SQL error.
	 */
	public TelespaceImpl(String id, Connection c, Manager m) throws TelespaceException{
		this.id = id;
		this.manager = m;
		try{
			synchronized(c){
				PreparedStatement stmt = c.prepareStatement("SELECT name FROM telespaces WHERE id = ?");
				stmt.setString(1, id);
				ResultSet rs = stmt.executeQuery();
				// conn is assigned only on a match, so the null check below detects an unknown id.
				if (rs.next()){
					this.name = rs.getString(1);
					this.conn = c;
				}
				stmt.close();
				// Commits even after a read, so the query's transaction on the connection ends
				// before the check and return.
				c.commit();
				if (this.conn == null){
					throw new TelespaceException();
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
			throw new TelespaceException();
		}
	}
	
	/**
	 * Returns the access value of the user's membership row, or -1 when the user has no row in
	 * this telespace. SQL errors become TelespaceException.
	 */
	public int getAccess(String userID) throws TelespaceException{
		int access = -1;
		try{
			// Locking the connection keeps these statements and the commit from interleaving with
			// other code that synchronizes on the same Connection object.
			synchronized(this.conn){
				PreparedStatement stmt = this.conn.prepareStatement(
					"SELECT access FROM telespacemembers WHERE " +
					"space_id = ? AND member_id = ?"
				);
				stmt.setString(1, this.getId());
				stmt.setString(2, userID);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()){
					access = rs.getInt(1);
				}
				rs.close();
				stmt.close();
				this.conn.commit();
			}
		}catch (SQLException e){
			e.printStackTrace();
			throw new TelespaceException();
		}
		return access;
	}
	
	/**
	 * Counts matching rows, so a user with several membership rows still yields true, and one with
	 * none yields false.
	 */
	public boolean isMember(String userID) throws TelespaceException{
		boolean isMember = false;
		try{
			synchronized(this.conn){
				PreparedStatement stmt = this.conn.prepareStatement(
					"SELECT COUNT(*) FROM telespacemembers WHERE " +
					"space_id = ? AND member_id = ?"
				);
				stmt.setString(1, this.getId());
				stmt.setString(2, userID);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()){
					isMember = rs.getInt(1) > 0;
				}
				rs.close();
				stmt.close();
				this.conn.commit();
			}
		}catch (SQLException e){
			e.printStackTrace();
			throw new TelespaceException();
		}
		return isMember;
	}
	
	/**
	 * The join returns only members that also have a contacts row. The HashSet collapses repeated
	 * ids. Unlike the other queries, a database error here returns null instead of throwing.
	 */
	public Collection getMembers(){
		Collection col = null;
		try{
			synchronized(this.conn){
				col = new HashSet();
				PreparedStatement stmt = this.conn.prepareStatement(
					"SELECT c.id FROM contacts c, telespacemembers m WHERE c.id = m.member_id AND " +
					"m.space_id = ?"
				);
				stmt.setString(1, this.getId());
				ResultSet rs = stmt.executeQuery();
				while(rs.next()){
					col.add(rs.getString(1));
				}
				rs.close();
				stmt.close();
				this.conn.commit();
			}
		}catch (SQLException e){
			e.printStackTrace();
			return null;
		}
		return col;
	}
	
	/**
	 * Uses access 1, the same value as the column default.
	 */
	public void addMember(String userID) throws TelespaceException{
		this.addMember(userID, 1);
	}
	
	/**
	 * Nothing checks for an existing row, so a second call for the same user stores another row.
	 * isMember still reports true, and getAccess(String) reads whichever row comes first.
	 */
	public void addMember(String userID, int access) throws TelespaceException{
		try{
			synchronized(this.conn){
				PreparedStatement stmt = this.conn.prepareStatement("INSERT INTO telespacemembers (space_id, member_id, access) VALUES (?, ?, ?)");
				stmt.setString(1, this.getId());
				stmt.setString(2, userID);
				stmt.setInt(3, access);
				stmt.executeUpdate();
				stmt.close();
				this.conn.commit();
			}
		}catch (SQLException e){
			e.printStackTrace();
			throw new TelespaceException();
		}
	}
	
	/**
	 * Returns the distinct engine values of this telespace's records. A telespace without records
	 * yields an empty set.
	 */
	public Collection getEngineNames() throws TelespaceException{
		try{
			Collection col = new HashSet();
			synchronized(this.conn){
				PreparedStatement stmt = this.conn.prepareStatement("SELECT DISTINCT engine FROM records WHERE space_id = ?");
				stmt.setString(1, this.getId());
				ResultSet rs = stmt.executeQuery();
				while (rs.next()){
					col.add(rs.getString(1));
				}
				rs.close();
				stmt.close();
				this.conn.commit();
			}
			return col;
		}catch (SQLException e){
			e.printStackTrace();
			throw new TelespaceException();
		}
	}
	
	public Manager getManager(){
		return manager;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getId(){
		return this.id;
	}
	
	/**
	 * Builds a new engine object on every call, bound to this telespace and its connection;
	 * nothing is cached.
	 */
	public RecordSetEngine getEngine(String name){
		return new RecordSetEngineImpl(name, this, this.conn);
	}
	
	/**
	 * Forwards the delta unchanged to the manager that owns this telespace.
	 */
	public void postDelta(int key, Object obj, RecordSetEngine eng){
		this.getManager().postDelta(key, obj, eng);
	}
	
	/**
	 * Looks up access for the manager's current user id. It returns -1 when that user has no
	 * membership row and -2 on a database error instead of throwing.
	 */
	public int getAccess(){
		try{
			PreparedStatement stmt = this.conn.prepareStatement(
				"SELECT access FROM telespacemembers WHERE " +
				"space_id = ? AND member_id = ?"
			);
			stmt.setString(1, this.getId());
			stmt.setString(2, this.getManager().getUserId());
			ResultSet rs = stmt.executeQuery();
			int access = -1;
			if (rs.next()){
				access = rs.getInt(1);
			}
			stmt.close();
			return access;
		}catch (SQLException e){
			e.printStackTrace();
			return -2;
		}
	}
	
	/**
	 * Returns null for an id that was never set.
	 */
	public Unit getUnit(String id){
		return (Unit)this.units.get(id);
	}

	public void setUnit(String id, Unit u){
		this.units.put(id, u);
	}

	/**
	 * Returns the map's live values view, so later setUnit calls show up in it.
	 */
	public Collection getUnits(){
		return this.units.values();
	}
	
	public boolean isInitialized(){
		return this.init;
	}

	public void setInitialized(boolean init){
		this.init = init;
	}
	
	public Object getUi(){
		return this.uiObj;
	}

	public void setUi(Object uiObj){
		this.uiObj = uiObj;
	}

	/**
	 * Has nothing to stop in this class.
	 */
	public void stop(){}
}
