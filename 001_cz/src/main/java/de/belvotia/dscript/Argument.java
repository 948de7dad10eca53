/*
 * Abstract term, a variable or a predicate, with a parent link; equality and hash code come from
 * the textual form.
 */
package de.belvotia.dscript;

import java.util.Map;

public abstract class Argument {
	protected Argument parent;
	
	abstract public Argument clone2();
	
	abstract public Predicate getValue(Map map);
	
	public void setParent(Argument parent) {
		this.parent=parent;
	}
	
	public Argument getParent() {
		return parent;
	}
	
	/**
	 * Any two arguments with the same toString are equal, even across subclasses.
	 */
	public boolean equals(Object obj) {
		return this.toString().equals(obj.toString());
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
}
