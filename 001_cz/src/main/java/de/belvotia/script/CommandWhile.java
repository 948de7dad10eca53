package de.belvotia.script;

/**
 * Command for "while".
 */
public class CommandWhile extends Command {
    /** Boolean expression. */
    protected Expression expression;
    /** Block to be executed in the cycle. */
    protected Block block;

    /**
     * Constructor.
     * @param expression Boolean expression.
     * @param block  Block to be executed in the cycle.
     */
    public CommandWhile(Expression expression, Block block) {
        this.expression = expression;
        this.block = block;
        expression.setCommand(this);
    }

    /** {@inheritDoc} */
    public void setBlock(Block block) {
        super.setBlock(block);
        this.block.setParent(block);
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // The condition is tested before each pass, so the body may never run.
        while (true) {
            Value value = expression.evaluate();
            if (!(value instanceof ExpressionBoolean)) {
                // A non-boolean condition ends the loop and returns true, which ends the enclosing
                // block too.
                System.err.println("Boolean expression expected");
                return true;
            }
            if (!((ExpressionBoolean)value).getBool()) return false;
            boolean exit = block.execute();
            // true from the body, such as after a return, is passed up.
            if (exit) return true;
        }
    }
}
