package de.belvotia.script;

/**
 * Command for setting the value of an object.
 */
public class CommandSet extends Command {
    /** Object name. */
    protected String objName;
    /** Property name. */
    protected String property;
    /** Property expression. */
    protected Expression exp;
    /** Expression. */
    protected Expression expression;

    /**
     * Constructor.
     * @param objName Object name.
     * @param property Property name.
     * @param expression Expression.
     */
    public CommandSet(String objName, String property, Expression expression) {
        this.objName = objName;
        this.property = property;
        this.expression = expression;
        expression.setCommand(this);
    }

    /**
     * Constructor.
     * @param objName Object name.
     * @param exp Property expression.
     * @param expression Expression.
     */
    public CommandSet(String objName, Expression exp, Expression expression) {
        this.objName = objName;
        this.exp = exp;
        this.expression = expression;
        expression.setCommand(this);
        exp.setCommand(this);
    }

    /** {@inheritDoc} */
    public boolean execute() {
        // "global" names the program's global object and "this" the class object of the current
        // function. Any other name is looked up among the function's objects.
        ObjectImpl object = objName.equals("global")? getBlock().getFunction().getProgram().getGlobal() : objName.equals("this")? (ObjectImpl)getBlock().getFunction().getClassObject() : getBlock().getFunction().getObject(objName);
        if (object == null) {
            System.err.println("Undeclared object " + objName);
        } else {
            // In bracket form the key is evaluated on every run, before the value, and its text
            // replaces property. For example, a key that evaluates to true sets the property
            // "true".
            if(exp != null)
                property = exp.evaluate().toString();
            object.setProperty(property, expression.evaluate());
        }
        return false;
    }
}
