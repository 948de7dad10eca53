/*
 * Checks a weekly schedule. It binds argument 8 to "false" only when the frequency in term 0 is 2
 * and none of the seven day flags in terms 1 to 7 is "true", and to "true" otherwise.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WeekPlanningValidation extends AbstractEmbeddedPredicate {

    public String getName() {
        return "@@weekPlanningValidation";
    }

    public int getArity() {
        return 9;
    }

    public Collection proof(List lhs, Map substitution) {
        init(lhs, substitution);
        Argument resultArg = getArgument(8);
        Predicate frequencyTerm = getTerm(0);
        
        int frequency = Integer.parseInt(frequencyTerm.getName());
        
        boolean[] days = new boolean[7];
        for (int i=1; i < 8; i++)
            days[i-1] = getTerm(i).getName().equals("true");
        
        boolean result = true;
        // Any other frequency, such as 1, always yields "true".
        if (frequency == 2) {
            result = false;
            for (int i=0; i < 7; i++)
                if (days[i])
                    result = true;
        }
        
        converge(resultArg.toString(),String.valueOf(result));
        
        return getResult();
    }

}
