package cz.zenvovan.webservice.beans;

/**
 * Stored connector call that failed and is tried again: the connector, its serialized
 * parameters, the time of the last try and the number of tries.
 */
public class Synchronization {
    private Integer id;
    private String connectorName;
    private byte[] params;
    private long date;
    private int count;

    /**
     * id is null until set; date and count start at 0.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getConnectorName() {
        return connectorName;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    public byte[] getParams() {
        return params;
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller show here.
     */
    public void setParams(byte[] params) {
        this.params = params;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
