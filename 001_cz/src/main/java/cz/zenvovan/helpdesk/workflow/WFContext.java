/*
 * Carries the caller's level as a string, which condition checks parse as an int.
 */
package cz.zenvovan.helpdesk.workflow;

public interface WFContext {

    public String getLevel();
    public void setLevel(String level);

}
