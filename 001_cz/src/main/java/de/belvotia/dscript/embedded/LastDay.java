/*
 * Clamps a day number to the length of a given zero-based month and binds the result to the third
 * argument.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Returns the given day, limited to the last day of the given month.
 * 
 * 
 */
public class LastDay extends AbstractEmbeddedPredicate {

	@Override
	public String getName() {
		return "@@lastDay";
	}

	@Override
	public int getArity() {
		return 3;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(2);
		Predicate dayTerm = getTerm(0);
		Predicate monthTerm = getTerm(1);
		int day = Integer.parseInt(dayTerm.getName());
		int month = Integer.parseInt(monthTerm.getName());

		Calendar cal = Calendar.getInstance();
		// The year is the current one, so February's length follows the current year. Setting the
		// date to 1 first stops a carry from day 31 moving into the next month.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		int monthMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: day 31 with month 3 (April) gives a maximum of 30, so 30 is bound; day 15 stays
		// 15.
		int result = (day <= monthMax) ? day : monthMax;

		converge(target.toString(), String.valueOf(result));

		return getResult();
	}
}
