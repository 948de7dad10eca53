package o5.aeiou.teledata;

import java.sql.Connection;
import java.util.Collection;

/**
 * <p>
 * A RecordSetEngine is basically a database engine that holds records.
 * </p><p>
 * A RecordSetEngine must be accessed inside a transaction. A transaction is started
 * with <code>startTransaction()</code> or <code>forceTransaction()</code> and
 * finished successfully with <code>commitTransaction()</code>. If an error occurs
 * in a transaction, the transaction can be rolled back with
 * <code>rollbackTransaction()</code> to revert all changes that have been made
 * in this transaction.
 * </p>
 */
public interface RecordSetEngine {
  
  /**
   * Access levels. The roles run from 1 (MANAGER) to 5 (READER). NOACCESS 0 and UNDEFINED -1 lie
   * outside that range.
   */
  public final static int MANAGER = 1;
  public final static int EDITOR = 2;
  public final static int AUTHOR = 3;
  public final static int DEPOSITOR = 4;
  public final static int READER = 5;
  
  public final static int NOACCESS = 0;
  public final static int UNDEFINED = -1;
  
  public String getName();
  
  public Telespace getTelespace();
  
  public Record getRecord(long id) throws RecordSetException;
  public Record createRecord();
  
  public void addRecord(Record record) throws RecordSetException;
  public void updateRecord(Record record) throws RecordSetException;
  public void updateRecord(Record record, boolean doDelta) throws RecordSetException;
  /**
   * Takes a revision number. ManagerImpl uses this variant for incoming deltas, passing the
   * revision from delta item 4.
   */
  public void updateRecord(Record record, int rev) throws RecordSetException;
  
  public void removeRecord(long recordId) throws RecordSetException;
  /**
   * ManagerImpl passes doDelta false when applying a removal received from another member.
   */
  public void removeRecord(long recordId, boolean doDelta) throws RecordSetException;
  
  public int getSize() throws RecordSetException;
  
  public Collection getCollection() throws RecordSetException;
  public Collection getRootCollection() throws RecordSetException;
  public Collection getChildrenCollection(long parentId) throws RecordSetException;
  public Collection getCollectionWithField(String fieldName, String value) throws RecordSetException;
  public Collection getRecordCollectionWithField(String fieldName, String value) throws RecordSetException;
  public Collection getRecordCollectionWithFields(String fieldNames, String values) throws RecordSetException;
  public Collection getRecordCollection() throws RecordSetException;
  public Collection getCollectionWithFields(String fieldNames, String value) throws RecordSetException;
  
  public boolean startTransaction();
   
  /**
   * ManagerImpl always calls this, unlike startTransaction, and follows it with either
   * commitTransaction or rollbackTransaction.
   */
  public void forceTransaction();
  
  public void commitTransaction() throws RecordSetException;
  
  /**
   * Called after any failure inside a transaction, so all changes made since it began are reverted
   * together.
   */
  public void rollbackTransaction() throws RecordSetException;
  
  public boolean isBeingModified();  
  
  public View getView(Collection view);
  
  public void postRecords();
  
  public boolean checkTransaction();  
  
  public Connection getConnection();
  
  public void addListener(int id, Runnable listener);
  
  public void addListener(int[] ids, Runnable listener);
  
  public void markAsRead(long id, boolean read) throws RecordSetException;
  
  public boolean isRead(long id) throws RecordSetException, NoSuchRecordException;
}
