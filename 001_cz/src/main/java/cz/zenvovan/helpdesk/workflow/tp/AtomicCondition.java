/*
 * Evaluates one workflow transition term against the job, user, pool and access lists carried by a
 * TaskpoolWFContext. A condition is either a role test or a set of string flags. Each flag is
 * "true", "false" or "Empty", or a named value for createdBy and returnTo, and
 * TaskpoolGraphBuilder fills them through the setters. When a role is given, only the role test
 * runs. Otherwise the checks run in a fixed order and the first one that matches returns true, so
 * the enabled flags act as an OR.
 */
package cz.zenvovan.helpdesk.workflow.tp;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.workflow.Condition;
import cz.zenvovan.helpdesk.workflow.State;
import cz.zenvovan.helpdesk.workflow.WFContext;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.AccessLists;

/**
 * Atomic condition encapsulates a single logical expression that operates against a set of 
 * values provided by the calling code.<br>
 * 
 * Currently, there is no need to provide a general mechanism for building expressions. The code
 * just checks one of the expected conditions. Instances of this class control the behavior of
 * workflow transitions.
 * <br><br>
 * TODO: this class has to be refactored in order to avoid the huge amount of conditions. A clean mechanism
 * of handling the conditions has to be prepared.
 * 
 */
public class AtomicCondition implements Condition {

	/**
	 * Nesting depth handed in by the graph builder and returned by getLevel; isFullfilled does not
	 * read it.
	 */
	protected int level;
	private static ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
	
	/**
	 * -1 turns this check off. The values 0, 1 and 2 must equal the pool's canBeTaken value, and
	 * any other number never matches.
	 */
	private int canBeTaken;
	
