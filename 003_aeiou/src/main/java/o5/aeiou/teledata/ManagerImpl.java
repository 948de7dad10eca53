/*
 * Keeps a local store of telespaces, members and record sets on a JDBC connection in step with
 * other users by exchanging delta strings through a transceiver. Local changes go out through
 * postDelta, which sends one delta to each other member of the engine's telespace. Incoming deltas
 * reach processDelta through the transceiver's process callback; processDelta applies them to a
 * record set engine inside a transaction and then tells the registered telespace listeners. The
 * directory queries commit after each statement because auto-commit is expected to be off.
 * In-memory maps hold field indexes, change times and cached rows for each engine, keyed by
 * strings built from telespace and engine.
 */
package o5.aeiou.teledata;

import at.billix.jv2.Client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o5.aeiou.relay.PersistentRepository;
import o5.aeiou.relay.Transceiver;
import o5.aeiou.relay.TransceiverImpl;

public class ManagerImpl implements Manager {
  
  /**
   * Passed as the first argument of transceiver.schedule in the constructor.
   */
  public static final int SYNC_PERIOD = 5000;
  
  /**
   * The main connection, shared with every TelespaceImpl created here; the directory queries lock
   * on it so only one thread uses it at a time.
   */
  protected Connection conn;
  protected String userId;
  protected Transceiver transceiver; 
  /**
   * Holds TelespaceListener objects; every access locks on the list itself.
   */
  protected Collection listeners;
  protected Collection deltaListeners;
  /**
   * Maps "spaceId:engineName:fieldName" to its Index; calling createIndex again for the same key
   * replaces the map entry.
   */
  protected Map indexes;
  /**
   * Maps "spaceId:engineName" to the set of every Index created for that engine, so refreshIndexes
   * can reach them without knowing field names.
   */
  protected Map indexSets;
  /**
   * Created on first use; maps "telespaceName::engineName::recordId" to the Long millisecond time
   * of the last recorded change. Its keys use the telespace name, while the index maps use the id.
   */
  protected Map observer;
  /**
   * Created on first use; maps "telespaceName::engineName" to a row map for that engine.
   */
  protected Map cachedRows;
  protected Client client;

  /**
   * Demonstration run: args[0] is the database name, args[1] the user id, args[2] the transceiver
   * host and args[3] its port.
   */
  public static void main(String[] args) {
    try {
      // Loads the JDBC driver class so that DriverManager can resolve the URL below.
      Class.forName("com.ihost.cs.jdbc.CloudscapeDriver"); 
      Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + args[0]);
      // With auto-commit off, every method of the manager must commit itself to end its read or
      // write transaction.
      conn.setAutoCommit(false);
      conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      // A second connection to the same database goes to the transceiver's PersistentRepository,
      // so its writes stay out of the transactions on conn.
      Connection conn2 = DriverManager.getConnection("jdbc:cloudscape:" + args[0]);
      conn2.setAutoCommit(false);
      conn2.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      Manager manager = new ManagerImpl(
        args[1], args[2], Integer.parseInt(args[3]),
        conn, conn2
      );
      // For type 1 this prints two fields of the new record and then removes it again; for type 3
      // it prints the removed id.
      manager.addListener(new TelespaceListener() {
        public void notify(int type, Telespace ts, RecordSetEngine rse, long recordId) {
          // 1: record added
          if(type == 1) {
            try {
              Record rec = rse.getRecord(recordId);
              System.out.println("> " + rec.getField("Field1") + "_" + rec.getField("Field2"));
              rse.removeRecord(recordId);

            } catch(RecordSetException re) {
              re.printStackTrace();
            }
          }
          // 3: record removed
          if(type == 3) {
            System.out.println("> removed " + recordId);
          }
        }
      });
      try {
        Telespace ts = manager.getTelespace("test_space");
        System.out.println("Telespace: " + ts.getName());
        RecordSetEngine engine = ts.getEngine("Test");
        System.out.println("# " + engine.getSize());
        // The engine must be inside a transaction before it is read or changed.
        engine.forceTransaction();
        try {
          Collection coll = engine.getRootCollection();
          System.out.println("# " + coll.size());
          int i = 0;
          for(Iterator it = coll.iterator(); it.hasNext();) {
            long recordId = ((Long)it.next()).longValue();
            Record rec = engine.getRecord(recordId);
            String d1 = rec.getField("Field1");
            String d2 = rec.getField("Field2");
            System.out.println(recordId);
            // Copies Field2's value into Field1 for each root record.
            rec.setField("Field1", d2);
            i++;
          }
          engine.commitTransaction();
        } catch(Exception e) {
          engine.rollbackTransaction();
          e.printStackTrace();
        }
        // Keeps the process alive for 20 seconds so that scheduled syncs can deliver deltas to the
        // listener above.
        Thread.sleep(20000);
      } catch(Exception te) {
        te.printStackTrace();
      }
      // Discards anything left open on the main connection before it is closed.
      conn.rollback();
      conn.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }  
  
