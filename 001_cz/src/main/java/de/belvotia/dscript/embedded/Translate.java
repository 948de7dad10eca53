/*
 * Looks up the message key named by the first term in the ApplicationResources bundle, using the
 * Struts locale from the session. Binds the second argument to the resulting text as a predicate.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class Translate extends PredicateWithSession {

  public String getName() {
    return "@@translate";
  }

  public int getArity() {
    return 2;
  }

  public Collection proof(List rules, Map substitution) {
    init(rules, substitution);
    Predicate keyTerm = getTerm(0);
    Argument resultArg = getArgument(1);
    
    Locale loc = (Locale)getSession().getAttribute("org.apache.struts.action.LOCALE");

    MessageResources mr = MessageResourcesFactory.createFactory().createResources("cz.zenvovan.jobpool.ApplicationResources");
    
    // The third argument of getMessage fills the {0} placeholder of the message. String.valueOf
    // turns a null result into the text "null".
    Predicate message = (Predicate.create(String.valueOf(mr.getMessage(loc, keyTerm.getName(), "Unknow")), getGrammar()));
    
    converge(resultArg.toString(), message);

    return getResult();
  }

}
