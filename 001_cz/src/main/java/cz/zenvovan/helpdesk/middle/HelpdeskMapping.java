package cz.zenvovan.helpdesk.middle;

/**
 * Component whose only property is a new flag.
 */
public interface HelpdeskMapping
    extends AbstractComponent
{
    /**
     * Set whether the mapping is new
     *
     * @param isNew
     */
    public void setNew(boolean isNew);

    /**
     * Get whether the mapping is new
     *
     * @return true if the mapping is new
     */
    public boolean isNew();
}
