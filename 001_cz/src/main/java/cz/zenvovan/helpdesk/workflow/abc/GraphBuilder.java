package cz.zenvovan.helpdesk.workflow.abc;

import cz.zenvovan.helpdesk.workflow.Condition;

import org.w3c.dom.Element;

/**
 * This graph builder does not work with atomic conditions.
 */
public class GraphBuilder extends cz.zenvovan.helpdesk.workflow.GraphBuilder {

	/**
	 * Returns null for every element, so this graph carries no atomic conditions.
	 */
	@Override
	protected Condition buildAtomicCondition(Element e, int level) {
		// no conditions are expected!
		return null;
	}
	
	

}