	/**
	 * Each string flag below is compared with equals whenever its check is reached, so all of them
	 * must be set before isFullfilled runs; the value "Empty" skips that check.
	 */
	private String canCreateI;
	private String createdBy;
	private String implementer;
	private String returnTo;
	private String smCanDeact;
	private String cmCannotDeact;
	private String custCannotDeact;
	private String loopConfirm;
	private String loopCheck;
	private String loopBill;
	private String smApproveReal;
	private String cmApproveReal;
	private String impConfirmAss;
	private String cusConfirmCon;
	private String sameAsAssign;
	private String handoverNull;
	private String devCanAssOwnTask;
	/**
	 * Role code as assigned by TaskpoolGraphBuilder (2, 4, 8 or 16), or -1 when no role test is
	 * wanted.
	 */
	private int userRoleId;
	
	
	/**
	 * Only the role and level are set here; the flags stay null until their setters run.
	 */
	public AtomicCondition(int userRoleId, int level) {
		this.userRoleId = userRoleId;
		this.level = level;
	}
	
	
	/**
	 * Returns true as soon as one enabled check matches and false if none does. A flag set to
	 * "false" matches when the pool or task property is off, not when the check fails.
	 */
	@Override
	public boolean isFullfilled(State source, State target,
			WFContext context) {
		TaskpoolWFContext ctx = (TaskpoolWFContext)context;
		Job task = ctx.getJob();
		User user = ctx.getUser();
		Jobpool pool = ctx.getJobpool();
		AccessLists als = ctx.getAccessLists();
		
		// VALIDATE SOURCE USER ROLE, ONLY IF SPECIFIED VIA PARAMETER.
		if (userRoleId != -1) {
			// A nonzero roleId in the context is a precalculated role and is used as is; zero
			// means it has to be looked up.
			int roleId = ctx.getRoleId();
			
			// check the role, just if it is not precalculated.
			if (roleId == 0) {
				try {
					roleId = als.getRoleForUser(user.getId(), pool.getId());
					// Example: with userRoleId 8 and context role 0, a lookup returning 8 gives
					// true. None of the flag checks below run in role mode.
					return userRoleId == roleId;
				} catch (Exception e) {
					// A failed lookup counts as not fulfilled.
					System.err.println("AtomicCondition::isFullfilled() reports problems...");
					e.printStackTrace();
					return false;
				}
			}
			// Example: a precalculated role 4 against userRoleId 8 gives false without any lookup.
			return userRoleId == roleId;
		}
		
		// VALIDATE Pool.CanCreateI
		if (!canCreateI.equals("Empty")) {
			if (canCreateI.equals("true") && pool.isDevCanCreate())
				return true;
			if (canCreateI.equals("false") && (!pool.isDevCanCreate()))
				return true;
		}
        // VALIDATE ISHANDOVER
        if (!handoverNull.equals("Empty")) {
            // A missing task and a null handover both count as no handover, so "true" matches
            // them.
            String handoverTask = task != null && task.getHandover() != null ? task.getHandover() : "";

            if (handoverNull.equals("true") && handoverTask.length() == 0) return true;
            if (handoverNull.equals("false") && handoverTask.length() != 0) return true;
        }
		// VALIDATE LOOPCHECK
		if (!loopCheck.equals("Empty")) {
			if (loopCheck.equals("true") && pool.isPoolType())
				return true;
			
			if (loopCheck.equals("false") && (!pool.isPoolType()))
				return true;
		}
		// VALIDATE IMPLEMENTER
		if (!implementer.equals("Empty")) {
			// Matches when the task's taker has the same id as the current user; an untaken task
			// can only match "false".
			if (implementer.equals("true") && (task.getTakenBy() != null && task.getTakenBy().getId() == user.getId()))
				return true;
			
			if (implementer.equals("false") && (task.getTakenBy() == null || task.getTakenBy().getId() != user.getId()))
				return true;
		}
		// VALIDATE SMCanCanceld
		if (!smCanDeact.equals("Empty")) {
			if (smCanDeact.equals("true") && pool.isSmCanCancel())
				return true;
			if (smCanDeact.equals("false") && (!pool.isSmCanCancel()))
				return true;
		}
		// VALIDATE CMCannotCanceld
		if(!cmCannotDeact.equals("Empty")) {
			if(cmCannotDeact.equals("true") && pool.isCmCannotCancel())
				return true;
			if(cmCannotDeact.equals("false") && !pool.isCmCannotCancel())
				return true;
		}
		// VALIDATE CustCannotCanceld
 		if(!custCannotDeact.equals("Empty")) {
 			if(custCannotDeact.equals("true") && pool.isCustCannotCancel())
 				return true;
 			if(custCannotDeact.equals("false") && !pool.isCustCannotCancel())
 				return true;
 		}
		// VALIDATE LOOPCONFIRM
		if (!loopConfirm.equals("Empty")) {
			if (loopConfirm.equals("true") && pool.isShortLoop())
				return true;
			if (loopConfirm.equals("false") && (!pool.isShortLoop()))
				return true;
		}
		
		// VALIDATE LOOPBILL
		if (!loopBill.equals("Empty")) {
			if (loopBill.equals("true") && pool.isInvoiceLoop())
				return true;
			if (loopBill.equals("false") && (!pool.isInvoiceLoop()))
				return true;
		}
		
		//SM approve real
		if(!smApproveReal.equals("Empty")) {
			if(smApproveReal.equals("true") && pool.isSmApproveReal())
				return true;
			if(smApproveReal.equals("false") && !pool.isSmApproveReal())
				return true;
		}
		//CM approve real
		if(!cmApproveReal.equals("Empty")) {
			if(cmApproveReal.equals("true") && pool.isCmApproveReal())
				return true;
			if(cmApproveReal.equals("false") && !pool.isCmApproveReal())
				return true;
		}
		//Imp conf ass
		if(!impConfirmAss.equals("Empty")) {
			// The pool holds these two settings as strings, so a pool value other than "true" or
			// "false" matches neither flag.
			if(impConfirmAss.equals("true") && pool.getImpConfirmAss().equals("true"))
				return true;
			if(impConfirmAss.equals("false") && pool.getImpConfirmAss().equals("false"))
				return true;
		}
		//Cust conf con
		if(!cusConfirmCon.equals("Empty")) {
			if(cusConfirmCon.equals("true") && pool.getCusConfirmCon().equals("true"))
				return true;
			if(cusConfirmCon.equals("false") && pool.getCusConfirmCon().equals("false"))
				return true;
		}
		//same as assign
		if(!sameAsAssign.equals("Empty")) {
			// A taker with id 0 is treated the same as no taker.
			if(sameAsAssign.equals("true") && (task.getTakenBy() != null && task.getTakenBy().getId() != 0))
				return true;
			if(sameAsAssign.equals("false") && (task.getTakenBy() == null || task.getTakenBy().getId() == 0))
				return true;
		}
		
		//Return To positive answers
 		if(!returnTo.equals("Empty")) {
			// Both returnTo names also require the short loop and pool type to be on. Pool
			// returnTo 1 matches ServiceManager, 0 matches Implementer, and other values match
			// nothing.
			if(returnTo.equals("ServiceManager") && pool.isShortLoop() &&
					pool.isPoolType() && pool.getReturnTo() == 1)
				return true;
			if(returnTo.equals("Implementer") && pool.isShortLoop() &&
					pool.isPoolType() && pool.getReturnTo() == 0)
				return true;
		}
		
		//Can be taken
		if(canBeTaken != -1) {
			// Example: flag 1 with pool canBeTaken 1 gives true, while flag 1 with pool value 2
			// falls through to the later checks.
			if(canBeTaken == 0 && pool.getCanBeTaken() == 0)
				return true;
			if(canBeTaken == 1 && pool.getCanBeTaken() == 1)
				return true;
			if(canBeTaken == 2 && pool.getCanBeTaken() == 2)
				return true;
		}
		
		// VALIDATE CREATEDBY
		if (!createdBy.equals("Empty")) {
			try {
				// The author's role is looked up before the name is compared, so even "Author" and
				// "HelpdeskCustomer" depend on that lookup succeeding.
				User author = task.getCreatedBy();
				int role = als.getRoleForUser(author.getId(), pool.getId());

				
				if (createdBy.equals("Author") && author.getId() == user.getId())
					return true;
				// Role codes are the ones TaskpoolGraphBuilder assigns: 2 Customer, 16
				// CustomerManager, 8 Implementer, 4 ServiceManager; "WithoutRole" matches code 0.
				if (createdBy.equals("Customer") && (role == 2))
					return true;
				if (createdBy.equals("CustomerManager") && (role == 16))
					return true;
				if (createdBy.equals("Implementer") && (role == 8))
					return true;
				if (createdBy.equals("ServiceManager") && (role == 4))
					return true;
				if (createdBy.equals("HelpdeskCustomer") && author.getId() == 0)
					return true;
				if (createdBy.equals("WithoutRole") && (role == 0))
					return true;
				
			} catch (Exception e) {
				// An exception here ends evaluation with false, so the devCanAssOwnTask check
				// below is not reached.
				System.err.println("AtomicCondition::isFullfilled() reports problems...");
				e.printStackTrace();
				return false;
			}
		}
		// VALIDATE DevelopersCanAssignOwner
		if(!devCanAssOwnTask.equals("Empty")) {
			if(devCanAssOwnTask.equals("true") && pool.isDeveloperCanAssignOwner())
				return true;
			if(devCanAssOwnTask.equals("false") && !pool.isDeveloperCanAssignOwner())
				return true;
		}
		
		// No enabled check matched.
		return false;
	}

