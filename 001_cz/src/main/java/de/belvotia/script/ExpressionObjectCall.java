/*
 * Evaluates a base expression, then runs each call in list order with the previous result set as
 * its class object. The value flows left to right along the chain, and an empty list returns the
 * base value.
 */
package de.belvotia.script;

import java.util.Iterator;
import java.util.List;

public class ExpressionObjectCall extends Expression {

	protected Expression expr;
	/**
	 * Elements must be ExpressionCall, since both loops cast them to that type.
	 */
	protected List calls;
	
	public ExpressionObjectCall(Expression expr, List calls, int ln) {
		super(ln);
		this.expr = expr;
		this.calls = calls;
	}
	
	public ExpressionObjectCall(Expression expr, List calls) {
		this.expr = expr;
		this.calls = calls;
	}

	public Value evaluate() {
		Value obj = expr.evaluate();
		Iterator iter = calls.iterator();
		while(iter.hasNext()) {
			ExpressionCall call = (ExpressionCall)iter.next();
			call.setClassObject(obj);
			obj = call.evaluate();
		}		
		return obj;
	}

	public void setCommand(Command command) {
		super.setCommand(command);
		expr.setCommand(command);
		Iterator iter = calls.iterator();
		while(iter.hasNext()) 
			((ExpressionCall)iter.next()).setCommand(command);		
	}
}
