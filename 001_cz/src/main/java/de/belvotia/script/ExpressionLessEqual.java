/*
 * Evaluates both operands and returns whether the first is less than or equal to the second.
 * String pairs are tested first through CEStringComparator, then integer pairs, then float pairs.
 * Every other combination, including a string against an integer, gives null, so unlike the strict
 * less-than expression no string is parsed as a number here.
 */
package de.belvotia.script;

import org.ixnorix.CEStringComparator;

public class ExpressionLessEqual extends Expression {

    protected Expression operand1, operand2;

    public ExpressionLessEqual(Expression operand1, Expression operand2) {
        this.operand1 = operand1;
        this.operand2 = operand2;
    }

    public Value evaluate() {
        Value val1 = operand1.evaluate();
        Value val2 = operand2.evaluate();
        if ((val1 instanceof ExpressionString) &&
                (val2 instanceof ExpressionString)) {
            // A comparator result of zero or below counts as true, so strings the comparator sees
            // as equal satisfy the test.
            return new ExpressionBoolean(
                    new CEStringComparator().compare(((ExpressionString) val1).toString(),
                            ((ExpressionString) val2).toString()) <= 0);
        } else if ((val1 instanceof ExpressionInteger) &&
                (val2 instanceof ExpressionInteger)) {
            return new ExpressionBoolean(
                    ((ExpressionInteger) val1).getNumber() <=
                            ((ExpressionInteger) val2).getNumber());
        } else if ((val1 instanceof ExpressionFloat) &&
                (val2 instanceof ExpressionFloat)) {
            // If either float is NaN, the result is false.
            return new ExpressionBoolean(
                    ((ExpressionFloat) val1).getNumber() <=
                            ((ExpressionFloat) val2).getNumber());
        } else if ((val1 instanceof ExpressionString) &&
                (val2 instanceof ExpressionString)) {
            return new ExpressionBoolean(
                    new CEStringComparator().compare(((ExpressionString) val1).toString(),
                            ((ExpressionString) val2).toString()) <= 0);
        }
        return null;
    }

    public void setCommand(Command command) {
        super.setCommand(command);
        operand1.setCommand(command);
        operand2.setCommand(command);
    }
}
