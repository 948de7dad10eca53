/*
 * Pluggable step attached to a transition as its emission, mapping input to output.
 */
package cz.zenvovan.helpdesk.workflow;

public interface Glue {

    public Object perform(Object input);

}
