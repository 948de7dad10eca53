/*
 * Conditional expression: the first operand is evaluated as the condition, and then only the
 * second or the third operand is evaluated and returned.
 */
package de.belvotia.script;

public class ExpressionIf extends Expression {

    protected Expression operand1, operand2, operand3;

    public ExpressionIf(Expression operand1, Expression operand2, Expression operand3) {
        this.operand1 = operand1;
        this.operand2 = operand2;
        this.operand3 = operand3;
    }

    @Override
    public Value evaluate() {
        Value val1 = operand1.evaluate();

        // A condition that is not a boolean value, such as an integer 1, evaluates neither branch
        // and gives null.
        if (val1 instanceof ExpressionBoolean) {
            if ((((ExpressionBoolean) val1).getBool())) {
                return operand2.evaluate();
            } else {
                return operand3.evaluate();
            }
        }
        return null;
    }

    public void setCommand(Command command) {
        super.setCommand(command);
        operand1.setCommand(command);
        operand2.setCommand(command);
        operand3.setCommand(command);
    }
}
