/*
 * Converts between a millisecond timestamp and six calendar fields, in either direction, depending
 * on whether the first term is bound. With no timestamp, it builds one from the year-to-second
 * terms, which must all be bound, and binds it to the first argument. With a timestamp, it splits
 * it and binds all six field arguments at once.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts date from timestamp to field-value pairs and vice-versa
 * 
 * 
 */
public class DateWizard extends AbstractStorage {

	public DateWizard() {
	}

	@Override
	public String getName() {
		return "@@calendar";
	}

	@Override
	public int getArity() {
		return 7;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument target = getArgument(0);
		Argument yearArg = getArgument(1);
		Argument monthArg = getArgument(2);
		Argument dayArg = getArgument(3);
		Argument hourArg = getArgument(4);
		Argument minuteArg = getArgument(5);
		Argument secondArg = getArgument(6);
		Predicate timestamp = getTerm(0);
		Predicate year = getTerm(1);
		Predicate month = getTerm(2);
		Predicate day = getTerm(3);
		Predicate hour = getTerm(4);
		Predicate minute = getTerm(5);
		Predicate second = getTerm(6);
		// A null term means the argument is unbound, which selects composing rather than
		// splitting.
		if (timestamp == null) {
			Calendar cal = Calendar.getInstance();
			// Month follows Calendar and is zero-based, so month 0 is January; fields not set
			// here, such as milliseconds, keep the values of the current time.
			cal.set(Integer.parseInt(year.getName()), 
					Integer.parseInt(month.getName()),
					Integer.parseInt(day.getName()),
					Integer.parseInt(hour.getName()),
					Integer.parseInt(minute.getName()),
					Integer.parseInt(second.getName()));
			converge(target.toString(), String.valueOf(cal.getTimeInMillis()));
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(timestamp.getName()));
			Map parts = new HashMap();
			parts.put(yearArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.YEAR)), getGrammar()));
			parts.put(monthArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.MONTH)), getGrammar()));
			parts.put(dayArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.DATE)), getGrammar()));
			// HOUR_OF_DAY gives 0 to 23, which matches the hour that set() takes when composing.
			parts.put(hourArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), getGrammar()));
			parts.put(minuteArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.MINUTE)), getGrammar()));
			parts.put(secondArg.toString(), new Predicate(String.valueOf(cal.get(Calendar.SECOND)), getGrammar()));
			converge(parts);
		}
		return getResult();
		
	}
}
