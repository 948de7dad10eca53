package de.belvotia.script;

/**
 * Command for initializing an object.
 */
public class CommandObject extends Command {
    /** Object name. */
    protected String objName;
    /**
     * Constructor.
     * @param objName Object name.
     */
    public CommandObject(String objName) {
        this.objName = objName;
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // The named object is initialized in the current function without running any class block.
        getBlock().getFunction().initObject(objName);
        return false;
    }
}
