package de.belvotia.dscript.embedded;

import cz.zenvovan.jobpool.beans.Customer;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Returns the customer id of the customer related to current session. The
 * customer is stored under 'customer' session attribute.
 * 
 * 
 */
public class CustomerIdPredicate extends PredicateWithSession {

	@Override
	public String getName() {
		return "@@customerId";
	}

	@Override
	public int getArity() {
		return 1;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(0);

		// The session must hold a Customer under 'customer'. If it is missing, getId throws; if it
		// is some other type, the cast throws.
		Customer customer = (Customer) getSession().getAttribute("customer");

		Predicate id = Predicate.create(String.valueOf(customer.getId()), getGrammar());

		converge(target.toString(), id);

		return getResult();
	}

}
