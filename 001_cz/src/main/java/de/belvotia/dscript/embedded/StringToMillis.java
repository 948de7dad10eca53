/*
 * Parses the date text of the first term with the pattern d.M.yyyy in the default time zone and
 * binds the second argument to its epoch milliseconds as a string, so "5.3.2004" gives midnight of
 * 5 March 2004.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StringToMillis extends AbstractEmbeddedPredicate{

    public String getName() {
        return "@@stringToMillis";
    }

    public int getArity() {
        return 2;
    }

    public Collection proof(List rules, Map substitution) {
        init(rules, substitution);
        Argument resultArg = getArgument(1);
        Predicate dateTerm = getTerm(0);
        
        DateFormat format = new SimpleDateFormat("d.M.yyyy");
        Date date = null;
        try {
            date = format.parse(dateTerm.getName());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        if (date != null)
            converge(resultArg.toString(),String.valueOf(date.getTime()));
        
        return getResult();
    }

}
