/*
 * Short-circuit logical or: the second operand is evaluated only when the first is false. A
 * non-boolean on either evaluated side gives null.
 */
package de.belvotia.script;

public class ExpressionOr extends Expression {

    protected Expression operand1, operand2;

    public ExpressionOr(Expression operand1, Expression operand2) {
        this.operand1 = operand1;
        this.operand2 = operand2;
    }

    @Override
    public Value evaluate() {
        Value val1 = operand1.evaluate();
        if (val1 instanceof ExpressionBoolean) {
            boolean b = ((ExpressionBoolean) val1).getBool();
            // A true first operand returns at once, so the second operand is never evaluated even
            // if it would give null or fail.
            if (b) return new ExpressionBoolean(true);

            Value val2 = operand2.evaluate();
            if (val2 instanceof ExpressionBoolean) {
                boolean b2 = ((ExpressionBoolean) val2).getBool();
                return new ExpressionBoolean(b || b2);
            }
        }
        return null;
    }

    public void setCommand(Command command) {
        super.setCommand(command);
        operand1.setCommand(command);
        operand2.setCommand(command);
    }
}
