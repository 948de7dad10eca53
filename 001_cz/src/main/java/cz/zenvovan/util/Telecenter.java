/*
 * Lazily creates one shared teledata Manager backed by a Cloudscape JDBC connection whose data
 * path, sync host and user id come from the given resource bundle.
 */
package cz.zenvovan.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ResourceBundle;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.ManagerImpl;

/**
 * Pomuckovy funkce pro telecenter
 */
public abstract class Telecenter {
    protected static Manager manager = null;

    /**
     * Singleton reference to manager
     */
    public static Manager getManager(ResourceBundle rb) {
        // Once created, later calls return the same manager and ignore the bundle passed in; if
        // creation failed, manager stays null and the next call tries again.
        if(manager == null) {
            String dataPath = rb.getString("comm.datapath");
            if(dataPath != null) {
                String syncHost = rb.getString("comm.synchost");
                String userId = rb.getString("comm.userid");
                try {
                    Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");

                    Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + dataPath);
                    conn.setAutoCommit(false);
                    conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                    manager = new ManagerImpl(userId, syncHost, 8000, conn);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return manager;
    }
}
