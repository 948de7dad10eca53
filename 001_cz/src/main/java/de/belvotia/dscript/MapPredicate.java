/*
 * Predicate variant whose content is a map from string keys to arguments; toString prints that
 * map.
 */
package de.belvotia.dscript;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapPredicate extends Predicate {
	protected Map props;
	
	public MapPredicate(String n, Grammar g) {
		super(n,g);
		props=new HashMap();
	}
	
	public void add(String key, Argument a) {
		props.put(key, a);
	} 
	
	/**
	 * Only the keyed entries are copied, each value cloned in turn, into a new instance with the
	 * same name and grammar.
	 */
	public Argument clone2() {
		MapPredicate p=new MapPredicate(getName(), getGrammar());
		Iterator iter=props.entrySet().iterator();
		Map.Entry entry;
		while(iter.hasNext()) {
			entry=(Map.Entry) iter.next();
			p.add( (String) entry.getKey() , ( (Argument) entry.getValue() ).clone2() );
		}
		return p;
	}

	protected Argument clone2(Map map) {
		System.out.println("!!!(3)");
		return null;
	}
	
	public String toString() {
		return props.toString();
	}
	
}
