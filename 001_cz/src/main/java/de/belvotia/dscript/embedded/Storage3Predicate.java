/*
 * Removes the stored entry for a category and id through the ProformDomain DAO when called with
 * the action 'remove'.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.proform.dao.ProformDomain;

import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements storage removal functionality
 * 
 * 
 */ 
public class Storage3Predicate extends AbstractStorage {

	public Storage3Predicate() {
	}

	@Override
	public String getName() {
		return "@@storage";
	}

	@Override
	public int getArity() {
		return 3;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate catTerm = getTerm(0);
		Predicate idTerm = getTerm(1);
		Predicate actionTerm = getTerm(2);
		// Every term must be bound and the action must equal 'remove'; any other call removes
		// nothing and returns without converging.
		if (catTerm != null 
				&& idTerm != null 
				&& actionTerm != null 
				&& actionTerm.getName().equals("remove")) 
			remove(catTerm.getName(), idTerm.getName());
     	return getResult();
	}

	protected void remove(String cat, String id) {
		ProformDomain.getInstance().getProformDao().remove(cat, id);
		converge();
	}

}
