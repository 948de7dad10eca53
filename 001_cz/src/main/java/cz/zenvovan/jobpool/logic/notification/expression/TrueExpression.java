package cz.zenvovan.jobpool.logic.notification.expression;

/**
 * Expression of a block without a known condition class: the block is always kept.
 */
public class TrueExpression extends Expression {

    /**
     * The result never depends on the task or the event being handled.
     */
    public boolean evaluate() {
        return true;
    }
}
