package de.belvotia.script;

/**
 * Expression that consists of a boolean value.
 */
public class ExpressionBoolean extends Expression implements Value {
    /** Boolean value. */
    protected boolean bool;

    /**
     * Constructor.
     * @param bool Boolean value.
     */
    public ExpressionBoolean(boolean bool) {
        this.bool = bool;
    }
    
    /**
     * Constructor.
     * @param bool Boolean value.
     * @param ln Line index.
     */
    public ExpressionBoolean(boolean bool, int ln) {
        super(ln);
        this.bool = bool;
    }
    
    /** {@inheritDoc} */
    public Value evaluate() {
        // The expression is its own value, so evaluating it returns the same instance.
        return this;
    }

    /**
     * Get the boolean value.
     * @return Boolean value.
     */
    public boolean getBool() {
        return bool;
    }
    
    /** {@inheritDoc} */
    public String toString() {
        // This text is used wherever the value becomes a string, for example as a bracket key in
        // CommandSet.
        return getBool() ? "true" : "false";
    }
}
