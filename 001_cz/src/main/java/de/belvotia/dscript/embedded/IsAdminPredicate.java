package de.belvotia.dscript.embedded;

import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Checks if current user is the owner of the customer related to current
 * session. Should use it to check if current user is admin. The customer is
 * stored under 'customer' session attribute.
 * 
 * 
 */
public class IsAdminPredicate extends PredicateWithSession {

	@Override
	public String getName() {
		return "@@isAdmin";
	}

	@Override
	public int getArity() {
		return 1;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(0);

		Customer customer = (Customer) getSession().getAttribute("customer");
		User logged = (User) getSession().getAttribute("user");

		// Argument 0 is bound to "true" only when the logged user's id equals the id of the
		// customer's owner. Otherwise null is returned instead of getResult(). Both session
		// attributes must be set.
		if (logged.getId() == customer.getUser().getId()) {
			String result = "true";
			Predicate predicate = Predicate.create(result, getGrammar());
			converge(target.toString(), predicate);
			return getResult();
		} else
			return null;
	}

}
