package de.belvotia.script;

/**
 * Expression that can be evaluated to a value.
 */
public abstract class Expression {
    /** Command. */
    protected Command command;
    /** Line index. */
    protected int lineNumber = -1;
    
    /**
     * Constructor for undefined line index.
     */
    public Expression() {
    }
    
    /**
     * Constructor.
     * @param ln Line index.
     */
    public Expression(int ln) {
        // -1 means no line is known. In that case error prints the message without a line prefix.
        lineNumber = ln;
    }

    /**
     * Print error message with line index.
     * @param msg Message.
     */
    public void error(String msg) {
        if(lineNumber != -1)
            System.err.print("Error on line " + lineNumber + ": ");
        System.err.println(msg);
    }

    /**
     * Get assigned command.
     * @return Assigned command.
     */
    public Command getCommand () {
        return command;
    }

    /**
     * Set command for this expression.
     * @param command Command.
     */
    public void setCommand(Command command) {
        // Expressions with operands override this to pass the command on to them.
        this.command = command;
    }

    /**
     * Expression evaluation.
     * @return Value resulting from the expression evaluation.
     */
    public abstract Value evaluate();

    /**
     * Get line index.
     * @return Line index.
     */
    public int getLineNumber() {
        return lineNumber;
    }
    
    /**
     * Deep clone if mutable.
     * @return Expression clone.
     */
    public Expression cloneEx() {
        // Returning this is correct only for expressions that cannot change. A mutable subclass
        // must override this method to return a deep copy.
        return this;
    }
}
