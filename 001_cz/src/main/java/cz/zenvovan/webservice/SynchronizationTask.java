/*
 * Timer task that retries stored connector calls: for each pending entry it finds the connector by
 * name, rebuilds the Jobpool and Job from the entry's serialized bytes and calls connect with
 * them. A call that goes through deletes the entry; a remote XFire failure keeps it, stamping the
 * current time and raising its attempt count, so the next run tries again.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.webservice.beans.Synchronization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * Periodical try to send all stored result to other servers
 *
 */
public class SynchronizationTask extends TimerTask {

    private ConnectorManager connectorManager;
    private SynchronizationDAO synchronizationDAO;

    private static Logger log = Logger.getLogger(SynchronizationTask.class);

    public void setConnectorManager(ConnectorManager connectorManager) {
        this.connectorManager = connectorManager;
    }

    public void setSynchronizationDAO(SynchronizationDAO synchronizationDAO) {
        this.synchronizationDAO = synchronizationDAO;
    }

    @Override
    public void run() {
        List<Synchronization> synchronizations = synchronizationDAO.getEntrys();
        for (Synchronization s : synchronizations) {
            Connector c = connectorManager.getConnector(s.getConnectorName());
            // Entries whose connector is not registered are left untouched until a later run finds
            // one.
            if (c != null) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(s.getParams()));
                    // The objects are read in the order Jobpool then Job, which must match how the
                    // params bytes were written.
                    Jobpool jobpool = (Jobpool) in.readObject();
                    Job job = (Job) in.readObject();
                    try {
                        Object[] o = c.connect(jobpool, job);
                        if (o != null) {
                            c.handleReturnValue(o, jobpool, job);
                        }
                        synchronizationDAO.deleteEntry(s.getId());
                    } catch (XFireRuntimeException e) {
                        s.setDate(System.currentTimeMillis());
                        s.setCount(s.getCount() + 1);
                        synchronizationDAO.updateEntry(s);
                    }
                } catch (IOException e) {
                    // A deserialization failure is logged and the entry is left as it is, so every
                    // later run meets it again.
                    log.error("Params deserializition error", e);
                } catch (ClassNotFoundException e) {
                    log.error("Params deserializition error", e);
                } catch (RuntimeException e) {
                    // Other runtime failures, including ones from deleteEntry, are logged and
                    // leave count and date unchanged.
                    log.error("Synchronization failed - id: " + s.getId(), e);
                }
            }
        }
    }
}
