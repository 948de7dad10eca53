/*
 * Finds the next planned day for a weekly schedule. Terms 1 to 7 flag the days, terms 0, 8 and 9
 * give the start millis, the week period and the anchor flag, and argument 10 receives the result.
 * The search keeps the time of day of the start.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WeekPlanning extends AbstractEmbeddedPredicate {

    public String getName() {
        return "@@weekPlanning";
    }

    public int getArity() {
        return 11;
    }

    public Collection proof(List lhs, Map substitution) {
        init(lhs, substitution);
        Argument resultArg = getArgument(10);
        Predicate startTerm = getTerm(0);
        Predicate periodTerm = getTerm(8);
        Predicate anchorTerm = getTerm(9);
        
        int weekPeriod = Integer.parseInt(periodTerm.getName());
        
        boolean[] days = new boolean[7];
        for (int i=1; i < 8; i++)
            days[i-1] = getTerm(i).getName().equals("true");
        
        Calendar cal = Calendar.getInstance();
        long start = Long.parseLong(startTerm.getName());
        cal.setTimeInMillis(start);
        
        // anchor date
        if (anchorTerm.getName().equals("true"))
            start = 0;
        
        boolean anyDay = false;
        for (int i=0; i < 7; i++)
            anyDay |= days[i];
        // With no day flagged the loop could never end, so nothing is bound.
        if (!anyDay)
            return getResult();
        
        boolean end = true;
        do {
            int day = cal.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. This maps Monday to index 0 and
            // Sunday to 6.
            day -= 2;
            if (day < 0)
                day = 6;
            
            if (days[day] && start != cal.getTimeInMillis())
                end = false;
            else {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                // On reaching the locale's first day of the week with a period of 2, a further 7
                // days are skipped. From a Wednesday start with only Wednesday flagged, the next
                // Wednesday sits in the skipped week, so the result is two weeks later.
                if (weekPeriod > 1 && cal.get(Calendar.DAY_OF_WEEK) == cal.getFirstDayOfWeek()) {
                    cal.add(Calendar.DAY_OF_MONTH, 7 * (weekPeriod - 1));
                }
            }
        } while (end);
        
        converge(resultArg.toString(),String.valueOf(cal.getTimeInMillis()));
        
        return getResult();
    }

}
