package de.belvotia.script;

/**
 * Command for creating a new object.
 */
public class CommandNew extends Command {
    /** Class name. */
    protected String className;
    /** Object name. */
    protected String objName;
    /**
     * Constructor.
     * @param className Class name.
     * @param objName Object name.
     */
    public CommandNew(String className, String objName) {
        this.className = className;
        this.objName = objName;
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // The class block runs again on every new, before the object is initialized under objName.
        ScriptClass cl = getBlock().getFunction().getProgram().getClass(className);
        cl.getBlock().execute();
        getBlock().getFunction().initObject(objName);
        return false;
    }
}
