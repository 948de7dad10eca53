/*
 * Formats a bound millisecond timestamp as a day.month.year string and binds it to the second
 * argument.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MillisToString extends AbstractEmbeddedPredicate {

	@Override
	public String getName() {
		return "@@millisToString";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument output = getArgument(1);
		Predicate millisTerm = getTerm(0);
		// A new formatter is built for each call; the pattern gives an unpadded day and month and
		// a four-digit year, in the default time zone.
		DateFormat format = new SimpleDateFormat("d.M.yyyy");
		Date date = new Date(Long.parseLong(millisTerm.getName()));
		converge(output.toString(), format.format(date));
		return getResult();
	}
}
