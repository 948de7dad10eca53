package cz.zenvovan.helpdesk.fix;

import java.util.Collection;

/**
 * A derived collection tied to the channel and data model it is built from.
 */
public interface View {

    public Channel getChannel();

    public DataModel getDataModel();

    public Collection getCollection();
}
