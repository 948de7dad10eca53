/*
 * Removes and closes every filter index the component builder lists, and returns how many were
 * handled. The builder is fetched from the helpdesk factory on the first run and kept in the field
 * for later runs. Indexes are first gathered into a set, so equal objects are handled once, and
 * only then removed and closed. The count is the size of that set, not the number of listed ids.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndex;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.Function;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Deletes all filter indexes.
 */
public class FunctionDeleteFilterIndex extends Function {

  protected ComponentBuilder builder;

  /**
   * Returns the new instance of the function.
   * @param  name name of the function
   */
  public FunctionDeleteFilterIndex(String name) {
    super(name);
  }

  /**
   * Execute the function.
   */
  public void execute() {
    if (builder == null) builder = HelpdeskFactory.newInstance().getComponentBuilder();
    Iterator iter = builder.getFilterIndexCollection().iterator();
    int n = 0;
    Set comps = new HashSet();
    while (iter.hasNext()){
      Integer cid = (Integer)iter.next();
      FilterIndex fi = builder.getFilterIndex(cid.intValue());
      comps.add(fi);
    }
    iter = comps.iterator();
    while (iter.hasNext()) {
      FilterIndex fi = (FilterIndex)iter.next();
      fi.remove();
      fi.close();
      n++;
    }
    setResult(new ExpressionInteger(n));
  }
}
