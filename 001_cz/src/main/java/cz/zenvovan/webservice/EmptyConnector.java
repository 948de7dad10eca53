package cz.zenvovan.webservice;

import java.util.HashSet;
import java.util.Set;

/**
 * Sometimes Connector may be missing on one server so this fits.
 *
 */
public class EmptyConnector extends AbstractConnector{

    public Set<ConnectorType> getConnectorTypes() {
        Set<ConnectorType> result = new HashSet<ConnectorType>(1);
        // Reports only EMPTY, so lookups by any real connector type never return it.
        result.add(ConnectorType.EMPTY);
        return result;
    }

    /**
     * Null makes SynchronizationTask skip handleReturnValue but still delete the entry.
     */
    public Object[] connect(Object... params) {
        return null;
    }

    public void handleReturnValue(Object[] value, Object... parrams) {
    }
}
