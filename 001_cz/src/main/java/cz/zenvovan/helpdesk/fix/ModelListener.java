package cz.zenvovan.helpdesk.fix;

/**
 * Callback receiving each event a data model fires to its listeners.
 */
public interface ModelListener {

    public void proceed(ModelEvent event);
}
