package de.belvotia.script;

/**
 * Command for returning a value.
 */
public class CommandReturn extends Command {
    /** Expression. */
    protected Expression expression;

    /**
     * Constructor.
     * @param expression Expression.
     */
    public CommandReturn(Expression expression) {
        this.expression = expression;
        expression.setCommand(this);
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // The result is stored first. Returning true then stops the enclosing blocks.
        getBlock().getFunction().setResult(expression.evaluate());
        return true;
    }
}
