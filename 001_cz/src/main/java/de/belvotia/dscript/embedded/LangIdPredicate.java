/*
 * Binds the language id of the user stored under the session attribute 'user' to the single
 * argument.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.jobpool.beans.User;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LangIdPredicate extends PredicateWithSession {

	@Override
	public String getName() {
		return "@@langId";
	}

	@Override
	public int getArity() {
		return 1;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(0);
		User logged = (User) getSession().getAttribute("user");
		// The numeric id is turned into its string form and wrapped as a predicate in the current
		// grammar before binding.
		Predicate langId = Predicate.create(String.valueOf(logged.getLangid()), getGrammar());
		converge(target.toString(), langId);
		return getResult();
	}

}
