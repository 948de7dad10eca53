package de.belvotia.script;

/**
 * Command for deleting an object.
 */
public class CommandDelete extends Command {
    /** Object name. */
    protected String objName;
    /**
     * Constructor.
     * @param objName Object name.
     */
    public CommandDelete(String objName) {
        this.objName = objName;
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // Returns false so execution goes on with the next command.
        getBlock().getFunction().deleteObject(objName);
        return false;
    }
}