  public ManagerImpl(String userId, String host, int port, Connection conn) {
    // Uses one connection both for the manager and for the transceiver's repository.
    this(userId, host, port, conn, conn);
  }
  
  public ManagerImpl(String userId, String host, int port, Connection conn, Connection conn2) {
    this.conn = conn;
    this.userId = userId;
    
    // Sends each incoming delta string to processDelta and passes its success flag back to the
    // transceiver.
    transceiver = new TransceiverImpl(host, port, new PersistentRepository(conn2), userId) {
      public boolean process(String data) {
        return ManagerImpl.this.processDelta(data);
      }
    };
    
    listeners = new ArrayList();
    deltaListeners = new ArrayList();
    
    indexes = new HashMap();
    indexSets = new HashMap();
        
    // User ids starting with "#" are reserved (getMemberMap skips them); for those, no periodic
    // sync is scheduled.
    if(!this.userId.startsWith("#"))
      transceiver.schedule(SYNC_PERIOD, true);
  }
  
  /**
   * Used to process a single delta
   */
  protected boolean processDelta(String data) {
    // The exploded list holds the action at 0, telespace id at 1, engine name at 2, record id at
    // 3, revision at 4, and name/value pairs from 6 on; index 5 is not read. Example:
    // ["1","s1","Test","42","7",x,"Field1","a"] writes record 42 with Field1 = "a" at revision 7.
    // Any parse or lookup failure ends in the outer catch and returns false.
    try {
      List items = DeltaImpl.explodeList(data);
      int action = Integer.parseInt((String)items.get(0));
      // action 5 is handed to the delta listeners
      if(action == 5) {
        notifyDeltaListeners(items);
        return true;
      }
      String spaceId = (String)items.get(1);
      String engName = (String)items.get(2);
      long recordId = Long.parseLong((String)items.get(3));
      // A fresh TelespaceImpl is built on each call; if getEngine returns null, forceTransaction
      // below throws the NullPointerException handled at the end.
      Telespace ts = getTelespace(spaceId);
      RecordSetEngine engine = ts.getEngine(engName);
      
      try {
        engine.forceTransaction();

        try {
          switch(action) {
            // Actions 1 and 2 are handled the same way: a new record built from the pairs is
            // written with the sender's revision. Any other action reaches the commit with no
            // change and is still passed to the listeners.
            case 1:
            case 2:
              int revision = Integer.parseInt((String)items.get(4));
              Record rec = engine.createRecord();
              // Steps over name/value pairs; an odd count of trailing items makes get(i + 1)
              // throw, which rolls back and returns false.
              for(int i = 6; i < items.size(); i += 2) {
                String fieldName = (String)items.get(i);
                String value = (String)items.get(i + 1);
                rec.setField(fieldName, value);
              }
              rec.setId(recordId);
              engine.updateRecord(rec, revision);
              break;
            case 3:
              // The doDelta argument is false for a removal that came in as a delta.
              engine.removeRecord(recordId, false);
              break;
          }          

          engine.commitTransaction();

          // Listeners are told only after the commit, so they see the applied change.
          notifyListeners(action, ts, engine, recordId);
          
        } catch(Exception e) {
          engine.rollbackTransaction();
          System.out.println("Delta kann nicht verarbeitet werden: " + 
            spaceId + "/" + engName + "/" + recordId);
          e.printStackTrace();

          return false;
        }
        return true;
      } catch(NullPointerException npe) {
        System.err.println("Null-Zeiger-Ausnahme im Telespace '" + spaceId + "' in der DB-Engine '" + engName + "'");
        return false;
      }
    } catch(Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public String getUserId() {
    return userId;
  }
  
  /**
   * Returns a Teledata Telespace object for a given Telespace ID
   */
  public Telespace getTelespace(String id) throws TelespaceException {
    return new TelespaceImpl(id, conn, this);
  }
  
  /**
   * Returns a Teledata Telespace object for a given Telespace name
   */
  public Telespace getTelespaceByName(String name) throws TelespaceException {
    // Takes the id from the first row with this name; a missing name or a SQL error both end in
    // TelespaceException.
    String id = null;
    
    try {
      synchronized(conn) {        
        PreparedStatement ps = conn.prepareStatement("SELECT id FROM telespaces WHERE name = ?");
        ps.setString(1, name);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
          id = rs.getString(1);
        }
        rs.close();
        ps.close();
        // Ends the read transaction even though nothing was written.
        conn.commit();
        
        if(id != null) {
          return getTelespace(id);
        }
      }    
    } catch(SQLException sqe) {
      sqe.printStackTrace();
    }
    throw new TelespaceException();
  }
  
  /**
   * Returns <code>true</code> if the Telespace exists
   */
  public boolean doesTelespaceExist(String id) {
    boolean exists = false;
    
    try {
      synchronized(conn) {        
        PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM telespaces WHERE id = ?");
        ps.setString(1, id);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
          // Returns true when at least one row has this id; a SQL error yields false.
          exists = rs.getInt(1) > 0;
        }
        rs.close();
        ps.close();
        conn.commit();
      }    
    } catch(SQLException sqe) {
      sqe.printStackTrace();
    }
    return exists;
  }
  
