/*
 * Named variable. In a binding map, a String value aliases the variable to another name and a
 * Predicate value binds it. getValue follows alias chains; the deep form also substitutes bound
 * variables inside the found predicate through resolve. resolve records visited names so that a
 * cycle stops the substitution. setValue writes through aliases to the end of the chain.
 */
package de.belvotia.dscript;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Variable extends Argument {
	protected String name;
	
	public Variable(String n) {
		name=n;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A Predicate is returned as it is; any other object must be a Variable and is looked up
	 * shallowly.
	 */
	public static Predicate getSecureValue(Object obj, Map map) {
		if(obj instanceof Predicate) return (Predicate) obj;
		return getValue( ((Variable) obj).toString(), map);
	}
	
	public static Predicate getValue(String var, Map map) {
		return getValue(var, map, false);
	}
	
	public static Predicate getValue(String var, Map map, boolean deep) {
		return getValue(var, map, deep, true, null);
	}
	
	protected static Predicate getValue(String var, Map map, boolean deep, boolean firstCycle, Set used){
		if(map==null) return null;
		Object value=map.get(var);
		if(value==null) return null;
		// Follows the alias with a fresh lookup: with {X="Y", Y=p}, looking up X returns p.
		if(value instanceof String) {
			// - pokud je to String, je to přejmenování na někoho jiného a tak volám getValue s novým jménem
			return getValue((String) value, map, deep);
		}
		// - je to skutečně predikát
		Predicate p=(Predicate) value;
		Predicate pp=null;
		if(deep) {
			// The visited set is created only on the outermost call and shared by the recursion
			// after that.
			if(firstCycle) used=new HashSet();
			used.add(var);
			pp=resolve(p,map,used);
		}
		// Falls back to the stored predicate when deep resolution yields nothing.
		return (pp!=null)? pp : p;
	}
	
	public static Predicate resolve(Argument argument, Map map) {
		return resolve(argument,map,new HashSet());
	}
	
	protected static Predicate resolve(Argument argument, Map map, Set used){
		Variable var;
		Predicate pp;
		Predicate p;
		Argument arg;
		Argument arg2;
		
		if(argument instanceof Variable) {
			var=(Variable) argument;
			
			// used holds name Strings, and a Variable matches one because equals and hashCode
			// compare by toString. With X bound to p(X), the inner X is found here and left
			// unresolved, giving p(X).
			if(used.contains(var)) return null; // -cyklus
			
			pp=getValue(var.toString(),map, true, false, used);
			
			return pp;
		}
		// Anything not a Variable is treated as a Predicate and rebuilt as a new instance, so the
		// original stays unchanged.
		p=(Predicate) argument;
		pp=new Predicate(p.getName(),p.getGrammar());
		Iterator iter=p.getArguments().iterator();
		while(iter.hasNext()) {
			arg=(Argument) iter.next();
			arg2=resolve(arg, map, used);
			// Unbound or cyclic arguments are kept as they are.
			pp.add((arg2==null)? arg : arg2);
		}
		return pp;
	}
	
	/**
	 * Shallow lookup: follows aliases but does not substitute inside the found predicate.
	 */
	public Predicate getValue(Map map) {
		return getValue(toString(),map);
	}
	
	/**
	 * With {X="Y"}, setting X binds Y; a variable already bound to a Predicate keeps its value.
	 */
	public static void setValue(String var, Object obj, Map map) {
		Object oldVal=map.get(var);
		if(oldVal==null) map.put(var,obj);
		else if(oldVal instanceof String) setValue((String) oldVal, obj, map);
	}

	public Argument clone2() {
		return new Variable(name);
	}
	
	public String toString() {
		return getName();
	}
}
