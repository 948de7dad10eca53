/*
 * Runs a command-line performance check. It builds a manager on two manual-commit, read-committed
 * connections to a fixed local database, then opens one telespace. Inside a single engine
 * transaction, it looks up the records whose Order field holds each number from 0 to 999 and
 * prints the first id found.
 */
package o5.aeiou.teledata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;

public abstract class Test{

	public static Manager getManager(){
		String dbpath = "jam2db";
		String userID = "perftest";
		String addr = "localhost";
		String port = "8000";
		// man stays null if any setup step throws, and main then does nothing.
		ManagerImpl man = null;
		try{
			Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
			// Datenbankverbindungen erstellen
			Connection conn1 = DriverManager.getConnection("jdbc:cloudscape:" + dbpath);
			conn1.setAutoCommit(false);
			conn1.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			Connection conn2 = DriverManager.getConnection("jdbc:cloudscape:" + dbpath);
			conn2.setAutoCommit(false);
			conn2.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			// Each connection is created with auto-commit off, so the manager and telespaces built
			// on it must commit explicitly.
			man = new ManagerImpl(userID, addr, Integer.parseInt(port), conn1, conn2);
			System.out.println("JAMv2 Transceiver '" + man + "' wurde gestartet");
		}catch (Exception e){
			e.printStackTrace();
		}
		return man;
	}
	
	public static void main(String[] args) throws TelespaceException, RecordSetException{
		Manager man = getManager();
		if (man != null){
			Telespace sp = man.getTelespace("perftest");
			System.out.println(sp.getName());
			RecordSetEngine engine = sp.getEngine("Core");
			engine.forceTransaction();
			try{				
				for (int i = 0; i < 1000; i++){
					Iterator iter = engine.getCollectionWithField("Order", String.valueOf(i)).iterator();
					if (iter.hasNext()){
						// Ids come back as Long. Any exception in the loop rolls the engine
						// transaction back instead of committing.
						long oid = ((Long)iter.next()).longValue();
						System.out.println(i+" "+oid);
					}
				}
				engine.commitTransaction();
			}catch (Exception e){
				engine.rollbackTransaction();
				e.printStackTrace();
			}
			// Ends the JVM once the run finishes, whatever other threads are still running.
			System.exit(0);
		}
	}
}