  /**
   * Returns a map of the active top-level Telespaces
   * that the local user is a member of.
   */
  public Map getTelespaceMap() {
    // Maps telespace id to name; parent '*' marks a top-level space. Returns an empty map when the
    // user belongs to none, but null on a SQL error.
    Map telespaces = new HashMap();
    try {
      synchronized(conn) {
        PreparedStatement ps = conn.prepareStatement(
          "SELECT s.id, s.name FROM telespaces s, telespacemembers m WHERE " +
          "s.active = 1 AND s.parent = '*' AND s.id = m.space_id AND m.member_id = ?"
        );
        ps.setString(1, getUserId());
        ResultSet rs = ps.executeQuery();
        while(rs.next()) {
          telespaces.put(rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();
        conn.commit();
      }
    } catch(SQLException sqe) {
      sqe.printStackTrace();
      return null;
    }
    return telespaces;
  }
  
  /**
   * Adds a member to the Teledata user directory
   */
  public boolean addMember(String memberId, String firstName, String lastName, String email) {
    try {
      synchronized(conn) {
        // The login name, password, company, location and org unit are all stored as empty
        // strings.
        PreparedStatement ps = conn.prepareStatement("INSERT INTO contacts " +
          "(id, firstname, lastname, loginname, password, company, location, orgunit, email) " +
          "VALUES (?, ?, ?, ?, ?, '', '', '', ?)");
        ps.setString(1, memberId);
        ps.setString(2, firstName);
        ps.setString(3, lastName);
        ps.setString(4, "");
        ps.setString(5, "");
        ps.setString(6, email);
        ps.executeUpdate();
        ps.close();
        conn.commit();
      }
    } catch(SQLException sqe) {
      sqe.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns an object encapsulating the properties of a Teledata
   * member.
   */
  public Member getMember(String memberId) {
    MemberImpl m = null;
    try {
      synchronized(conn) {
        PreparedStatement ps = conn.prepareStatement("SELECT firstname, lastname, email FROM contacts WHERE id = ?");
        ps.setString(1, memberId);
        ResultSet rs = ps.executeQuery();
        while(rs.next()) {
          // Skips rows whose first name, not id, starts with "#". If several rows match, the last
          // one wins; null is returned when none remain or on a SQL error.
          if(rs.getString(1).startsWith("#"))
            continue;
          String first = rs.getString(1);
          String last = rs.getString(2);
          String email = rs.getString(3);
          m = new MemberImpl(memberId, first, last, email);
        }
        rs.close();
        ps.close();
        conn.commit();
      }
    } catch(SQLException sqe) {
      sqe.printStackTrace();
    }
    return m;
  }
  
  /**
   * Returns a map of all Teledata members
   */
  public Map getMemberMap() {
    Map members = new HashMap();
    try {
      synchronized(conn) {
        PreparedStatement ps = conn.prepareStatement("SELECT id, firstname, lastname FROM contacts");
        ResultSet rs = ps.executeQuery();
        while(rs.next()) {
          String id = rs.getString(1);
          if(id.startsWith("#")) // Skip the reserved user IDs
            continue;
          String firstName = rs.getString(2);
          String lastName = rs.getString(3);
          // Maps each id to "firstName lastName".
          members.put(id, firstName + " " + lastName);
        }
        rs.close();
        ps.close();
        conn.commit();
      }
    } catch(SQLException sqe) {
      sqe.printStackTrace();
      return null;
    }
    return members;
  }

  /**
   * Creates a new Teledata Telespace.
   */
  public Telespace createTelespace(String name) throws TelespaceException {
    // The id is the name plus the current milliseconds, e.g. "Team" becomes "Team:123456", so
    // equal names give different ids.
    return createTelespace(name + ":" + System.currentTimeMillis(), name);
  }

  public Telespace createTelespace(String id, String name) throws TelespaceException {
    try {
      synchronized(conn) {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO telespaces (id, name, created) VALUES (?, ?, ?)");
        ps.setString(1, id);
        ps.setString(2, name);
        ps.setLong(3, System.currentTimeMillis());
        ps.executeUpdate();
        ps.close();
      
        // The creating user becomes the first member with access value 1; both inserts are
        // committed together.
        PreparedStatement ps2 = conn.prepareStatement("INSERT INTO telespacemembers (space_id, member_id, access) VALUES (?, ?, 1)");
        ps2.setString(1, id);
        ps2.setString(2, getUserId());
        ps2.executeUpdate();
        ps2.close();
        conn.commit();
      
        return getTelespace(id);
      } 
    } catch(SQLException sqe) {
      sqe.printStackTrace();
    }
    // Reached only after a SQL error, so callers get null rather than an exception.
    return null;
  }
  
  public void postDelta(int action, Object parameter, RecordSetEngine engine) {
    try {
      // Collects every member of the engine's telespace except the local user; with none, nothing
      // is posted.
      PreparedStatement ps = conn.prepareStatement("SELECT member_id FROM telespacemembers WHERE space_id = ? AND member_id <> ?");
      ps.setString(1, engine.getTelespace().getId());
      ps.setString(2, getUserId());
      ResultSet rs = ps.executeQuery();

      Collection addresses = new ArrayList();
      while(rs.next()) {
        addresses.add(rs.getString(1));
      }
      ps.close();

      Delta delta = new DeltaImpl(action, parameter, engine);

      for(Iterator it = addresses.iterator(); it.hasNext(); ) {
        String addressee = (String)it.next();
        // The addressee is set on the shared delta before its data is taken for each recipient.
        delta.setAddressee(addressee);
        transceiver.post(addressee, delta.getData());
      }
    } catch(SQLException sqe) {
      sqe.printStackTrace();
    }
  }
  
  public void addListener(TelespaceListener listener) {
    synchronized(listeners) {
      listeners.add(listener);
    }
  }
  
  public void addDeltaListener(DeltaListener listener) {
    synchronized(deltaListeners) {
      deltaListeners.add(listener);
    }
  }
  
  /**
   * Runs every listener while holding the list lock, so a listener must not add listeners from
   * inside notify on this thread, since the list is being iterated.
   */
  protected void notifyListeners(int action, Telespace ts, RecordSetEngine engine, long recordId) {
    synchronized(listeners) {
      TelespaceListener listener;
      for(Iterator it = listeners.iterator(); it.hasNext();) {
        listener = (TelespaceListener)it.next();
        listener.notify(action, ts, engine, recordId);
      }
    }
  }
  
  protected void notifyDeltaListeners(List items) {
    synchronized(deltaListeners) {
      DeltaListener listener; 
      for(Iterator it = deltaListeners.iterator(); it.hasNext();) {
        listener = (DeltaListener)it.next();
        // Each delta listener gets its own delta built from the same item list.
        listener.notify(getTransceiver().createDelta(items));
      }
    }
  }
  
  /**
   * Retrieves an index for a field in a RecordSetEngine
   */
  public Index getIndex(RecordSetEngine engine, String fieldName) {
    // Example key "s1:Test:Field1"; returns null when no index was created for it.
    String key = engine.getTelespace().getId() + ":" + engine.getName() + ":" + fieldName;
    return (Index)indexes.get(key);
  }
  
  /**
   * Creates a new index for a field in a RecordSetEngine
   */
  public Index createIndex(RecordSetEngine engine, String fieldName) {
    String key = engine.getTelespace().getId() + ":" + engine.getName() + ":" + fieldName;
    String key2 = engine.getTelespace().getId() + ":" + engine.getName();
    Index i = new IndexImpl(engine, fieldName);
    indexes.put(key, i);
    Set indexSet = (Set)indexSets.get(key2);
    if(indexSet == null) {
      indexSet = new HashSet();
      indexSets.put(key2, indexSet);
    }
    indexSet.add(i);
    return i;
  }

  /**
   * Refreshes all indexes that might be affected if the passed record's
   * fields changes.
   */
  public void refreshIndexes(Record record) {
    // Every index of the record's engine is refreshed, whatever field changed.
    RecordSetEngine engine = record.getEngine();
    
    String key2 = engine.getTelespace().getId() + ":" + engine.getName();
    Set indexSet = (Set)indexSets.get(key2);
    Index index;
    if(indexSet != null) {
      for(Iterator it = indexSet.iterator(); it.hasNext();) {
        index = (Index)it.next();
        index.refresh(record);
      }
    }
  }

  /**
   * Refreshes all indexes that might be affected.
   */
  public void refreshIndexes(RecordSetEngine engine, long recordId) {    
    String key2 = engine.getTelespace().getId() + ":" + engine.getName();
    Set indexSet = (Set)indexSets.get(key2);
    Index index;
    if(indexSet != null) {
      for(Iterator it = indexSet.iterator(); it.hasNext();) {
        index = (Index)it.next();
        index.refresh(engine, recordId);
      }
    }
  }

  /**
   * Records the current time as the last change of each of the passed
   * record IDs, so that the manager can keep track of changes.
   */
  public void notifyRecordsChanged(RecordSetEngine engine, Collection idCollection) {
    // The map is created on first use, before its lock can be taken.
    if(observer == null)
      observer = new HashMap();
    
    synchronized(observer) {
      Long now = new Long(System.currentTimeMillis());
      String pref = engine.getTelespace().getName() + "::" + engine.getName() + "::";
      for(Iterator it = idCollection.iterator(); it.hasNext();) {
        // Each id is turned into text by concatenation, so a Long 42 in engine "Test" of space "S"
        // gives "S::Test::42".
        observer.put(pref + it.next(), now);
      }
    }
  }
  
  /**
   * Clears the map containing all messages of changes
   */
  public void clearObserver() {
    if(observer == null)
      observer = new HashMap();
    
    synchronized(observer) {
      observer.clear();
    }
  }
  
  /**
   * Returns <code>true</code> if the passed record has been changed since
   * the date indicated by <code>time</code>
   */
  public boolean hasBeenChanged(RecordSetEngine engine, long recordId, long time) {
    // With no change ever recorded, nothing counts as changed.
    if(observer == null)
      return false;
    
    synchronized(observer) {
      String key = engine.getTelespace().getName() + "::" + engine.getName() + "::" +
        recordId;
      Long lastChange = (Long)observer.get(key);
      if(lastChange != null) {
        // Uses >=, so a change recorded at exactly time counts as changed.
        if(lastChange >= time)
          return true;
      }
    }
    return false;

  }
  
  /**
   * Returns the live map for the engine, so entries the caller adds stay cached for later calls.
   */
  public Map getCachedRows(RecordSetEngine engine) {
    if(cachedRows == null)
      cachedRows = new HashMap();
    
    String engKey = engine.getTelespace().getName() + "::" + engine.getName();
    Map rows = (Map)cachedRows.get(engKey);
    if(rows == null) {
      rows = new HashMap();
      cachedRows.put(engKey, rows);
    }
    
    return rows;
  }
  
  /**
   * Calls a synchronous method on a remote service.
   */
  public String[] callService(int serviceId, String[] params) {
    // A null result is what callServiceInThread treats as failure.
    return transceiver.callService(serviceId, params);
  }
  
  /**
   * Starts a Thread to call a synchronous method on a remote
   * service. After the call is completed successfully,
   * the <code>ServiceRunnable</code> handles the result.
   */
  public void callServiceInThread(final int serviceId, final String[] params, final ServiceRunnable sr) {
    // Starts a new thread per call; perform or failed then runs on that thread, not the caller's.
    new Thread(new Runnable() {
      public void run() {
        String[] result = callService(serviceId, params);
        if(result != null)
          sr.perform(result);
        else
          sr.failed();
      }
    }).start();
  }

  public Connection getConnection() {
    return conn;
  }

  public void setClient(Client client) {
    // The client is only stored here and returned by getClient.
    this.client = client;
  }
  
  public Client getClient() {
    return client;
  }
  
  public Transceiver getTransceiver() {
    return transceiver;
  }
}
