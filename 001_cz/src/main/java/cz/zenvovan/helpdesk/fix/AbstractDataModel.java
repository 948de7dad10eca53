package cz.zenvovan.helpdesk.fix;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds listeners in a HashSet, so adding the same listener object twice registers it once, and
 * fireChange hands an event to each in no set order.
 */
public abstract class AbstractDataModel implements DataModel {
    protected Collection listeners = new HashSet();

    public void addListener(ModelListener l) {
        listeners.add(l);
    }

    protected void fireChange(ModelEvent event) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ModelListener)iter.next()).proceed(event);
        }
    }
}
