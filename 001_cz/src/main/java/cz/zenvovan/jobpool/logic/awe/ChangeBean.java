/*
 * Collects what changed in one bundle for AutoWorkflowEngine: the distinct workflow states in
 * ascending order, and one DfChangeBean per dynamic field, ordered by sort value then id and also
 * indexed by field id.
 */
package cz.zenvovan.jobpool.logic.awe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ChangeBean {

    private TreeSet<Integer> wfStates = new TreeSet<Integer>( );
    private TreeSet<DfChangeBean> dfChanges = new TreeSet<DfChangeBean>();
    private Map<Integer, DfChangeBean> dfChangesMap = new HashMap<Integer, DfChangeBean>();

    public void addWfState( Integer wfState) {
        wfStates.add( wfState );
    }

    /**
     * A bean that compares equal to one already in the set is not added to it, but it does replace
     * the map entry for its id.
     */
    public void addDfChange( DfChangeBean dfChangeBean) {
        dfChanges.add( dfChangeBean );
        dfChangesMap.put(dfChangeBean.getDfb().getId(), dfChangeBean);
    }

    public void addDfChanges( List<DfChangeBean> dfChangeBeans ) {
        for( DfChangeBean dfChangeBean : dfChangeBeans ){
            addDfChange( dfChangeBean );
        }
    }

    public DfChangeBean getDfChangeBean(int id){
        return dfChangesMap.get(id);
    }



    public TreeSet<Integer> getWfStates() {
        return wfStates;
    }

    public void setWfStates( TreeSet<Integer> wfStates ) {
        this.wfStates = wfStates;
    }

    public TreeSet<DfChangeBean> getDfChanges() {
        return dfChanges;
    }

    public void setDfChanges( TreeSet<DfChangeBean> dfChanges ) {
        this.dfChanges = dfChanges;
    }
}
