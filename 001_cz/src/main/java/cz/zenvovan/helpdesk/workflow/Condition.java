/*
 * Test for a source-to-target move; callers compare its level with the context's level.
 */
package cz.zenvovan.helpdesk.workflow;

public interface Condition {


    public boolean isFullfilled(State source, State target,WFContext context);
    public int getLevel();

}
