/*
 * Stores the records of one named engine inside a telespace as rows reached through a JDBC
 * connection. Each record is kept as versioned rows in records, plus name/content rows in
 * recordfields keyed by object id. Every method that runs SQL here locks on the connection and
 * commits its own work only when no engine transaction is open; on failure it rolls back under the
 * same condition. Writes refresh the manager's indexes, post a delta to the telespace (update and
 * remove can skip it) and then run the listeners registered for that operation's hint. A
 * transaction is opened with startTransaction or forceTransaction and collects updated record ids,
 * and commitTransaction hands those ids to the manager.
 */
package o5.aeiou.teledata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RecordSetEngineImpl implements RecordSetEngine {
/**
 * Engine name; it is bound into every query as the engine column, so it partitions records within
 * a telespace.
 */
protected String name;
protected Connection conn;
protected Telespace space;
/**
 * True between a successful startTransaction and the next commit or rollback; while true, the
 * per-call commit and rollback are skipped so the work waits for commitTransaction.
 */
protected boolean transaction;
/**
 * Ids of records updated during the current transaction; null until the first startTransaction,
 * then replaced by a fresh set on each start.
 */
protected Set changed;
/**
 * Maps an Integer hint to a HashSet of Runnables, so registering the same Runnable twice for one
 * hint runs it only once.
 */
protected Map listeners;

/**
 * The transaction flag starts false; changed stays null until a transaction is started.
 */
public RecordSetEngineImpl(String name,Telespace space,Connection conn) {
  this.name = name;
  this.transaction = false;
  this.conn = conn;
  this.space = space;
  this.listeners = new HashMap();
}

public boolean isBeingModified() {
  return transaction;
}

/**
 * Registers the same Runnable under every hint in the array; an empty array registers nothing.
 */
public void addListener(int[] hints,Runnable runnable) {
  for(int i = 0; i < hints.length; i++) {
    addListener(hints[i],runnable);
  }
}

/**
 * Lazily creates the set for a hint on its first registration.
 */
public void addListener(int hint,Runnable runnable) {
  Integer key = new Integer(hint);
  Collection c = (Collection)listeners.get(key);
  if(c == null) {
    c = new HashSet();
    listeners.put(key,c);
  }
  c.add(runnable);
}

/**
 * Hints used here: 1 after addRecord, 2 after updateRecord, 3 after removeRecord, 4 after each
 * getRecord lookup, whether or not a row was found; a hint with no registrations is a no-op.
 */
protected void notifyListeners(int hint) {
  Collection c = (Collection)listeners.get(new Integer(hint));
  if(c != null) {
    for(Iterator j = c.iterator(); j.hasNext(); ) {
      ((Runnable)j.next()).run();
    }
  }
}

public Connection getConnection() {
  return conn;
}

public String getName() {
  return name;
}

public Telespace getTelespace() {
  return space;
}

/**
 * Polls every 100 ms until startTransaction succeeds; an interrupt is only printed and the loop
 * keeps waiting.
 */
public void forceTransaction() {
  while(!startTransaction()) {
    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
  }
}

/**
 * The check and set happen under the connection lock, so only one caller can win while the flag is
 * false; a loser gets false rather than blocking.
 */
public boolean startTransaction() {
  synchronized (conn) {
    if(transaction) {
      return false;
    }
    transaction = true;
    changed = new HashSet();
    return true;
  }
}

public void commitTransaction() throws RecordSetException {
  synchronized (conn) {
    try {
      // The flag is cleared before conn.commit, so even when the commit throws the engine is out
      // of transaction mode.
      transaction = false;
      conn.commit();
      // Runs only after a successful commit and passes the ids gathered by updateRecord since
      // startTransaction.
      getTelespace().getManager().notifyRecordsChanged(this,changed);
    } catch (SQLException e) {
      e.printStackTrace();
      throw new RecordSetException();
    }
  }
}

public void rollbackTransaction() throws RecordSetException {
  synchronized (conn) {
    try {
      // As in commit, the flag is cleared first; changed is not reset here, and startTransaction
      // replaces it.
      transaction = false;
      conn.rollback();
    } catch (SQLException e) {
      e.printStackTrace();
      throw new RecordSetException();
    }
  }
}

public boolean checkTransaction() {
  return transaction;
}

public Record createRecord() {
  // Builds a record bound to this engine and connection; it is not stored until addRecord is
  // called.
  return new RecordImpl(this,conn);
}

public Collection getCollection() throws RecordSetException {
  Collection c = new ArrayList();
  try {
synchronized (conn) {
  try {
    // Only published, non-conflicting rows count, so each record contributes just its current
    // version.
    PreparedStatement stmt = conn.prepareStatement("SELECT record_id FROM records WHERE space_id = ? AND engine = ? AND published = 1 AND conflict = 0");
    stmt.setString(1,getTelespace().getId());
    stmt.setString(2,getName());
    ResultSet set = stmt.executeQuery();
    while(set.next()) {
      c.add(new Long(set.getLong(1)));
    }
    stmt.close();
    // Inside an engine transaction the read is left uncommitted so it joins the caller's unit of
    // work.
    if(!transaction) {
      conn.commit();
    }
  } catch (Exception e) {
    if(!transaction) {
      conn.rollback();
    }
    throw new RecordSetException();
  }
}
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  } finally {
    // any failure still yields whatever was collected so far
    return c;
  }
}

public Collection getRootCollection() throws RecordSetException {
  Collection c = new ArrayList();
  try {
    synchronized (conn) {
      try {
        // parent_id = 0 marks a top-level record; addRecord stores whatever getParentId returns.
        PreparedStatement stmt = conn.prepareStatement("SELECT record_id FROM records WHERE space_id = ? AND engine = ? AND published = 1 AND conflict = 0 AND parent_id = 0");
        stmt.setString(1,getTelespace().getId());
        stmt.setString(2,getName());
        ResultSet set = stmt.executeQuery();
        while(set.next()) {
          c.add(new Long(set.getLong(1)));
        }
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  } finally {
    // any failure still yields whatever was collected so far
    return c;
  }
}

public Collection getChildrenCollection(long id) throws RecordSetException {
  Collection c = new ArrayList();
  try {
    synchronized (conn) {
      try {
        // Returns the ids of the published direct children of the given id only, not deeper
        // descendants.
        PreparedStatement stmt = conn.prepareStatement("SELECT record_id FROM records WHERE space_id = ? AND engine = ? AND published = 1 AND conflict = 0 AND parent_id = ?");
        stmt.setString(1,getTelespace().getId());
        stmt.setString(2,getName());
        stmt.setLong(3,id);
        ResultSet set = stmt.executeQuery();
        while(set.next()) {
          c.add(new Long(set.getLong(1)));
        }
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  } finally {
    // any failure still yields whatever was collected so far
    return c;
  }
}

/**
 * Does one getRecord query per id; an id whose published row disappears between the two queries
 * adds null to the result.
 */
public Collection getRecordCollection() throws RecordSetException {
  Collection c = new ArrayList();
  Collection c2 = getCollection();
  for(Iterator i = c2.iterator(); i.hasNext(); ) {
    c.add(getRecord(((Long)i.next()).longValue()));
  }
  return c;
}

/**
 * Resolves ids through the field's index, then loads each record as getRecordCollection does.
 */
public Collection getRecordCollectionWithField(String fieldname,String value) throws RecordSetException {
  Collection c = new ArrayList();
  Collection c2 = getCollectionWithField(fieldname,value);
  for(Iterator i = c2.iterator(); i.hasNext(); ) {
    c.add(getRecord(((Long)i.next()).longValue()));
  }
  return c;
}

public Collection getRecordCollectionWithFields(String fieldnames,String values) throws RecordSetException {
  Collection c = new ArrayList();
  Collection c2 = getCollectionWithFields(fieldnames,values);
  for(Iterator i = c2.iterator(); i.hasNext(); ) {
    c.add(getRecord(((Long)i.next()).longValue()));
  }
  return c;
}

/**
 * Creates the index through the manager on first use, so later lookups on the same field reuse it.
 */
public Collection getCollectionWithField(String fieldname,String value) throws RecordSetException {
  Index index = getTelespace().getManager().getIndex(this,fieldname);
  if(index == null) {
    index = getTelespace().getManager().createIndex(this,fieldname);
  }
  return index.getCollection(value);
}

/**
 * Pairs field names and values by position after splitting both strings with
 * DeltaImpl.explodeList.
 */
public Collection getCollectionWithFields(String fieldnames,String values) throws RecordSetException {
  Collection c1 = DeltaImpl.explodeList(fieldnames);
  Collection c2 = DeltaImpl.explodeList(values);
  Iterator i1 = c1.iterator();
  Iterator i2 = c2.iterator();
  int l = c1.size();
  Index[] indexes = new Index[l];
  String[] values2 = new String[l];
  int i = 0;
  // Fetches or creates one index per field up front, so the loop over ids only does lookups.
  while(i1.hasNext()) {
    String field = (String)i1.next();
    String value = (String)i2.next();
    Index index = getTelespace().getManager().getIndex(this,field);
    if(index == null) {
      index = getTelespace().getManager().createIndex(this,field);
    }
    indexes[i] = index;
    values2[i] = value;
    i++;
  }
  Collection result = new ArrayList();
  // Starts from all published ids and keeps those found in every field's index. For example, ids
  // {10, 11, 12}, with index a giving {10, 12} and index b giving {12}, yield {12}.
  Collection ids = getCollection();
  for(Iterator it = ids.iterator(); it.hasNext(); ) {
    Long id = (Long)it.next();
    // check that for every field, we comply
    // check only until the first non-comply, then skip
    boolean comply = true;
    for(int j = 0; j < l; j++) {
      Index index = indexes[j];
      String value = values2[j];
      // This lookup runs once per id per field until the first miss.
      Collection c = index.getCollection(value); // check we comply to index #j
      if(!c.contains(id)) { // but this record does not
        comply = false;
        break;
      }
    }
    if(comply) {
      result.add(id);
    }
  }
  return result;
}

public Record getRecord(long id) throws RecordSetException {
  Record record = null;
  try {
    synchronized (conn) {
      try {
        PreparedStatement stmt = conn.prepareStatement("SELECT object_id, parent_id FROM records WHERE record_id = ? AND space_id = ? AND engine = ? AND published = 1 AND conflict = 0");
        stmt.setLong(1,id);
        stmt.setString(2,getTelespace().getId());
        stmt.setString(3,getName());
        ResultSet set = stmt.executeQuery();
        if(set.next()) {
          // Object id is read with getInt, matching the int object ids handed out by addRecord and
          // updateRecord.
          record = new RecordImpl(id,set.getInt(1),this,conn);
          record.setParentId(set.getLong(2));
        }
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
notifyListeners(4);
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  } finally {
    // any failure yields the record found so far, or null
    return record;
  }
}

/**
 * Posts a delta by default; the boolean overload lets a caller unpublish without posting one.
 */
public void removeRecord(long id) throws RecordSetException {
  removeRecord(id,true);
}

public void removeRecord(long id,boolean doDelta) throws RecordSetException{
  try {
    synchronized (conn) {
      try {
        // Soft delete: the row is kept but marked unpublished and deleted, so every read here,
        // which filters on published = 1, stops seeing it. Only the current published version is
        // touched.
        PreparedStatement stmt = conn.prepareStatement("UPDATE records SET published = 0, deleted = 1 WHERE record_id = ? AND space_id = ? AND engine = ? AND published = 1");
        stmt.setLong(1,id);
        stmt.setString(2,getTelespace().getId());
        stmt.setString(3,getName());
        stmt.executeUpdate();
        stmt.close();
        // Indexes are refreshed inside the same lock before any delta goes out.
        getTelespace().getManager().refreshIndexes(this,id);
        if(doDelta) {
          // Op 3 carries only the id, boxed as a Long, since the record is no longer readable.
          this.postDelta(3,new Long(id));
        }
        if(!transaction) {
          conn.commit();
        }
notifyListeners(3);
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        e.printStackTrace();
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }
}

public void addRecord(Record record) throws RecordSetException {
  try {
    synchronized (conn) {
      try {
        long id;
        // Record id is the current time in milliseconds shifted left two bits, with two random low
        // bits OR-ed in. Because & binds tighter than |, millis 1000 and a random value of 7 give
        // 4000 | (7 & 3) = 4003.
        id = System.currentTimeMillis();
        id = id << 2 | ((long)(Math.random() * 10000)) & 3;
        // Object ids are global across all spaces and engines: the largest existing id plus one.
        // With no rows, MAX is SQL NULL, which getInt reads as 0, so the first object id is 1.
        PreparedStatement stmt = conn.prepareStatement("SELECT MAX(object_id) FROM records");
        ResultSet r = stmt.executeQuery();
        int oid = 1;
        if(r.next()) {
          oid = r.getInt(1) + 1;
        }
        stmt.close();
        stmt = conn.prepareStatement("INSERT INTO records (space_id, record_id, engine, parent_id, object_id, version, published, deleted, publicaccess, conflict, created, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        stmt.setString(1,getTelespace().getId());
        stmt.setLong(2,id);
        stmt.setString(3,getName());
        stmt.setLong(4,record.getParentId());
        stmt.setInt(5,oid);
        stmt.setInt(6,1); // first version : ever
        stmt.setInt(7,1); // published
        stmt.setInt(8,0); // not deleted
        stmt.setInt(9,1); // public access
        stmt.setInt(10,0); // conflict: never on new
        long now = System.currentTimeMillis();
        stmt.setLong(11,now);
        stmt.setLong(12,now);
        stmt.executeUpdate();
        stmt.close();
        // AND update the record object as we go...
        record.setField("@ID",id);
        Collection c = record.getFieldNames();
        // One recordfields row per field, keyed by the new object id; every field is stored with
        // indexed = 0.
        for(Iterator i = c.iterator(); i.hasNext(); ) {
          String name = (String)i.next();
          String value = record.getField(name);
          stmt = conn.prepareStatement("INSERT INTO recordfields (object_id, name, indexed, content) VALUES (?, ?, ?, ?)");
          stmt.setInt(1,oid);
          stmt.setString(2,name);
          stmt.setInt(3,0); // not indexed here
          stmt.setString(4,value);
          stmt.executeUpdate();
          stmt.close();
        }
        // The record object is updated only after all inserts succeed, so a failed insert leaves
        // its ids unchanged.
        record.setId(id);
        record.setObjectId(oid);
        record.setVersion(1);
        getTelespace().getManager().refreshIndexes(record);
        // An add delta is always posted, with no doDelta switch, and the record is not added to
        // changed.
        postDelta(1,record);
        if(!transaction) {
          conn.commit();
        }
notifyListeners(1);
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }
}

public void updateRecord(Record record) throws RecordSetException {
  updateRecord(record,true);
}

/**
 * This overload never posts a delta.
 */
public void updateRecord(Record record,int expectedVersion) throws RecordSetException{
  updateRecord(record,false,expectedVersion);
}

public void updateRecord(Record record,boolean doDelta) throws RecordSetException{
  updateRecord(record,doDelta,-1);
}

public void markAsRead(long record_id,boolean read) throws RecordSetException {
  try {
    synchronized (conn) {
      try {
        PreparedStatement stmt = conn.prepareStatement("UPDATE records SET unread = ? WHERE record_id = ? AND space_id = ? AND engine = ? AND published = 1");
        // The column stores the inverse of the flag: read true writes unread = 0.
        stmt.setInt(1,read ? 0 : 1);
        stmt.setLong(2,record_id);
        stmt.setString(3,getTelespace().getId());
        stmt.setString(4,getName());
        stmt.executeUpdate();
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        e.printStackTrace();
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }
}

public boolean isRead(long record_id) throws RecordSetException,NoSuchRecordException {
  try {
    synchronized (conn) {
      try {
        PreparedStatement stmt = conn.prepareStatement("SELECT unread FROM records WHERE record_id = ? AND space_id = ? AND engine = ? AND published = 1");
        stmt.setLong(1,record_id);
        stmt.setString(2,getTelespace().getId());
        stmt.setString(3,getName());
        ResultSet set = stmt.executeQuery();
        // -1 marks that no published row was found; any other unread value except 1 counts as
        // read.
        int unread = -1;
        if(set.next()) {
          unread = set.getInt(1);
        }
        set.close();
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
        if(unread == -1) {
          throw new NoSuchRecordException();
        }
        return unread != 1;
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        e.printStackTrace();
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }

}

/**
 * Each update writes a whole new row and field set rather than editing in place, so older versions
 * stay in the table, unpublished.
 */
protected void updateRecord(Record record,boolean doDelta,int expectedVersion) throws RecordSetException {
  try {
    synchronized (conn) {
      try {
        long id = record.getId();
        long now;
        // find the latest(max) version for id
        int version = 1;
        // Counts every version of the id, published or not. With versions 1 and 2 present this
        // gives 3; with none, NULL reads as 0 and gives 1.
        PreparedStatement stmt = conn.prepareStatement("SELECT MAX(version) FROM records WHERE record_id = ? AND space_id = ? AND engine = ?");
        stmt.setLong(1,id);
        stmt.setString(2,getTelespace().getId());
        stmt.setString(3,getName());
        ResultSet r = stmt.executeQuery();
        if(r.next()) {
          version = r.getInt(1) + 1;
        }
        stmt.close();
        // then remove published flag - it IS recoverable this way.
        stmt = conn.prepareStatement("UPDATE records SET published = 0 WHERE record_id = ? AND space_id = ? AND engine = ? AND published = 1");
        stmt.setLong(1,id);
        stmt.setString(2,getTelespace().getId());
        stmt.setString(3,getName());
        stmt.executeUpdate();
        stmt.close();
        // now find the next free object id
        stmt = conn.prepareStatement("SELECT MAX(object_id) FROM records");
        r = stmt.executeQuery();
        int oid = 1;
        if(r.next()) {
          oid = r.getInt(1) + 1;
        }
        stmt.close();
        // and finally store the new version of this record
        stmt = conn.prepareStatement("INSERT INTO records (space_id, record_id, engine, parent_id, object_id, version, published, deleted, publicaccess, conflict, created, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        stmt.setString(1,getTelespace().getId());
        stmt.setLong(2,record.getId());
        stmt.setString(3,getName());
        stmt.setLong(4,record.getParentId());
        stmt.setInt(5,oid);
        stmt.setInt(6,version);
        stmt.setInt(7,1); // published
        stmt.setInt(8,0); // not deleted
        stmt.setInt(9,1); // public
        stmt.setInt(10,0); // no conflict
        now = System.currentTimeMillis();
        stmt.setLong(11,now);
        stmt.setLong(12,now);
        stmt.executeUpdate();
        stmt.close();
        Collection c = record.getFieldNames();
        for(Iterator i = c.iterator(); i.hasNext(); ) {
          String name = (String)i.next();
          String value = record.getField(name);
          stmt = conn.prepareStatement("INSERT INTO recordfields (object_id, name, indexed, content) VALUES (?, ?, ?, ?)");
          stmt.setInt(1,oid);
          stmt.setString(2,name);
          stmt.setInt(3,0); // not indexed here
          stmt.setString(4,value);
          stmt.executeUpdate();
          stmt.close();
        }
        record.setId(id);
        record.setObjectId(oid);
        record.setVersion(version);
        getTelespace().getManager().refreshIndexes(record);
        if(doDelta) {
          postDelta(2,record);
        }
        // changed exists once any transaction has started, so the id is recorded here for
        // commitTransaction to report.
        if(changed != null) { // if in transaction, then store the change
          changed.add(new Long(record.getId()));
        }
        if(!transaction) {
          conn.commit();
        }
notifyListeners(2);
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        e.printStackTrace();
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }
}

public int getSize() throws RecordSetException{
  int i = -1;
  try {
    synchronized (conn) {
      try {
        // Counts the same rows getCollection returns; with no result row the answer is 0.
        PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(record_id) FROM records WHERE space_id = ? AND engine = ? AND published = 1 AND conflict = 0");
        stmt.setString(1,getTelespace().getId());
        stmt.setString(2,getName());
        ResultSet set = stmt.executeQuery();
        i = 0;
        if(set.next()) {
          i = set.getInt(1);
        }
        stmt.close();
        if(!transaction) {
          conn.commit();
        }
      } catch (Exception e) {
        if(!transaction) {
          conn.rollback();
        }
        throw new RecordSetException();
      }
    }
  } catch (SQLException e) {
    e.printStackTrace();
    throw new RecordSetException();
  }
  return i;
}

/**
 * Forwards to the telespace, tagging the delta with this engine as its source.
 */
protected void postDelta(int op,Object o) {
  getTelespace().postDelta(op,o,this);
}

/**
 * Re-sends every published record as an update delta inside one forced transaction. Any failure
 * rolls the transaction back, and errors are printed rather than thrown.
 */
public void postRecords() {
  try {
    forceTransaction();
    try {
      Collection c = getCollection();
      for(Iterator i = c.iterator(); i.hasNext(); ) {
        Record r = getRecord(((Long)i.next()).longValue());
        postDelta(2,r);
      }
      commitTransaction();
    } catch (Exception e) {
      rollbackTransaction();
      e.printStackTrace();
    }
  } catch (RecordSetException e) {
    e.printStackTrace();
  }
}

/**
 * Wraps the given records in a view tied to this engine.
 */
public View getView(Collection records) {
  return new ViewImpl(this,records);
}

}
