package cz.zenvovan.helpdesk.fix;

import java.util.Collection;

/**
 * Produces a collection from a data model; AbstractChannel does so by filtering.
 */
public interface Channel {
    public Collection apply(DataModel model);
}
