/*
 * Disjunction of child conditions that counts only those above the context level.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Iterator;

public class CompoundConditionOr extends CompoundCondition {

    public CompoundConditionOr() {
    }

    public boolean isFullfilled(State source, State target, WFContext context) {
        Iterator iter = getAll().iterator();
        int countAllowdCondition = 0;
        while (iter.hasNext()) {
            Condition cond = (Condition) iter.next();
            int levelInt = Integer.parseInt(context.getLevel());
            if (cond.getLevel() > levelInt) {
                countAllowdCondition++;
                if (cond.isFullfilled(source, target, context))
                    return true;
            }
        }
        // If no child is above the level, the result is true; otherwise it is false, since any
        // fulfilled child has already returned. For example, context "5" with children at levels 3
        // and 7, where 7 fails, gives false.
        return (countAllowdCondition == 0 ? true : false);
    }

}
