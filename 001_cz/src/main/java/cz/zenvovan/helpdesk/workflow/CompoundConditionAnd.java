/*
 * Conjunction of child conditions, filtered by the context level.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Iterator;

public class CompoundConditionAnd extends CompoundCondition {

    public CompoundConditionAnd() {
    }

    public boolean isFullfilled(State source, State target, WFContext context) {
        Iterator iter = getAll().iterator();
        while (iter.hasNext()) {
            Condition cond = (Condition) iter.next();
            // Only children whose level is above the parsed context level are checked; the others
            // count as met. With context "5", a level-3 child is skipped. A non-numeric level
            // throws NumberFormatException.
            int levelInt = Integer.parseInt(context.getLevel());
            // %%% kolabuje!
            if (cond.getLevel() > levelInt && !cond.isFullfilled(source, target, context))
                return false;
        }
        return true;
    }

}
