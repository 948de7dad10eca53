package cz.zenvovan.helpdesk.fix;

import java.util.Collection;

/**
 * Exposes a collection of items and accepts listeners for its changes.
 */
public interface DataModel {
    public Collection getCollection();

    public void addListener(ModelListener l);
}
