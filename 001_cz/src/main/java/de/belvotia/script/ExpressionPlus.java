/*
 * Evaluates the addition of two expression nodes: when either result is a string, the two are
 * joined as text; otherwise the numbers are summed if both share a float, integer or long type.
 * Setting a command passes it down to both operands.
 */
package de.belvotia.script;

public class ExpressionPlus extends Expression {

    protected Expression operand1, operand2;

    public ExpressionPlus(Expression operand1, Expression operand2) {
        this.operand1 = operand1;
        this.operand2 = operand2;
    }

    public Value evaluate() {
        Value val1 = operand1.evaluate();
        Value val2 = operand2.evaluate();
        // A string on either side takes precedence, so a string and an integer are joined using
        // their string conversions and wrapped in quote characters.
        if ((val1 instanceof ExpressionString) || (val2 instanceof ExpressionString)) {
            return new ExpressionString("\"" + val1 + val2 + "\"");
        } else if ((val1 instanceof ExpressionFloat) &&
                (val2 instanceof ExpressionFloat)) {
            // Numbers are never promoted, so an integer plus a long matches none of these
            // branches.
            return new ExpressionFloat(((ExpressionFloat) val1).getNumber() +
                    ((ExpressionFloat) val2).getNumber());
        } else if ((val1 instanceof ExpressionInteger) &&
                (val2 instanceof ExpressionInteger)) {
            return new ExpressionInteger(((ExpressionInteger) val1).getNumber() +
                    ((ExpressionInteger) val2).getNumber());
        } else if ((val1 instanceof ExpressionLong) &&
                (val2 instanceof ExpressionLong)) {
            return new ExpressionLong(((ExpressionLong) val1).getNumber() +
                    ((ExpressionLong) val2).getNumber());
        }
        // Reached when the two values have different numeric types or an unlisted type.
        return null;
    }

    /**
     * Pushes the command down the whole tree, so both operand subtrees share this node's command.
     */
    public void setCommand(Command command) {
        super.setCommand(command);
        operand1.setCommand(command);
        operand2.setCommand(command);
    }
}
