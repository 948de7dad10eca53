package cz.zenvovan.helpdesk.workflow;

/**
 * Action of the workflow graph (a named transition kind with its color and icon).
 */
public class Action {

    protected String name;
    protected String color;
    protected String icon;

    /**
     * Only the name can be read back; color and icon are reachable only from subclasses and the
     * package.
     */
    public Action(String name, String color, String icon) {
        this.name = name;
        this.color = color;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

}
