/*
 * Reads a workflow definition from a DOM tree and turns it into a Graph. A subclass is chosen by
 * class name and given its root element through init. getGraph then reads States, optional Actions
 * and Clusters, and Transitions in that order, because clusters and transitions resolve names
 * against the states already read. Conditions are built recursively, and keyed ones are remembered
 * so that later Reference entries reuse the same object.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class GraphBuilder {

    public static final String BOTHERING = "cz.zenvovan.helpdesk.workflow.abc.GraphBuilder";

    protected Element root;

    /**
     * Initialises only when the class could be created, so a null result means loading or
     * instantiation failed.
     */
    public static GraphBuilder newInstance(String cls, Node node) {
        GraphBuilder gb = newInstance(cls);
        if (gb != null)
            gb.init(node);
        return gb;
    }

    /**
     * Loads the class reflectively and calls its no-argument constructor. Reflection failures are
     * printed and return null, while a class that is not a GraphBuilder throws ClassCastException.
     */
    public static GraphBuilder newInstance(String cls) {
        try {
            return (GraphBuilder) Class.forName(cls).newInstance();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public GraphBuilder() {
    }

    /**
     * A Document is reduced to its document element; any other node type leaves root unset.
     */
    protected void init(Node node) {
        if (node instanceof Element)
            init((Element) node);
        if (node instanceof Document)
            init((Document) node);
    }

    protected void init(Element e) {
        root = e;
    }

    protected void init(Document doc) {
        init(doc.getDocumentElement());
    }

    public Graph getGraph() {
        // simplify builder to one-time use?
        Graph graph = new Graph();
        Map states = new HashMap();
        Map condRefs = new HashMap();
        // Only the first States element is used. Its State descendants are registered both in the
        // graph and in a local name map that later steps resolve against.
        NodeList nl = ((Element) root.getElementsByTagName("States").item(0)).getElementsByTagName("State");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            State state = new State(e.getAttribute("Name"));
            String color = e.getAttribute("Color");
            String icon = e.getAttribute("Icon");
            if (color != null && icon != null) {
                state.setColor(color);
                state.setIcon(icon);
            }
            graph.add(state);
            states.put(state.getName(), state);
        }
        Element actionsTag=(Element) root.getElementsByTagName("Actions").item(0);
        if(actionsTag!=null) {
            nl = actionsTag.getElementsByTagName("Action");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Action action = new Action(e.getAttribute("Name"), e.getAttribute("Color"), e.getAttribute("Icon"));
                graph.add(action);
            }
        }
        Map clusters = new HashMap();
        Element clustersTag=(Element) root.getElementsByTagName("Clusters").item(0);
        if(clustersTag!=null) {
            nl = clustersTag.getElementsByTagName("Cluster");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Cluster cluster = new Cluster(e.getAttribute("Name"));
                NodeList nl2 = e.getElementsByTagName("State");
                for (int j = 0; j < nl2.getLength(); j++) {
                    Element e2 = (Element) nl2.item(j);
                    String name = e2.getAttribute("Name");
                    // A name not declared under States resolves to null, and that null is still
                    // added to the cluster.
                    State state = (State) states.get(name);
                    cluster.add(state);
                }
                clusters.put(cluster.getName(), cluster);
            }
        }
        // As with States, a missing Transitions element throws NullPointerException.
        nl = ((Element) root.getElementsByTagName("Transitions").item(0)).getElementsByTagName("Transition");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            State source = (State) states.get(e.getAttribute("Source"));
            State target = (State) states.get(e.getAttribute("Target"));
            Collection sources, targets;
            // Source and Target are first matched as state names and otherwise as cluster names; a
            // name matching neither fails with NullPointerException.
            if (source != null) {
                sources = new HashSet();
                sources.add(source);
            }
            else {
                sources = ((Cluster) clusters.get(e.getAttribute("Source"))).getStates();
            }
            if (target != null) {
                targets = new HashSet();
                targets.add(target);
            }
            else {
                targets = ((Cluster) clusters.get(e.getAttribute("Target"))).getStates();
            }
            String action = e.getAttribute("Action");
            String emissionClass = e.getAttribute("Emission");
            Glue emission = null;
            // The emission class is instantiated once per Transition element and shared by every
            // transition it creates. If creation fails, the trace is printed and the transitions
            // get no emission.
            if (emissionClass != null && emissionClass.length() != 0) {
                try {
                    emission = (Glue) Class.forName(emissionClass).newInstance();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // %%% more conditions
            Collection transitions;
            Iterator iter;
            // Only the first Condition descendant is built, and that single object is attached to
            // every transition from this element.
            Element e2 = (Element) e.getElementsByTagName("Condition").item(0);
            Condition cond = e2 != null ? buildCondition(e2, condRefs) : null;
            // One Transition is made per target, and each source receives all of them. Sources A
            // and B with targets X, Y and Z give three objects, each added to both A and B.
            transitions = new HashSet();
            iter = targets.iterator();
            while (iter.hasNext()) {
                State target1 = (State) iter.next();
                Transition t = new Transition(target1, emission, action);
                if (cond != null)
                    t.add(cond);
                transitions.add(t);
            }
            iter = sources.iterator();
            while (iter.hasNext()) {
                State source1 = (State) iter.next();
                Iterator iter2 = transitions.iterator();
                while (iter2.hasNext()) {
                    source1.add((Transition) iter2.next());
                }
            }
        }
        return graph;
    }

    /**
     * A Reference entry returns the condition registered earlier under its Key, so a reference
     * that comes before its definition in document order yields null.
     */
    protected Condition buildCondition(Element e, Map condRefs) {
        String type = e.getAttribute("Type");
        if (type.equals("Reference")) {
            String key = e.getAttribute("Key");
            return (Condition) condRefs.get(key);
        }
        // Without a Level attribute, the level is Integer.MAX_VALUE, which is above every context
        // level except MAX_VALUE itself, so the condition is checked. A non-numeric Level throws
        // NumberFormatException.
        int level = Integer.MAX_VALUE;
        String sLevel = e.getAttribute("Level");
        if (sLevel != null && sLevel.length() != 0) {
            level = Integer.parseInt(sLevel);
        }
        Condition cond;
        if (type.equals("Compound")) {
            cond = buildCompoundCondition(e, level, condRefs);
        }
        else {
            cond = buildAtomicCondition(e, level);
        }
        // Each built condition is stored under its Key, replacing any earlier entry with that key;
        // condRefs is local to one getGraph call.
        String key = e.getAttribute("Key");
        if (key != null) {
            condRefs.put(key, cond);
        }
        return cond;
    }

    protected Condition buildCompoundCondition(Element e, int level, Map condRefs) {
        // An Operator other than And or Or leaves cond null and throws at setLevel.
        CompoundCondition cond = CompoundCondition.newInstance(e.getAttribute("Operator"));
        cond.setLevel(level);
        // Only direct element children become members. Each is built through buildCondition, so a
        // member may itself be compound or a reference.
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element e2 = (Element) node;
                int level2 = Integer.MAX_VALUE;
                String sLevel = e2.getAttribute("Level");
                String type = e2.getAttribute("Type");
                if (sLevel != null && sLevel.length() != 0) {
                    level2 = Integer.parseInt(sLevel);
                }
                Condition tempCond = buildCondition(e2, condRefs);
                cond.add(tempCond);
            }
        }
        return cond;
    }

    /**
     * Builds a leaf condition from its element, using the level the caller has already parsed.
     */
    protected abstract Condition buildAtomicCondition(Element e, int level);

}
