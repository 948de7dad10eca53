/*
 * Registry of embedded predicates keyed as name, '/', arity, for example "eq/2"; get expects that
 * same combined key. register also hands each predicate the library's grammar.
 */
package de.belvotia.dscript;

import java.util.HashMap;
import java.util.Map;

public class Library {
	protected Map library;
	protected Grammar grammar;
	
	public Library(Grammar g) {
		library=new HashMap();
		grammar=g;
	}

	public void register(EmbeddedPredicate ep) {
		library.put(ep.getName()+"/"+ep.getArity(), ep);
		ep.setGrammar(grammar);
	}

	public EmbeddedPredicate get(String name) {
		return (EmbeddedPredicate) library.get(name);
	}
}
