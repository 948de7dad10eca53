package cz.zenvovan.webservice;

/**
 * Types of Connectors.
 *
 */
public enum ConnectorType {

    CREATE_TASK,
    UPDATE_TASK,
    /**
     * AbstractDynamicFieldConnector reports DYNAMIC_FIELD as its only type.
     */
    DYNAMIC_FIELD,
    DYNAMIC_FIELD_VALIDATION,
    /**
     * Special value of ConnectorType used to reget connector from other server is not know.
     */
    EMPTY;
}
