/*
 * Contract for built-in predicates, registered in a Library under name and arity, whose proof
 * turns arguments and bindings into results.
 */
package de.belvotia.dscript;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EmbeddedPredicate {

	public String getName();

	public int getArity();

	public Collection proof(List args, Map oldMap);
	
	public void setGrammar(Grammar g);

}
