/*
 * Evaluates the first operand only for its side effects and returns the second operand's value;
 * setCommand reaches both operands.
 */
package de.belvotia.script;

public class ExpressionChain extends Expression{

	protected Expression operand1,operand2;
	
	public ExpressionChain(Expression op1,Expression op2){
		operand1=op1;
		operand2=op2;
	}
	
	public Value evaluate(){
		operand1.evaluate();
		return operand2.evaluate();
	}	
	
	public void setCommand(Command cmd){
		super.setCommand(cmd);
		operand1.setCommand(cmd);
		operand2.setCommand(cmd);
	}
}
