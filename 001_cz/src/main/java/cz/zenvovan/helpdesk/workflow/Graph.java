/*
 * Holds the workflow's states and actions by name and answers which transitions and target states
 * leave a given state in a context. States are registered with add, which also links each state
 * back to this graph. Transitions live on the states themselves, so lookups here delegate to
 * State. A fixed table turns numeric state ids into state names.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class Graph {

    static Logger log = Logger.getLogger(cz.zenvovan.helpdesk.workflow.Transition.class);

    protected Map states;
    protected Map actions;

    public Graph() {
        states = new HashMap();
        actions = new HashMap();
    }

    /**
     * States are keyed by name, so adding a second state with the same name replaces the first in
     * the map.
     */
    public void add(State state) {
        states.put(state.getName(), state);
        state.setGraph(this);
    }

    public void add(Action action) {
        actions.put(action.getName(), action);
    }

    public State getState(String name) {
        return (State) states.get(name);
    }

    public Action getAction(String name) {
        return (Action) actions.get(name);
    }

    /**
     * Ids not in the table, or names absent from this graph, give null; for example, id 16 looks
     * up the state named Assigned.
     */
    public State getSourceState(int stateId) {
        State source=null;
        switch(stateId) {
            case 0:
                source=this.getState("Created");
                break;
            case 1:
                source=this.getState("JustCreated");
                break;
            case 2:
                source=this.getState("New");
                break;
            case 3:
                source=this.getState("WaitForAssign");
                break;
            case 4:
                source=this.getState("Createdfor");
                break;
            case 10:
                source=this.getState("Taken");
                break;
            case 13:
                source=this.getState("Returned");
                break;
            case 16:
                source=this.getState("Assigned");
                break;
            case 20:
                source=this.getState("Finished");
                break;
            case 23:
                source=this.getState("Approvedreturned");
                break;
            case 25:
                source=this.getState("Approved");
                break;
            case 30:
                source=this.getState("Confirmed");
                break;
            case 35:
                source=this.getState("Invoiced");
                break;
            case 40:
                source=this.getState("Disabled");
                break;
            case 50:
                source=this.getState("Archived");
                break;
            case 201:
                source=this.getState("WaitForInfo");
                break;
            case 202:
                source=this.getState("NewConditions");
                break;
        }
        return source;
    }

    public Collection getTransitions(String name, WFContext context) {
        // An unknown name yields a null state and a NullPointerException in the overload below.
        return getTransitions((State) states.get(name), context);
    }

    public Collection getTransitions(State state, WFContext context) {
        return state.getTransitions(context);
    }

    public Collection getTargets(String name,WFContext context) {
        return getTargets((State) states.get(name),context);
    }

    /**
     * Gathers the target of every transition the state returns for the context; the set keeps one
     * entry when several transitions share a target.
     */
    public Collection getTargets(State state,WFContext context) {
        log.debug(context.toString());
        Collection coll = new HashSet();
        Iterator iter = state.getTransitions(context).iterator();
        while (iter.hasNext()) {
            coll.add(((Transition) iter.next()).getTarget());
        }
        return coll;
    }

    /**
     * One line per state, in hash-map order.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator iter = states.values().iterator();
        while (iter.hasNext()) {
            sb.append(iter.next().toString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the live map itself, so changes made through it alter this graph.
     */
    public Map<String, State> /* string => state */ getStates() {
        return states;
    }

}
