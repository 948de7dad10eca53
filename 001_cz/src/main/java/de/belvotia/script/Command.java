package de.belvotia.script;

/**
 * Base type of all script commands. The owning block is set by Block, and execute returns true to
 * stop the enclosing block.
 */
public abstract class Command {

    protected Block block;

    public void setBlock(Block block)
    {
        this.block = block;
    }
    
    public Block getBlock()
    {
        return block;
    }

    public abstract boolean execute();
}
