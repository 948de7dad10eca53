/*
 * Succeeds when the first bound term's name sorts strictly before the second's under
 * CEStringComparator, and binds nothing.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.ixnorix.CEStringComparator;

public class CEComparePredicate extends AbstractEmbeddedPredicate {
	/**
	 * One comparator instance is shared by all instances of this predicate.
	 */
	protected static CEStringComparator comp = new CEStringComparator();
	
	public String getName() {
		return "@@ceCompare";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate left = getTerm(0);
		Predicate right = getTerm(1);
		
		// Equal or greater names give no convergence, so the goal fails.
		if( comp.compare(left.getName(), right.getName()) < 0 )
			converge();
		
		return getResult();
	}
	
}
