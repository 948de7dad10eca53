package de.belvotia.script;

/**
 * Command for "for".
 */
public class CommandFor extends Command {
    /** Boolean expression. */
    protected Expression expression;
    /** Block to be initially executed. */
    protected Block firstBlock;
    /** Last block to be executed. */
    protected Block lastBlock;
    /** Block to be executed in the cycle. */
    protected Block block;

    /**
     * Constructor.
     * @param firstBlock Block to be initially executed.
     * @param expression Boolean expression.
     * @param lastBlock Last block to be executed.
     * @param block Block to be executed.
     */
    public CommandFor(Block firstBlock, Expression expression, Block lastBlock, Block block) {
        this.firstBlock = firstBlock;
        this.expression = expression;
        this.lastBlock = lastBlock;
        this.block = block;
        expression.setCommand(this);
    }

    /** {@inheritDoc} */
    public void setBlock(Block block) {
        // All three child blocks get the block that holds this command as their parent.
        super.setBlock(block);
        this.block.setParent(block);
        firstBlock.setParent(block);
        lastBlock.setParent(block);
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // The init block runs once. The condition is tested before every pass, and the step block
        // runs only after a pass that did not exit.
        firstBlock.execute();
        while (true) {
            Value value = expression.evaluate();
            if (!(value instanceof ExpressionBoolean)) {
                // A non-boolean condition stops the loop and returns true, which ends the
                // enclosing block as well.
                System.err.println("Boolean expression expected");
                return true;
            }
            if (!((ExpressionBoolean)value).getBool()) return false;
            boolean exit = block.execute();
            // true from the body, such as after a return, is passed up.
            if (exit) return true;
            else {
                lastBlock.execute();
            }
        }
    }
}
