/*
 * Integer literal that serves as its own value: evaluate returns this instance and getNumber
 * exposes the int. cloneEx copies the number through the constructor without a line number.
 */
package de.belvotia.script;

public class ExpressionInteger extends Expression implements Value {

    protected int number;

    public ExpressionInteger(int number) {
        this.number = number;
    }

    public ExpressionInteger(int number, int ln) {
        super(ln);
        this.number = number;
    }

    public Value evaluate() {
        return this;
    }

    public int getNumber() {
        return number;
    }

    public String toString() {
        return String.valueOf(getNumber());
    }

    @Override
    public Expression cloneEx() {
        return new ExpressionInteger(number);
    }
}
