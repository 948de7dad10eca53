/*
 * Workflow glue that logs the step and blanks the job's handover, approved and finished dates. The
 * parameter map must hold the job under "job".
 */
package cz.zenvovan.helpdesk.workflow.glue;

import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.jobpool.beans.Job;

import java.util.Map;

import org.apache.log4j.Logger;

public class HandoverReturned implements Glue {

	@Override
	public Object perform(Object parameters) {
		Logger.getLogger(HandoverReturned.class).info("HANDOVER -> returned");

		Map<String, Object> params = (Map<String,Object>)parameters;
		Job job = (Job)params.get("job");
		job.setHandover("");
		job.setApproved("");
		job.setFinished("");

		return null;
	}

}
