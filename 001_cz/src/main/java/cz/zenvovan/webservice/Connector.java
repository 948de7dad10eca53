package cz.zenvovan.webservice;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.webservice.beans.Module;

import java.util.Set;

import org.apache.log4j.Logger;

public interface Connector {

    /**
     * An interface constant, so every implementation logs under the Connector category.
     */
    Logger log = Logger.getLogger(Connector.class);

    /**
     * Must be set before init(), which registers the connector with this manager.
     */
    void setConnectorManager(ConnectorManager connectorManager);

    ConnectorManager getConnectorManager();

    void setModule(Module module);

    /**
     * Module must be set before init() when a dynamic field bean is present, because its customer
     * id is used.
     */
    Module getModule();

    void setDynamicFieldBean(DynamicFieldBean dynamicFieldBean);

    DynamicFieldBean getDynamicFieldBean();

    /**
     * Return Set of ConnectorTypes that are handled by this connector.
     * @return
     */
    Set<ConnectorType> getConnectorTypes();

    /**
     * Initialize connector and add it to ConnectorManager
     */
    void init() throws DynamicFieldException;

    /**
     * Makes Connection.
     * @param params
     * @return
     */
    Object[] connect(Object... params);

    /**
     * Handle return Value
     * @param value
     * @param params
     */
    void handleReturnValue(Object[] value, Object... params);
}
