/*
 * Base for conditions that combine child conditions under an operator. The factory picks the And
 * or Or subclass by operator name, and children are kept in an unordered set.
 */
package cz.zenvovan.helpdesk.workflow;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class CompoundCondition implements Condition {

    // AND C1  Conditions OR C1
    // OR  C1              C2
    // AND C3              C3
    // OR  C4              And
    protected Set conds = new HashSet();

    protected int level;

    public void add(Condition cond) {
        conds.add(cond);
    }

    protected Collection getAll() {
        return conds;
    }

    /**
     * Only the exact strings "And" and "Or" are recognised; any other operator yields null.
     */
    public static CompoundCondition newInstance(String op) {
        if (op.equals("And"))
            return new CompoundConditionAnd();
        if (op.equals("Or"))
            return new CompoundConditionOr();
        return null;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

}
