/*
 * Holds an ordered list of template actions together with the history state and flags they are
 * checked against, and keeps every action in step with the latest values. setParameter pushes new
 * values to all existing actions, and addAction gives each new action the current ones, so actions
 * see the same values whichever comes first.
 */
package cz.zenvovan.jobpool.logic.mailing;

import cz.zenvovan.jobpool.beans.HistoryState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagBody {

    private List<Action> actions = new ArrayList<Action>();
    private HistoryState hs;
    private boolean urgent;
    private boolean rightPriority;
    private Map<Integer, Boolean> mapStatesId;
    
    public void setParameter(HistoryState hs, Map<Integer, Boolean> mapStatesId, 
            boolean urgent, boolean rightPriority) {
        
        this.hs = hs;
        this.urgent = urgent;
        this.rightPriority = rightPriority;
        this.mapStatesId = mapStatesId;
        for (Action action : actions) {
            action.setParameter(hs, mapStatesId, urgent, rightPriority);
        }
    }
    
    public String getSubject(){

        // Concatenates the non-null action names in list order, with no separator between them.
        String subject ="";
        Iterator iterator = actions.iterator();
        Action action;

        while(iterator.hasNext()){

            action = (Action) iterator.next();
            if (action.getName() != null) { 
                subject = subject.concat(action.getName());
            }
        }

      return subject;
    }
    
	/**
	 * @return Returns the actions.
	 */
	public List<Action> getActions() {
		// Returns the live list, so changes a caller makes affect this body.
		return actions;
	}
	
	public void addAction(Action action) {
		action.setParameter(hs, mapStatesId, urgent, rightPriority);
		actions.add(action);
	}


}
