/*
 * One outgoing edge of a state: its target, an optional emission and action name, and the
 * conditions that decide whether it may be taken in a given context.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Transition {

    protected State target;
    protected Set conds;
    protected Glue emission;
    protected String action;

    public Transition(State target) {
        this.target = target;
        conds = new HashSet();
    }

    public Transition(State target, Glue emission) {
        this(target, emission, null);
    }

    public Transition(State target, Glue emission, String action) {
        this(target);
        this.emission = emission;
        this.action = action;
    }

    public State getTarget() {
        return target;
    }

    public Glue getEmission() {
        return emission;
    }

    public String getAction() {
        return action;
    }

    public void add(Condition cond) {
        conds.add(cond);
    }

    /**
     * A transition with no conditions is allowed. Conditions are visited in set order: the first
     * one at or below the context level allows the move at once, and one above that level must be
     * fulfilled or the move is refused.
     */
    public boolean isAllowed(State source, WFContext context) {
        Iterator iter = conds.iterator();
        while (iter.hasNext()) {
            Condition cond = (Condition) iter.next();
            int levelInt = Integer.parseInt(context.getLevel());
            if (cond.getLevel() <= levelInt)
                return true;
            //%%% pokud je level zadany
            if (!cond.isFullfilled(source, getTarget(),context))
                return false;
        }
        return true;
    }

    public String toString() {
        return getTarget().getName() + (getEmission()!=null ? " / " + getEmission().getClass() : "");
    }

}
