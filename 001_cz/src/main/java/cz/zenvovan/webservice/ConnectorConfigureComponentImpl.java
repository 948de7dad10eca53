/*
 * Keeps each setting in a metatag of the component: 6007 for enabled, 6006 for module name, 6005
 * for pool id.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.helpdesk.middle.AbstractComponentImpl;

public class ConnectorConfigureComponentImpl extends AbstractComponentImpl implements ConnectorConfigureComponent {

    public boolean isEnabled() {
        // Only the exact string "1" counts as enabled; setEnabled writes "1" or "0".
        return getMetatag(6007).equals("1");
    }

    public void setEnabled(boolean enabled) {
        setMetatag(6007, enabled ? "1" : "0");
    }

    public String getModuleName() {
        return getMetatag(6006);
    }

    public void setModuleName(String moduleName) {
        setMetatag(6006, moduleName);
    }

    public int getPoolId() {
        return getMetatagAsInt(6005);
    }

    public void setPoolId(int poolId) {
        setMetatagAsInt(6005, poolId);
    }
}
