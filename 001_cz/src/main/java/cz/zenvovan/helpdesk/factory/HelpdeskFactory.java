/*
 * Keeps one shared factory, built when the class loads, that callers fetch through newInstance and
 * then ask for helpdesk objects by fully qualified interface name. The subclass decides which
 * object each name maps to.
 */
package cz.zenvovan.helpdesk.factory;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;

/**
 * Abstract Factory of helpdesk objects.
 */
public abstract class HelpdeskFactory {
    private static HelpdeskFactory factory = new HelpdeskFactoryImpl();

    /**
     * Returns the shared specialized <code>HelpdeskFactory</code>.
     */
    public static HelpdeskFactory newInstance() {
        return factory;
    }

    protected HelpdeskFactory() {
    }

    public abstract ComponentBuilder getComponentBuilder();

    public abstract Object newObject(String className);
    public abstract Object newAccess(String className);
    public abstract Object newObject(String className, Object param);

}
