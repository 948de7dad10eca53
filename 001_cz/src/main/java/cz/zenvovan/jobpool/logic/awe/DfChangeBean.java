/*
 * Holds the old and new value of one dynamic field during an automatic workflow run; a new bean
 * starts with both set to the field's default, so it reports no change until a different new value
 * is set.
 */
package cz.zenvovan.jobpool.logic.awe;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;

public class DfChangeBean implements Comparable<DfChangeBean>{

    private String oldValue;
    private String newValue;
    private DynamicFieldBean dfb;

    public DfChangeBean(DynamicFieldBean dfb){
        this.dfb = dfb;
        setOldAndNewValue( dfb.getDefaultValue() );
    }

    /**
     * Orders by sort value, then by field id; two beans with equal sort and id count as one entry
     * in a TreeSet.
     */
    public int compareTo( DfChangeBean o ) {
        return getDfb().getSort() != o.getDfb().getSort() ? getDfb().getSort() - o.getDfb().getSort() : getDfb().getId() - o.getDfb().getId();
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue( String oldValue ) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue( String newValue ) {
        this.newValue = newValue;
    }

    public void setOldAndNewValue( String oldValue ) {
        setOldValue( oldValue );
        setNewValue( oldValue );
    }


    /**
     * Calls equals on oldValue, so oldValue must not be null here.
     */
    public boolean isChangedValue(){
        return !oldValue.equals( newValue );
    }

    public DynamicFieldBean getDfb() {
        return dfb;
    }

    public void setDfb( DynamicFieldBean dfb ) {
        this.dfb = dfb;
    }
}
