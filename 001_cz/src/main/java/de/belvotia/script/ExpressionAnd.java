package de.belvotia.script;

/**
 * Expression that evaluates two boolean values joined by a logical AND.
 */
public class ExpressionAnd extends Expression {
    /** First operand. */
    protected Expression operand1;
    /** Second operand. */
    protected Expression operand2;
    /**
     * Constructor.
     * @param operand1 First operand.
     * @param operand2 Second operand.
     */
    public ExpressionAnd(Expression operand1, Expression operand2) {
        this.operand1 = operand1;
        this.operand2 = operand2;
    }

    /** {@inheritDoc} */
    public Value evaluate() {
        Value value1 = operand1.evaluate();
        // A non-boolean operand yields null instead of a value, and no error is printed.
        if (!(value1 instanceof ExpressionBoolean)) return null;
        boolean b = ((ExpressionBoolean)value1).getBool();
        // Short-circuit: operand2 is never evaluated when operand1 is false.
        if (!b) return new ExpressionBoolean(false);
        Value value2 = operand2.evaluate();
        if (!(value2 instanceof ExpressionBoolean)) return null;
        return new ExpressionBoolean(b && ((ExpressionBoolean)value2).getBool());
    }

    /** {@inheritDoc} */
    public void setCommand(Command command) {
        super.setCommand(command);
        // The command is passed on so that both operands report to the same command.
        operand1.setCommand(command);
        operand2.setCommand(command);
    }
}