	public void setCanBeTaken(int canBeTaken) {
		this.canBeTaken = canBeTaken;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCanCreateI(String canCreateI) {
		this.canCreateI = canCreateI;
	}

	public void setImplementer(String implementer) {
		this.implementer = implementer;
	}

	public void setReturnTo(String returnTo) {
		this.returnTo = returnTo;
	}

	public void setSmCanDeact(String smCanDeact) {
		this.smCanDeact = smCanDeact;
	}
	
	public void setCmCannotDeact(String cmCanDeact) {
		this.cmCannotDeact = cmCanDeact;
	}
	
	public void setCustCannotDeact(String custCanDeact) {
		this.custCannotDeact = custCanDeact;
	}

	public void setLoopConfirm(String loopConfirm) {
		this.loopConfirm = loopConfirm;
	}

	public void setLoopCheck(String loopCheck) {
		this.loopCheck = loopCheck;
	}

	public void setLoopBill(String loopBill) {
		this.loopBill = loopBill;
	}
	
	public void setSmApproveReal(String approveReal) {
		this.smApproveReal = approveReal;
	}
	
	public void setCmApproveReal(String approveReal) {
		this.cmApproveReal = approveReal;
	}
	
	public void setImpConfirmAss(String impConfirmAss) {
		this.impConfirmAss = impConfirmAss;
	}
	
	public void setCusConfirmCon(String cusConfirmCon) {
		this.cusConfirmCon = cusConfirmCon;
	}
	
	public void setSameAsAssign(String sameAsAssign) {
		this.sameAsAssign = sameAsAssign;
	}

	public void setHandoverNull(String handoverNull) {
		this.handoverNull = handoverNull;
	}

	public int getLevel() {
		return this.level;
	}
	
	public void setDevCanAssOwnTask(String devCanAssOwnTask) {
		this.devCanAssOwnTask = devCanAssOwnTask;
	}
		
	/**
	 * Lists the flags as name and value pairs, each ended by a semicolon, for diagnostic output.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
		.append("canBeTaken ").append(canBeTaken).append(";")
		.append("canCreateI").append(canCreateI).append(";")
		.append("createdBy").append(createdBy).append(";")
		.append("implementer").append(implementer).append(";")
		.append("returnTo").append(returnTo).append(";")
		.append("smCanDeact").append(smCanDeact).append(";")
		.append("loopCheck").append(loopCheck).append(";")
		.append("loopBill").append(loopBill).append(";")
		.append("smApproveReal").append(smApproveReal).append(";")
		.append("cmApproveReal").append(cmApproveReal).append(";")
		.append("impConfirmAss").append(impConfirmAss).append(";")
		.append("cusConfirmCon").append(cusConfirmCon).append(";")
		.append("sameAsAssign").append(sameAsAssign).append(";")
		.append("handoverNull").append(handoverNull).append(";")
		.append("userRoleId").append(userRoleId).append(";")
		.toString();
	}
}
