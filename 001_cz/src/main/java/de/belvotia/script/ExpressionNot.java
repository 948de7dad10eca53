/*
 * Logical negation: evaluates its single operand and returns a new boolean with the opposite
 * value. It returns null when the operand does not evaluate to a boolean, such as an integer 0.
 */
package de.belvotia.script;

public class ExpressionNot extends Expression {

    protected Expression operand1;

    public ExpressionNot(Expression operand1) {
        this.operand1 = operand1;
    }

    @Override
    public Value evaluate() {
        Value val1 = operand1.evaluate();
        if (val1 instanceof ExpressionBoolean) {
            boolean b = ((ExpressionBoolean) val1).getBool();
            return new ExpressionBoolean(!b);
        }
        return null;
    }

    @Override
    public void setCommand(Command command) {
        super.setCommand(command);
        operand1.setCommand(command);
    }
}
