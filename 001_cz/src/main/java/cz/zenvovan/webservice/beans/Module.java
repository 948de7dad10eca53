package cz.zenvovan.webservice.beans;

/**
 * Module of connectors: its name, the label shown in the pool settings and the customer it is
 * for (0 = every customer).
 */
public class Module {
    private String name;
    private String label;
    /**
     * This stays 0 until set, and 0 means every customer.
     */
    private int customerId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
