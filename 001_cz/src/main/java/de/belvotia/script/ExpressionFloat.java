/*
 * Double literal that is also its own value: evaluate returns this same instance. cloneEx copies
 * the number through the constructor that takes no line number.
 */
package de.belvotia.script;

public class ExpressionFloat extends Expression implements Value {

    protected double number;

    public ExpressionFloat(double number) {
        this.number = number;
    }

    public ExpressionFloat(double number, int ln) {
        super(ln);
        this.number = number;
    }

    @Override
    public Value evaluate() {
        return this;
    }

    public double getNumber() {
        return number;
    }

    public String toString() {
        return String.valueOf(getNumber());
    }

    @Override
    public Expression cloneEx() {
        return new ExpressionFloat(number);
    }
}
