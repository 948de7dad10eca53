package cz.zenvovan.webservice;

import cz.zenvovan.webservice.beans.Module;

import java.util.Set;

import org.apache.log4j.Logger;

public interface ConnectorManager {

    /**
     * An interface constant, so every implementation shares this logger category.
     */
    Logger log = Logger.getLogger(ConnectorManager.class);

    /**
     * AbstractConnector.init() calls this for each connector before syncing its dynamic field.
     */
    void addConnector(Connector s);
    /**
     * Return Set of connectors
     * @param connectorType
     * @return
     */
    Set<Connector> getConnectorsByType(ConnectorType connectorType);

    /**
     * Return Connector with given Dynamic Field name.
     * If don't exists return null;
     * @param dynamicFieldName
     * @return
     */
    Connector getConnectorForDynamicField(String dynamicFieldName);

    /**
     * Return Connector with given string.
     * If don't exists return null;
     * @param connectorString
     * @return
     */
    Connector getConnector(String connectorString);

    /**
     * Return Set of Module.
     * @return
     */
    Set<Module> getModules();

    /**
     * Make connection to all set connectors by connectorType
     * @param connectorType
     * @param params
     */
    void makeConnection(ConnectorType connectorType, Object... params);
}
