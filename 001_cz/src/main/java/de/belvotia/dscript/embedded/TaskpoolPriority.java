/*
 * Lists the priority levels of a job pool, given by number in the first term, with a label for
 * each level. The label language comes from the Struts locale stored in the session. Binds level
 * and label once per level from 0 to the pool's maximum priority, so a maximum of 2 yields three
 * solutions.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskpoolPriority extends PredicateWithSession {

  public String getName() {
    return "@@priority";
  }

  public int getArity() {
    return 3;
  }

  @SuppressWarnings("unchecked")
  public Collection proof(List rules, Map substitution) {
    init(rules, substitution);
    Predicate jobpoolTerm = getTerm(0);
    Argument levelArg = getArgument(1);
    Argument labelArg = getArgument(2);
    
    // Compared as locale text such as "cs_CZ" or "de_DE"; any other value, including "cs" without
    // a country, falls through to the English labels.
    String lang = getSession().getAttribute("org.apache.struts.action.LOCALE").toString();
    
    Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();
    Jobpool jobpool = jobpools.getSmallJobpool(Integer.parseInt(jobpoolTerm.getName()));
    int maxPrio = jobpool.getMaxPriority();
    List prioLabels = null;
    if (lang.equals("cs_CZ"))
      prioLabels = jobpool.getCzechPriorityLabels();
    else if (lang.equals("de_DE"))
      prioLabels = jobpool.getGermanPriorityLabels();
    else
      prioLabels = jobpool.getEnglishPriorityLabels();

    
    // The bound is inclusive, so the label list needs at least maxPrio + 1 entries or get(i)
    // throws.
    for (int i=0; i <= maxPrio; i++) {
      Map map = new HashMap();
      map.put(levelArg.toString(), new Predicate(String.valueOf(i), getGrammar()));
      map.put(labelArg.toString(), new Predicate((String)prioLabels.get(i), getGrammar()));
      converge(map);
    }
    
    return getResult();
  }

}
