package de.belvotia.script;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds an ordered list of commands and runs them in order. Nested blocks are linked through
 * parent, and each block records its function and its class.
 */
public class Block
{
    protected List commands = new ArrayList();

    protected Function function;

    protected ScriptClass cl;

    protected Block parent;

    public void addCommand(Command command)
    {
        commands.add(command);
        // Links the command back to this block so it can reach the function's variables.
        command.setBlock(this);

    }

    public List getCommands()
    {
        return commands;
    }

    public void setFunction(Function function)
    {
        this.function = function;
    }

    public void setClass(ScriptClass cl)
    {
        this.cl = cl;
    }

    public Function getFunction()
    {
        // Walks up to the outermost block and returns that block's function; a function set on a
        // nested block is never returned.
        return getParent() == null ? function : getParent().getFunction();
    }

    public void setParent(Block block)
    {
        parent = block;
    }

    public Block getParent()
    {
        return parent;
    }

    /**
     * Returns true as soon as a command asks to exit, skipping the rest and passing the signal to
     * the caller. An empty block, or one where all commands finish, returns false.
     */
    public boolean execute()
    {
        boolean exit;

        Iterator iter = getCommands().iterator();
        while (iter.hasNext())
        {
            Command command = (Command) iter.next();
            // A command that was not added through addCommand gets this block before it runs.
            if (command.getBlock() == null)
                command.setBlock(this);
            exit = command.execute();
            if (exit)
                return true;
        }
        return false;
    }

}
