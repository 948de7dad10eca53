package cz.zenvovan.helpdesk.workflow.glue;

import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.Map;

/**
 * Glue automaticky pro divku handover -> HandoverConfirmed
 */
public class HandoverConfirmed implements Glue {

	@Override
	public Object perform(Object parameters) {
		// Parameters must be a Map with the Job under "job"; confirmed gets the current time.
		Map<String, Object> params = (Map<String,Object>)parameters;
		Job job = (Job)params.get("job");
		// TODO: How to better work with the dates?
		job.setConfirmed( Utils.Date2SQL( System.currentTimeMillis()) );
		return null;
	}

}
