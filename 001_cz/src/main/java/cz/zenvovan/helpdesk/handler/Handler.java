package cz.zenvovan.helpdesk.handler;

import cz.zenvovan.helpdesk.handler.event.Event;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class of helpdesk request handlers.
 *
 */
public abstract class Handler {

    /**
     * Logger.
     */
    protected static Logger log;

    /**
     * Default constructor.
     */
    public Handler() {
        super();
        // The logger is static, so each construction resets the one shared logger, and every
        // subclass logs under the Handler category.
        log = Logger.getLogger(Handler.class);
    }

    /**
     * Initialize the handler.
     * @param event the event
     */
    public abstract void init(final Event event);

    /**
     * Processing event.
     * @return the string describing what to do next.
     */
    public abstract String perform();

    /**
     * Get parameters to pass in redirection.
     * @return the parameters to pass in redirection.
     */
    public Map getParameters() {
        // Null unless a subclass overrides it, meaning no redirect parameters.
        return null;
    }
}
