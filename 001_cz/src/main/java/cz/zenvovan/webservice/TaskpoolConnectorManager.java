/*
 * Keeps a registry of connectors, both as a set and keyed by runtime class name, and answers
 * lookups by connector type, dynamic field name, class name and module. makeConnection reads the
 * enabled connector configurations for the Jobpool passed as the first context element and
 * collects their module names. It then calls every connector of the requested type whose module is
 * in that set. A call that throws XFireRuntimeException is serialized with its context into a
 * Synchronization entry through the DAO. builder and synchronizationDAO must be set before
 * makeConnection is used.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.webservice.beans.Module;
import cz.zenvovan.webservice.beans.Synchronization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Connector manager implementation.
 */
public class TaskpoolConnectorManager implements ConnectorManager {
    /**
     * Component builder which returns instances of objects
     */
    private ComponentBuilder builder;

    /**
     * Iterated by all lookups except getConnector; HashSet order is unspecified, so lookups that
     * stop at the first match depend on it.
     */
    private Set<Connector> connectors = new HashSet<Connector>();

    /**
     * A second connector of the same class replaces the first here, while both can remain in the
     * set.
     */
    private Map<String, Connector> connectorsMap = new HashMap<String, Connector>();

    private SynchronizationDAO synchronizationDAO;

    public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setSynchronizationDAO(SynchronizationDAO synchronizationDAO) {
        this.synchronizationDAO = synchronizationDAO;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    public void addConnector(Connector connector) {
        this.connectors.add(connector);
        // The fully qualified class name is also what synchronization stores as connectorName, so
        // getConnector can map a stored entry back to its connector.
        this.connectorsMap.put(connector.getClass().getName(), connector);
    }

    /**
     * Builds a new set on each call; it is empty when no connector declares the type.
     */
    public Set<Connector> getConnectorsByType(ConnectorType connectorType) {
        Set<Connector> result = new HashSet<Connector>();
        for (Connector connector : this.connectors) {
            if (connector.getConnectorTypes().contains(connectorType)) {
                result.add(connector);
            }
        }
        return result;
    }

    public Connector getConnector(String name) {
        return connectorsMap.get(name);
    }

    /**
     * Modules shared by several connectors collapse into one entry according to Module equality.
     */
    public Set<Module> getModules() {
        Set<Module> result = new HashSet<Module>();
        for (Connector c : this.connectors) {
            result.add(c.getModule());
        }
        return result;
    }

    /**
     * Connectors without a dynamic field bean are skipped; returns null when no field name
     * matches.
     */
    public Connector getConnectorForDynamicField(String fieldName) {
        for (Connector c : this.connectors) {
            if (c.getDynamicFieldBean() != null && c.getDynamicFieldBean().getName().equals(fieldName)) {
                return c;
            }
        }
        return null;
    }

    public void makeConnection(final ConnectorType connectorType, final Object... context) {
        Jobpool jobpool = null;
        // Stays empty when context[0] is not a Jobpool, and then no connector runs; an empty
        // context array throws ArrayIndexOutOfBoundsException, which is not caught here.
        final Set<String> allowedModules = new HashSet<String>();
        try {
            jobpool = (Jobpool) context[0];
            Map<Integer, Integer> conds = new HashMap<Integer, Integer>();
            // The Jobpool id is the only filter condition passed to the builder.
            conds.put(6005, jobpool.getId());
            Collection connectorConfigures = builder.getConnectorConfigureComponentCollection(conds);
            // Each element is used as an Integer configuration id.
            for (Object configureId : connectorConfigures) {
                ConnectorConfigureComponent connectorConfigureComponent = builder.getConnectorConfigureComponent(((Integer) configureId).intValue());
                // Disabled configurations contribute no module name, so their connectors are
                // skipped below.
                if (connectorConfigureComponent.isEnabled()) {
                    allowedModules.add(connectorConfigureComponent.getModuleName());
                }
            }
        } catch (ClassCastException e) {
            log.error("First parametr must be Jobpool", e);
        }

        // The Runnable reads connectorType, allowedModules and context, which is why they are
        // final.
        Thread connection = new Thread(new Runnable() {
            public void run() {
                for (Connector c : TaskpoolConnectorManager.this.getConnectorsByType(connectorType)) {
                    if (allowedModules.contains(c.getModule().getName())) {
                        try {
                            Object[] returnValue = c.connect(context);
                            // A null return means there is nothing for the connector to process.
                            if (returnValue != null) {
                                c.handleReturnValue(returnValue, context);
                            }
                        } catch (XFireRuntimeException e) {
                            log.debug("Connection failed, call will be stored in synchronization queue");
                            synchronization(c, context);
                        }
                    }
                }
            }
        });
        // run() executes the Runnable on the calling thread, so makeConnection returns only after
        // every matching connector has finished.
        connection.run();
    }

    /**
     * Writes each context item in order with Java serialization into one byte array and saves it
     * with count 1, the current time in milliseconds and the connector class name. A
     * non-serializable item raises NotSerializableException, an IOException, which is logged, and
     * no entry is created.
     */
    private void synchronization(Connector c, Object... context) {
        try {
            log.debug("Synchronization start");
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            for (Object contextItem : context) {
                out.writeObject(contextItem);
            }
            // Flushing pushes buffered object data into bout before its bytes are copied.
            out.flush();
            Synchronization s = new Synchronization();
            s.setCount(1);
            s.setDate(System.currentTimeMillis());
            s.setParams(bout.toByteArray());
            s.setConnectorName(c.getClass().getName());
            synchronizationDAO.createEntry(s);
            log.debug("Synchronization end");

        } catch (IOException e) {
            log.error("Synchronization faield", e);
        }
    }
}
