/*
 * Represents a helpdesk mapping component that reports component type 4 and keeps a protected
 * flag, written by setNew and read by isNew, marking whether it is new.
 */
package cz.zenvovan.helpdesk.middle;

/**
 * The implementation of HelpdeskMapping interface.
 */
public class HelpdeskMappingImpl
        extends AbstractComponentImpl implements HelpdeskMapping {
    
    protected boolean neww = false;
    
    public int getComponentType() {
        return 4;
    }
    
    public void setNew(boolean neww) {
        this.neww = neww;    
    }
    
    public boolean isNew() {
        return neww;
    }
}
