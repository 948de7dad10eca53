/*
 * Reads an HTTP session attribute, reached through the request held by the grammar, and binds its
 * string form to the second argument.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GetSessionAttribute extends PredicateWithRequest {

	@Override
	public String getName() {
		return "@@getRequestAttribute";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate name = getTerm(0);
		Argument output = getArgument(1);
		Object value = getRequest().getSession().getAttribute(name.getName());
		// An absent attribute binds the empty string rather than failing.
		converge(output.toString(), value!=null?value.toString():"");

		return getResult();
	}

}
