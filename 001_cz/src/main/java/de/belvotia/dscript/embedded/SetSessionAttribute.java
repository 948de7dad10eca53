/*
 * Stores the second term's name in the HTTP session under the first term's name, reached through
 * the grammar's request, then succeeds without binding anything.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SetSessionAttribute extends PredicateWithRequest {

	@Override
	public String getName() {
		return "@@setRequestAttribute";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate name = getTerm(0);
		Predicate value = getTerm(1);
		getRequest().getSession().setAttribute(name.getName(), value.getName());
		converge();
		return getResult();
	}

}
