/*
 * Describes a stored connector setting: whether it is enabled, which module it belongs to, and
 * which pool id it uses.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.helpdesk.middle.AbstractComponent;

/**
 * Config of one connector
 *
 */
public interface ConnectorConfigureComponent extends AbstractComponent {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getModuleName();

    void setModuleName(String moduleName);

    int getPoolId();

    void setPoolId(int poolId);
}
