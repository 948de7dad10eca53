package de.belvotia.script.dscript;

import de.belvotia.dscript.Predicate;
import de.belvotia.script.ExpressionNull;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates a set of all variable assignments for which the predicate is true.
 */
public class FunctionProof extends Function {

    /**
     * Returns the new instance of the function.
     *
     * @param name The name of the function.
     */
    public FunctionProof(String name) {
        super(name);
        this.addParamName("grammar");
        this.addParamName("pred");
    }

    /**
     * Execute the function.
     */
    public void execute() {
        ((ExpressionGrammar) this.getVariable("grammar")).getGrammar();
        Predicate p = ((ExpressionPredicate) this.getVariable("pred")).getPredicate();
        // A null collection becomes ExpressionNull; otherwise each element is one variable
        // assignment.
        Collection coll = p.proof();
        this.setResult(coll != null ? this.buildResult(coll) : new ExpressionNull());
    }

    protected ObjectImpl buildResult(Collection coll) {
        // Each assignment goes under its position as key, e.g. two assignments give properties "0"
        // and "1".
        ObjectImpl set = new ObjectImpl("set");
        Iterator iter = coll.iterator();
        int i = 0;
        while (iter.hasNext()) {
            // Every element must be a Map, otherwise the cast fails.
            Map map = (Map) iter.next();
            ObjectImpl obj = new ObjectImpl("map", map);
            set.setProperty(String.valueOf(i++), obj);
        }
        return set;
    }
}
