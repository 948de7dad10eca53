/*
 * Base for connectors of type DYNAMIC_FIELD whose connect results are Option values; returned
 * values are not handled.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.webservice.beans.Option;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDynamicFieldConnector extends AbstractConnector {

    public Set<ConnectorType> getConnectorTypes() {
        Set<ConnectorType> result = new HashSet<ConnectorType>(1);
        result.add(ConnectorType.DYNAMIC_FIELD);
        return result;
    }

    public Set<Option> connectForOptions(Object... params) {
        Object[] result = connect(params);
        // A null result gives an empty set; equal options collapse into one, and an element that
        // is not an Option aborts the whole call with the logged ClassCastException.
        Set<Option> result2 = new HashSet<Option>(result == null ? 0 : result.length);
        if (result != null) {
            for (Object o : result) {
                try {
                    result2.add((Option) o);
                } catch (ClassCastException e) {
                    log.debug("This connection don't return field Option");
                    throw e;
                }
            }
        }
        return result2;
    }

    @Override
    public void handleReturnValue(Object[] value, Object... parrams) {
    }
}
