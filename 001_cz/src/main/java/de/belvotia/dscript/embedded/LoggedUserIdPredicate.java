/*
 * Takes the User stored under the session attribute 'user' and binds its id, as a predicate, to
 * the one argument.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.jobpool.beans.User;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Returns id of current user
 * 
 * 
 */
public class LoggedUserIdPredicate extends PredicateWithSession {

	@Override
	public String getName() {
		return "@@loggedUserId";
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
		// The id goes through String.valueOf and Predicate.create, so the binding is a term of the
		// current grammar, not a bare string.
		Predicate id = Predicate.create(String.valueOf(logged.getId()), getGrammar());

		converge(target.toString(), id);

		return getResult();
	}

}
