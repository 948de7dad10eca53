/*
 * Each state hands back from getTransitions only those outgoing transitions whose isAllowed
 * accepts this state and the given context, in the order they were added.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * State of the workflow graph with the transitions leading from it.
 */
public class State {

    protected String name;
    protected String color;
    protected String icon;
    protected Graph graph;
    /**
     * The list is empty after construction and grows only through add, while color, icon and graph
     * stay null until their setters run.
     */
    protected List transitions;

    public State(String name) {
        this.name = name;
        transitions = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public void add(Transition t) {
        transitions.add(t);
    }

    /**
     * @return transitions from this state that are allowed in the context
     */
    public Collection getTransitions(WFContext context) {
        // getTransitions builds a new list on each call, so callers may change it without touching
        // the stored transitions.
        Collection coll = new ArrayList();
        Iterator iter = transitions.iterator();
        while (iter.hasNext()) {
            Transition t = (Transition) iter.next();
            if (t.isAllowed(this, context))
                coll.add(t);
        }
        return coll;
    }

    public String toString() {
        // Prints the name and the transition list as ArrayList formats it, for example "Open ->
        // [t1, t2]".
        return name + " -> " + transitions;
    }

}
