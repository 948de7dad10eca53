package cz.zenvovan.webservice.beans;

/**
 * Option of a dynamic field returned by a connector.
 */
public class Option {
    private String label;
    private String value;

    /**
     * Both fields are null until set; nothing checks them.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
