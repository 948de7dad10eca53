/*
 * Applies automatic workflow rules after a job has been changed in one bundle of history states:
 * workflow states in the bundle can set dynamic-field values, and changed dynamic-field values can
 * set a new workflow state. A caller gets an instance, sets the job, the field values before the
 * change and the bundle id, then calls execute. execute builds a ChangeBean from the bundle and
 * the pool's used fields, runs the field-from-state rules, then the state-from-field rules, and
 * finally mails and notifies with both lists of new history states. getInstance always returns a
 * new instance, and the fields hold per-run state.
 */
package cz.zenvovan.jobpool.logic.awe;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class AutoWorkflowEngine {

    private String bundledId;
    private List<HistoryState> lastHistories; //puvodni historie
    private Job job;
    private Map<Integer, String> oldDynamicFieldValues; //stare dynamicke pole
    private User createdBy;
    /**
     * Role of createdBy in the job's pool, read in setInfoOfCreator and checked before
     * auto-assigning.
     */
    private int role;
    private ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
    private static Logger log = Logger.getLogger(AutoWorkflowEngine.class);
    private HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
    private Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs();
    /**
     * dfbMap and udfbMap are filled by loadDynamicFieldBeans during getChanges and passed on to
     * the mail sender.
     */
    private Map<Integer, DynamicFieldBean> dfbMap;
    private Map<Integer, UsedDynamicFieldBean> udfbMap;

    public static AutoWorkflowEngine getInstance() {
        return new AutoWorkflowEngine();
    }

    private AutoWorkflowEngine() {
    }

    public void execute() {
        // All three inputs must be set through setJob, setOldDynamicFieldValues and setBundledId
        // first, otherwise the run is logged and skipped; an empty bundle is a silent no-op.
        if( job == null || lastHistories == null || oldDynamicFieldValues == null ) {
            log.error( "Data are not completed" );
            return;
        }
        if( lastHistories.size() == 0 ) {
            return;
        }
        // Order matters: creator and role must be known before the rule steps, and the field rules
        // run first, using the states already in the bundle rather than any state chosen by
        // evaluateWfOnDf.
        setInfoOfCreator();
        ChangeBean changeBean = getChanges();
        List<HistoryState> dfHistories = evaluateDfOnWf( changeBean );
        List<HistoryState> wfHistories = evaluateWfOnDf( changeBean );
        sendNotifications(wfHistories,dfHistories);
    }

    private void sendNotifications(List<HistoryState> wfHistories, List<HistoryState> dfHistories ) {
        MailImpl.send( job, wfHistories, createdBy, false, job.getPriority(), dfbMap, udfbMap,dfHistories );
        NotificationSender.send( job, wfHistories,dfHistories );
    }

    private List<HistoryState> evaluateWfOnDf( ChangeBean changeBean ) {
        List<HistoryState> newHistories = new ArrayList<HistoryState>();
        for( DfChangeBean dfChangeBean : changeBean.getDfChanges() ) {
            DynamicFieldBean dfb = dfChangeBean.getDfb();
            // Only fields of type 2 whose value actually changed in the bundle can drive the
            // state.
            if( dfb.getType() != 2 || !dfChangeBean.isChangedValue() ) {
                continue;
            }
            // Maps the field's new value to a target state, then adjusts it for the pool's
            // workflow; null means this field causes no change.
            Integer newState = evaluateNewStateDependentOnPoolWf( dfb.getWfOnDfBean().getItem( dfChangeBean.getNewValue() ) );
            if( newState == null ) {
                continue;
            }
            // State 201 skips the assignee handling. For other states, moving from below 10 to 10
            // or above assigns the job to the creator, and moving back below 10 clears the
            // assignee with an empty User; each such change gets its own history state.
            if(newState.intValue() != 201){
                if(newState >= 10 && job.getStateId() < 10) {
                    if(role == 2 || role == 16) { // nemuze byt assigested na ASSISTANT ( a ani na ASSISTANT_REQUESTER )
                        continue;
                    } else {
                        job.setTakenBy( createdBy );
                        hss.create( createHistoryStateWithChangeAssigned( createdBy ) );
                    }
                } else if( newState < 10 && job.getStateId() >= 10 ) {
                    job.setTakenBy( new User() );
                    hss.create( createHistoryStateWithChangeAssigned( new User() ) );
                }
            }

            HistoryState hs = createHistoryStateWithState( newState );
            hss.create( hs );
            job.setStateId( newState );
            jobs.update( job );
            newHistories.add(hs);
            // Only the first qualifying field, in sort-then-id order, sets the state; later fields
            // are ignored.
            break;
        }
        return newHistories;
    }

    /**
     * Folds target states the pool's workflow does not use onto lower ones, recursing through 35,
     * 30 and 25. Example: 35 in a pool with no invoice loop, no short loop and not pool type
     * becomes 30, then 25, then 20. State 1 becomes 2 when isSmApproveReal is false, otherwise it
     * reaches the last branch and yields null, as 202, 4, 3 and 16 always do.
     */
    private Integer evaluateNewStateDependentOnPoolWf( Integer newState ){
        if(newState != null){
            Jobpool jobpool = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(job.getJobpoolId(), true);
            if( newState == 1 && !jobpool.isSmApproveReal() ) {
                return 2;
            }
            else if( newState == 25 && !jobpool.isPoolType()) {
                return jobpool.isShortLoop() || jobpool.isInvoiceLoop() ? null : Integer.valueOf( 20 );
            } else if(newState == 30 && !jobpool.isShortLoop()){
               return jobpool.isInvoiceLoop() ? null : evaluateNewStateDependentOnPoolWf( 25 );
            } else if(newState == 35 && !jobpool.isInvoiceLoop()){
                return evaluateNewStateDependentOnPoolWf( 30 );
            }
            else if(newState == 202
                    || newState == 4
                    || newState == 1
                    || newState == 3
                    || newState == 16){
                 //telo cyklu nebo telo invoice cyklu by se stav menit nemelo
                return null;
            }
        }
        return newState;

    }

    private List<HistoryState> evaluateDfOnWf( ChangeBean changeBean ) {
        Map<Integer, String> newDfValues = new HashMap<Integer, String>();
        // States come from the TreeSet in ascending order, so when several states set the same
        // field the highest state's value wins; the lookup is keyed by the field's old value, and
        // a value is kept only if the field allows that transition.
        for( Integer wfState : changeBean.getWfStates() ) {
            for( DfChangeBean dfChangeBean : changeBean.getDfChanges() ) {
                DynamicFieldBean dfb = dfChangeBean.getDfb();
                if( dfb.getType() == 2 ) {
                    String newValue = dfb.getDfOnWfBean().getItem( wfState, dfChangeBean.getOldValue() );
                    if( ( newValue != null ) && dfb.isTransition( dfChangeBean.getOldValue(), newValue ) ) {
                        newDfValues.put( dfb.getId(), newValue );
                    }
                }
            }
        }
        List<HistoryState> newHistoryStates = new ArrayList<HistoryState>();
        if( newDfValues.size() > 0 ) {
            // jobs.update returns the history states for the changed fields; each is tagged with
            // this bundle and stored.
            job.setEditedBy( createdBy );
            job.setDynamicFieldValues( newDfValues );
            newHistoryStates = jobs.update( job );
            for( HistoryState hs : newHistoryStates ) {
                hs.setBundleId( bundledId );
                hss.create( hs );
            }
        }
        return newHistoryStates;
    }

    private HistoryState createHistoryStateWithState( Integer newState ) {
        HistoryState hs = createHistoryStateTemplate();
        hs.setStateId( newState );
        return hs;
    }

    private HistoryState createHistoryStateTemplate() {
        HistoryState hs = new HistoryState();
        // Every history state created here joins the same bundle, is credited to the bundle's
        // creator and has its priority fixed at -1.
        hs.setBundleId( bundledId );
        hs.setCreatedBy( createdBy );
        hs.setJobId( job.getId() );
        hs.setPriority( -1 );
        return hs;
    }

    private HistoryState createHistoryStateWithChangeAssigned( User assignedTo ) {
        HistoryState hs = createHistoryStateTemplate();
        hs.setStateId( 16 );
        hs.setAssignedTo( assignedTo );
        return hs;
    }


    private ChangeBean getChanges() {
        // Every used field of the pool starts with its old value as both old and new; history
        // entries with a dynamic-field id above 0 then set the new value, and every entry, field
        // or not, adds its state id.
        ChangeBean changeBean = new ChangeBean();
        changeBean.addDfChanges( loadDynamicFieldBeans() );
        for( HistoryState historyState : lastHistories ) {
            int tempInt = historyState.getDynFieldId();
            if( tempInt > 0 ) {
                DfChangeBean temp = changeBean.getDfChangeBean( tempInt );
                Object oldDfObj = oldDynamicFieldValues.get( tempInt );
                if( oldDfObj != null ) {
                    temp.setOldAndNewValue( oldDfObj.toString() );
                }
                temp.setNewValue( historyState.getDynFieldValue() );
            }
            changeBean.addWfState( historyState.getStateId() );
        }
        return changeBean;
    }

    public void setJob( Job job ) {
        this.job = job;
    }

    public void setOldDynamicFieldValues( Map<Integer, String> oldDynamicFieldValues ) {
        // A null map is replaced by an empty one so execute's completeness check passes; the
        // values are copied into a new map.
        if( oldDynamicFieldValues == null ){
            oldDynamicFieldValues = new HashMap<Integer, String>();
        }
        this.oldDynamicFieldValues = new HashMap<Integer, String>( oldDynamicFieldValues );
    }

    public void setBundledId( String bundledId ) {
        HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
        // Loads the bundle's history states right away, which fixes the list that execute will
        // process.
        lastHistories = hss.getHistoryStateByBundledId( bundledId );
        this.bundledId = bundledId;
    }

    private List<DfChangeBean> loadDynamicFieldBeans() {
        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField( job.getJobpoolId() );
        // The comparator decides the order in which the used fields become change beans; udfbMap
        // indexes the same fields by dynamic-field id.
        TreeSet<UsedDynamicFieldBean> usedDynamicField = new TreeSet<UsedDynamicFieldBean>( new UsedDynamicFieldComparator() );
        udfbMap = new HashMap<Integer, UsedDynamicFieldBean>();
        for( UsedDynamicFieldBean udfb : usedDynamicFieldBeans ) {
            usedDynamicField.add( udfb );
            udfbMap.put( udfb.getIdDynamicField(), udfb );
        }
        List<DfChangeBean> dfChangeBeans = new ArrayList<DfChangeBean>( usedDynamicField.size() );
        dfbMap = new HashMap<Integer, DynamicFieldBean>();
        synchronized( usedDynamicField ) {
            for( UsedDynamicFieldBean udfb : usedDynamicField ) {
                // Each field is loaded with labels and options, converted to a bean and closed; a
                // stored old value replaces the field's default.
                HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField( udfb.getIdDynamicField() );
                hdf.loadLabels();
                hdf.loadOptions();
                DynamicFieldBean dfb = hdf.getAsBean();
                DfChangeBean dfChangeBean = new DfChangeBean( dfb );
                Object dfOldValue = oldDynamicFieldValues.get( dfb.getId() );
                if( dfOldValue != null ) {
                    dfChangeBean.setOldAndNewValue( String.valueOf( dfOldValue ) );
                }
                dfChangeBeans.add( dfChangeBean );
                dfbMap.put( dfb.getId(), dfb );
                hdf.close();
            }
        }

        return dfChangeBeans;
    }

    private void setInfoOfCreator() {
        // The creator is taken from the first history state of the bundle; execute has already
        // made sure the list is not empty.
        createdBy = lastHistories.get( 0 ).getCreatedBy();
        role = TaskpoolLowLevelDomain.getInstance().getAccessLists().getRoleForUser( createdBy.getId(), job.getJobpoolId() );
    }

}
