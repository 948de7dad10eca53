/*
 * A rule is a head predicate, a body list returned by getTail and an else list filled from
 * predicates after '|'. Both lists are created on first add, so getTail and getElse return null
 * until then.
 */
package de.belvotia.dscript;

import java.util.ArrayList;
import java.util.List;

public class Rule {

	protected Predicate head;
	
	protected List predicates;

	protected List els;
	
	public Rule(Predicate h) {
		head=h;
	}
	
	public Rule(Predicate h, Predicate p) {
		head=h;
		add(p);
	}
	
	public Rule(Predicate h, Predicate p1, Predicate p2) {
		head=h;
		add(p1);
		add(p2);
	}
	
	public void add(Predicate p) {
		if(predicates==null) predicates=new ArrayList();
		predicates.add(p);
	} 
	
	public void addElse(Predicate p) {
		if(els==null) els=new ArrayList();
		els.add(p);
	}

	public Predicate getHead() {
		return head;
	}
	
	public List getTail() {
		return predicates;
	}
	
	public List getElse() {
		return els;
	}
}
