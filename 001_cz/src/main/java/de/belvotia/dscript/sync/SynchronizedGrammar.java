/*
 * Keeps grammar rules as records in a named record-set engine, reached through a Manager that is
 * built on two JDBC connections to a local data path. The constructor stores the settings and then
 * builds the manager and the engine; the engine lookup uses the manager, so this order is needed.
 * addRule and getRules each run in their own engine transaction and read or write the "Rule" field
 * of the records.
 */
package de.belvotia.dscript.sync;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.ManagerImpl;
import o5.aeiou.teledata.Record;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.teledata.Telespace;
import o5.aeiou.teledata.TelespaceException;

public class SynchronizedGrammar {

    protected String dataPath;

    protected String user;

    protected String host;

    protected int port;

    protected String space;

    protected String engineName;

    /**
     * Null if opening the connections or the manager fails, since getManager only prints the
     * error.
     */
    protected Manager manager = null;

    /**
     * Cached by getEngine, so the listener is registered once per instance.
     */
    protected RecordSetEngine engine = null;

    public SynchronizedGrammar(String dp, String u, String h, int p, String s, String e) throws TelespaceException {
        dataPath = dp;
        user = u;
        host = h;
        port = p;
        space = s;
        engineName = e;
        
        manager = getManager();
        engine = getEngine();
        
    }

    /**
     * Loads the JDBC driver class, then opens a main and a sync connection to the same data path.
     * Both have auto-commit off and read-committed isolation. Any exception is printed and null is
     * returned.
     */
    protected Manager getManager() {
        Manager manager = null;
        try {
            Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
            Connection conn = DriverManager
                    .getConnection("jdbc:cloudscape:" + dataPath);
            conn.setAutoCommit(false);
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            Connection syncConn = DriverManager
                    .getConnection("jdbc:cloudscape:" + dataPath);
            syncConn.setAutoCommit(false);
            syncConn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            manager = new ManagerImpl(user, host, port, conn, syncConn);
            System.out.println("Transceiver '" + manager + "' has been started");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }
    
    /**
     * Looks up the telespace by name and then the engine inside it. Listener type 1 prints a
     * message each time it fires.
     */
    protected RecordSetEngine getEngine() throws TelespaceException {
        if (engine == null) {
            Telespace telespace = manager.getTelespace(space);
            engine = telespace.getEngine(engineName);
            engine.addListener(1,
                    new Runnable() {
                        public void run() {
                            System.out.println("Rule added");
                        }
                    });
        }
        return engine;
    }
    
    /**
     * The record is committed together with its single "Rule" field. On any failure the
     * transaction is rolled back and the exception is rethrown: the two checked types and runtime
     * exceptions unchanged, any other exception wrapped in a RuntimeException.
     */
    public void addRule(String rule) throws TelespaceException, RecordSetException {
        RecordSetEngine engine = getEngine();
        try {
            // begin transaction
            engine.forceTransaction();
            Record record = engine.createRecord();
            record.setField("Rule", rule);
            engine.addRecord(record);
            // commit
            engine.commitTransaction();
        } catch (Exception e) {
            engine.rollbackTransaction();
            if (e instanceof RecordSetException)
                throw (RecordSetException) e;
            if (e instanceof TelespaceException)
                throw (TelespaceException) e;
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the "Rule" field of every record, in the engine's iteration order. On any failure
     * the transaction is rolled back, the error is printed and null is returned, so callers must
     * handle null.
     */
    public Collection getRules() throws TelespaceException, RecordSetException {
        RecordSetEngine engine = getEngine();
        try {
            // begin transaction
            engine.forceTransaction();
            Collection coll = new ArrayList();
            Iterator iter = engine.getRecordCollection().iterator();
            while (iter.hasNext()) {
                Record record = (Record)iter.next();
                coll.add(record.getField("Rule"));
            }
            // commit
            engine.commitTransaction();
            return coll;
        } catch (Exception e) {
            engine.rollbackTransaction();
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Needs three arguments: data path, user and a rule. An empty rule skips the insert, so only
     * the stored rules are printed. Host, port, telespace and engine name are fixed here.
     */
    public static void main(String[] args) {
        String dataPath = args[0];
        String user = args[1];
        String data = args[2];
        
        try {
            SynchronizedGrammar sg = new SynchronizedGrammar(dataPath,user,"sync.example",8000,"Bellman Grammar","Grammar");
            if (!data.equals(""))
                sg.addRule(data);
            System.out.println(sg.getRules());
        } catch (TelespaceException e1) {
            e1.printStackTrace();
        } catch (RecordSetException e) {
            e.printStackTrace();
        }
    }
}
