/*
 * Looks up an attribute in the attribute-value map of the first term and binds its value to the
 * third argument.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Retrieves value for an attribute in an AVM
 * 
 * 
 */
public class Feature extends AbstractEmbeddedPredicate {

	@Override
	public String getName() {
		return "@@feature";
	}

	@Override
	public int getArity() {
		return 3;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument output = getArgument(2);
		Predicate structure = getTerm(0);
		Predicate key = getTerm(1);
		Map avm = structure.getAvm();
		// The key is the second term's name, and a missing key gives null from the map.
		converge(output.toString(), (String) avm.get(key.getName()));
		return getResult();
	}

}
