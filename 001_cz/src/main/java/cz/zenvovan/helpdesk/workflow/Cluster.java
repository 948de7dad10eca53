/*
 * A named set of states; GraphBuilder fills it from a Clusters element so that one transition
 * entry can name the whole group as its source or target.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Cluster {

    protected String name;
    protected Set states;

    public Cluster(String name) {
        this.name = name;
        states = new HashSet();
    }

    public String getName() {
        return name;
    }

    public void add(State s) {
        states.add(s);
    }

    public Collection getStates() {
        return states;
    }

}
