/*
 * Turns one XML condition element of a workflow definition into an AtomicCondition. The Role
 * attribute picks the role code, or disables the role test when it is "Empty". An unrecognised
 * role yields null after a message on standard error. CanBeTaken is parsed as an integer, and
 * every other attribute is copied as a string flag.
 */
package cz.zenvovan.helpdesk.workflow.tp;

import cz.zenvovan.helpdesk.workflow.Condition;
import cz.zenvovan.helpdesk.workflow.GraphBuilder;

import org.w3c.dom.Element;

/**
 * This graph builder creates {@link AtomicCondition} instances for
 * logical terms of workflow transitions.
 *
 */
public class TaskpoolGraphBuilder extends GraphBuilder {

	@Override
	protected Condition buildAtomicCondition(Element e, int level) {
		int userRole = 0;
		
		String role = e.getAttribute("Role");
		// Role names map to the codes that AtomicCondition compares with AccessLists role lookups.
		if (role.equals("Customer")) {
			userRole = 2;
		} else if (role.equals("Implementer")) {
			userRole = 8;
		} else if (role.equals("CustomerManager")) {
			userRole = 16;
		} else if (role.equals("ServiceManager")) {
			userRole = 4;
		} else if (role.equals("Empty")) {
			userRole = -1;
		} else {
			System.err.println("TaskpoolGraphBuilder::buildAtomicCondition() => User role was not set or is incorrect.");
			return null;
		}
		
		AtomicCondition cond = new AtomicCondition(userRole, level);
		String canBeTaken = e.getAttribute("CanBeTaken");
		// Both "-1" and any text that does not parse as an integer leave the can-be-taken check
		// off; for example, "2" sets 2.
		if(canBeTaken.equals("-1")) {
			cond.setCanBeTaken(-1);
		} else {
			try {
				cond.setCanBeTaken(Integer.parseInt(canBeTaken));
			} catch(Exception ex) {
				System.err.println("Cannot parse nonsenses in attribute CanBeTaken!!");
				cond.setCanBeTaken(-1);
			}
		}
		// Attribute values are passed through unchanged, and AtomicCondition compares them with
		// "true", "false", "Empty" or a role name.
		cond.setCanCreateI(e.getAttribute("CanCreateI"));
		cond.setCreatedBy(e.getAttribute("CreatedBy"));
		cond.setImplementer(e.getAttribute("IsImplementer"));
		cond.setLoopBill(e.getAttribute("LoopBill"));
		cond.setLoopCheck(e.getAttribute("LoopCheck"));
		cond.setLoopConfirm(e.getAttribute("LoopConfirm"));
		cond.setReturnTo(e.getAttribute("ReturnTo"));
		cond.setSmCanDeact(e.getAttribute("SMcanDeact"));
		cond.setCmCannotDeact(e.getAttribute("CMcannotDeact"));
		cond.setCustCannotDeact(e.getAttribute("CustcannotDeact"));
		cond.setSmApproveReal(e.getAttribute("SmApproveReal"));
		cond.setCmApproveReal(e.getAttribute("CmApproveReal"));
		cond.setImpConfirmAss(e.getAttribute("ImpConfirmAss"));
		cond.setCusConfirmCon(e.getAttribute("CusConfirmCon"));
		cond.setSameAsAssign(e.getAttribute("SameAsAssign"));
		cond.setHandoverNull(e.getAttribute("HandoverNull"));
		cond.setDevCanAssOwnTask(e.getAttribute("DevCanAssOwnTask"));
		return cond;
	}
	

}
