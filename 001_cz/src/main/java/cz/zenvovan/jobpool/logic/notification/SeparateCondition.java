package cz.zenvovan.jobpool.logic.notification;

import cz.zenvovan.jobpool.logic.notification.expression.Expression;

/**
 * Parsed block condition: its expression and the pattern of its end tag.
 */
class SeparateCondition {
    Expression expression;
    /**
     * Used as one alternative of a regex and built from the block index, e.g. "<#endBlock-1>", so
     * an end tag must carry its start tag's index.
     */
    String regExpEndBlock;
    
    /**
     * get Expression condition
     * @return the expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * set Expression condition
     * @param expression the expression to set
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * get regExpEndBlock
     * @return the regExpEndBlock
     */
    public String getRegExpEndBlock() {
        return regExpEndBlock;
    }

    /**
     * set regExpEndBlock
     * @param regExpEndBlock the regExpEndBlock to set
     */
    public void setRegExpEndBlock(String regExpEndBlock) {
        this.regExpEndBlock = regExpEndBlock;
    }

}
