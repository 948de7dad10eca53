package de.belvotia.script;

/**
 * Command of type "if".
 */
public class CommandIf extends Command {
    /** Boolean expression. */
    protected Expression expression;
    /** Block to be executed if the expression returns true. */
    protected Block block;
    /** Else block. */
    protected Block elseBlock;

    /**
     * Constructor.
     * @param expression Boolean expression.
     * @param block Block to be executed if the expression returns true.
     */
    public CommandIf(Expression expression, Block block) {
        this.expression = expression;
        this.block = block;
        expression.setCommand(this);
    }

    /** {@inheritDoc} */
    public void setBlock(Block block) {
        // The else block gets its parent only if setElseBlock was called before this method.
        super.setBlock(block);
        this.block.setParent(block);
        if (elseBlock != null) {
            elseBlock.setParent(block);
        }
    }

    /**
     * Set the block for else clause.
     * @param block "Else" block.
     */
    public void setElseBlock(Block block) {
        this.elseBlock = block;
    }

    /** {@inheritDoc} */
    public boolean execute() {
        Value value = expression.evaluate();
        if (!(value instanceof ExpressionBoolean)) {
            // A non-boolean condition is reported with its line number and returns true, ending
            // the enclosing block.
            System.err.println("Boolean expression expected: " + expression.getLineNumber());
            return true;
        }
        if (((ExpressionBoolean)value).getBool()) {
            boolean exit = block.execute();
            // true from either branch, such as after a return, is passed up so enclosing blocks
            // stop too.
            if (exit) return true;
        } else {
            if (elseBlock != null) {
                boolean exit = elseBlock.execute();
                if (exit) return true;
            }
        }
        return false;
    }
}
