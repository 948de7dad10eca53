package cz.zenvovan.webservice;

/**
 * Exception throwned from Connectors on change a Dynamic Field
 *
 */
public class DynamicFieldException extends Exception {

    /**
     * AbstractConnector.init() throws this when a non-system dynamic field already has the
     * connector's field name.
     */
    public DynamicFieldException(String message) {
        super(message);
    }
}
