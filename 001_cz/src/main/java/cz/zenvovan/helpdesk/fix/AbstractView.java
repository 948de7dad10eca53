package cz.zenvovan.helpdesk.fix;

import java.util.Collection;

/**
 * Caches the channel's result over the model: the constructor registers a listener whose events
 * clear the cache, and getCollection recomputes through channel.apply only while the cache is
 * null, printing a line each time. Reads between model events reuse one result; a null model
 * throws in the constructor.
 */
public abstract class AbstractView implements View {
    protected Channel channel;
    protected DataModel model;

    protected Collection contents;

    public AbstractView(Channel channel, DataModel model) {
        this.channel = channel;
        this.model = model;
        model.addListener(new ModelListener() {
            public void proceed(ModelEvent event) {
                restructure(event);
            }
        });
    }

    public Channel getChannel() {
        return channel;
    }

    public DataModel getDataModel() {
        return model;
    }

    public Collection getCollection() {
        if (contents == null) {
            contents = getChannel().apply(getDataModel());
            System.out.println("Reindexed");
        }
        return contents;
    }

    protected void restructure(ModelEvent event) {
        contents = null;
    }

}
