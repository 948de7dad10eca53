/*
 * Base for built-in predicates: a subclass calls init with the call's arguments and incoming
 * bindings, then calls converge once per solution found. Each converge appends a copy of the
 * incoming bindings merged with new ones, and getResult returns the collected maps.
 */
package de.belvotia.dscript;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEmbeddedPredicate implements EmbeddedPredicate {
	protected Collection coll;
	protected Map oldMap;
	protected List args;
	protected Grammar grammar;
	
	protected void init(List args, Map map) {
		// Resetting to null makes getResult return null, not an empty collection, when no converge
		// call follows.
		coll=null;
		oldMap=map;
		this.args=args;
	}  
	
	public void setGrammar(Grammar g) {
		grammar=g;
	}
	
	public Grammar getGrammar() {
		return grammar;
	}
	
	protected Argument getArgument(int n) {
		return (Argument) args.get(n);
	}
	
	protected Predicate getTerm(int n) {
		// Resolves the nth argument deeply against the incoming bindings, giving a Predicate or
		// null when it is an unbound variable.
		return Variable.resolve(getArgument(n), oldMap);
	}
	
	protected void converge(String name, String pred) {
		converge(name, new Predicate(pred,grammar));
	}
	
	protected void converge(String name, Predicate pred) {
		Map map=new HashMap(); 
		map.put(name, pred);
		converge(map);
	}
	
	protected void converge() {
		converge(null);
	}
	
	/**
	 * New bindings are copied last and override incoming ones with the same key; a null map
	 * records an unchanged copy of the incoming bindings.
	 */
	protected void converge(Map map) {
		if(coll==null) coll=new ArrayList();
		Map map2=new HashMap();
		if(oldMap!=null) map2.putAll(oldMap);
		if(map!=null) map2.putAll(map);
		coll.add(map2);
	}
	
	protected Collection getResult() {
		return coll;
	}
}
