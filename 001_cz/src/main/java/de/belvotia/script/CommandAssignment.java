package de.belvotia.script;

/**
 * Sets or extends a variable of the function that owns the command's block.
 */
public class CommandAssignment extends Command {

    protected String varName;

    protected Expression expression;

    protected boolean append;
    
    public CommandAssignment(String varName, Expression expression) {
        this(varName, expression, false);
    }

    public CommandAssignment(String varName, Expression expression,
            boolean append) {
        this.varName = varName;
        this.expression = expression;
        this.append = append;
        expression.setCommand(this);
    }

    /**
     * Requires a block, set by Block. A plain assignment stores a clone of the expression, not its
     * value. Append mode needs an existing ExpressionString variable and appends the evaluated
     * text to it.
     */
    public boolean execute() {
        if (!append)
            getBlock().getFunction().setVariable(varName, expression.cloneEx());
        else {
            ExpressionString s = (ExpressionString)(getBlock().getFunction().getVariable(varName));
            s.append(expression.evaluate().toString());
        }
        return false;
    }
}
