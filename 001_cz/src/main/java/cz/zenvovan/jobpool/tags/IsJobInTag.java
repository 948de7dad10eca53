/*
 * JSP tag that includes its body when the job bean's state id belongs to the group named by the
 * state attribute: new 0, taken 10 or 13, finished 20 or 23, approved 25, confirmed 30, invoiced
 * 35, disabled 40, archived 50. Names must equal the lowercase constants exactly.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The test class for global job state
 * New
 * Taken
 * Finished
 * Approved
 * Confirmed
 * Invoiced
 * Disabled
 * Archived
 * 
 */
public class IsJobInTag extends TagSupport
	{
		public static final String NEW="new";
		public static final String TAKEN="taken";
		public static final String FINISHED="finished";
		public static final String APPROVED="approved";
		public static final String CONFIRMED="confirmed";
		public static final String INVOICED="invoiced";
		public static final String DISABLED="disabled";
		public static final String ARCHIVED="archived";
		
		/**
		 * Set from the tag attribute; null means no group was chosen.
		 */
		String state=null;

		public IsJobInTag() {
			super();
		}
	
	
		public int doStartTag() throws JspException 
			{
			// jen do bean jobu dame cist
			Job j=(Job)pageContext.findAttribute("job");
			// An unset state attribute or a missing job bean skips the body before any comparison.
			if (j==null || state==null)			
				return SKIP_BODY;
			
			if (j.getStateId()==0 && state.equals(NEW))
				return EVAL_BODY_INCLUDE;
			
			// Example: state "taken" with job state 13 includes the body; job state 16 matches no
			// group here, so it is skipped.
			if ((j.getStateId()==10 || j.getStateId()==13) && state.equals(TAKEN))
				return EVAL_BODY_INCLUDE;
			
			if ((j.getStateId()==20 || j.getStateId()==23) && state.equals(FINISHED))
				return EVAL_BODY_INCLUDE;
				
			if (j.getStateId()==25 && state.equals(APPROVED))
				return EVAL_BODY_INCLUDE;
				
			if (j.getStateId()==30 && state.equals(CONFIRMED))
				return EVAL_BODY_INCLUDE;
				
			if (j.getStateId()==35 && state.equals(INVOICED))
				return EVAL_BODY_INCLUDE;

			if (j.getStateId()==40 && state.equals(DISABLED))
				return EVAL_BODY_INCLUDE;
								
			if (j.getStateId()==50 && state.equals(ARCHIVED))
				return EVAL_BODY_INCLUDE;
								
			return SKIP_BODY;
			}
		
		/**
		 * @return
		 */
		public String getState()
			{
				return state;
			}

		/**
		 * @param string
		 */
		public void setState(String string)
			{
				state = string;
			}

	}
