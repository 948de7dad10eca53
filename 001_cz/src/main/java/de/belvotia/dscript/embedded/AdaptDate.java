/*
 * Shifts a millisecond timestamp by a signed number of calendar units and binds the new timestamp
 * to the fourth argument; terms 0 to 2 must be bound to the timestamp, the unit name and the
 * amount.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AdaptDate extends AbstractEmbeddedPredicate {

	public String getName() {
		return "@@adaptDate";
	}

	public int getArity() {
		return 4;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(3);
		Predicate timestamp = getTerm(0);
		Predicate unit = getTerm(1);
		Predicate amount = getTerm(2);
		String what = unit.getName();
		int count = Integer.parseInt(amount.getName());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(timestamp.getName()));
		// Calendar.add carries into larger fields and clamps the day, so day 31 plus one month
		// into a 30-day month ends on day 30; an unknown unit name matches no branch and leaves
		// the timestamp unchanged.
		if (what.equals("year"))
			cal.add(Calendar.YEAR, count);
		else if (what.equals("month"))
			cal.add(Calendar.MONTH, count);
		else if (what.equals("day"))
			cal.add(Calendar.DATE, count);
		else if (what.equals("hour"))
			cal.add(Calendar.HOUR, count);
		else if (what.equals("minute"))
			cal.add(Calendar.MINUTE, count);
		else if (what.equals("second"))
			cal.add(Calendar.SECOND, count);
		converge(target.toString(), String.valueOf(cal.getTimeInMillis()));
		return getResult();
	}

}
