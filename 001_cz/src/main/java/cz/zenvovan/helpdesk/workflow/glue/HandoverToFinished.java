/*
 * Workflow glue that stamps the job's finished date with the current time and, for pools whose
 * pool-type flag is off, also copies that value to the handover date.
 */
package cz.zenvovan.helpdesk.workflow.glue;

import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.Map;

import org.apache.log4j.Logger;

public class HandoverToFinished implements Glue {

	@Override
	public Object perform(Object parameters) {
		Map<String, Object> params = (Map<String,Object>)parameters;
		Job job = (Job)params.get("job");
		// The map must also hold the jobpool under "pool", since it is dereferenced below.
		Jobpool pool = (Jobpool)params.get("pool");
		
		// first, set finished date.
		job.setFinished( Utils.Date2SQL(System.currentTimeMillis()) );
		
		// if taskpool is NOT pool then set the handover date too
		if (! pool.isPoolType() ) {
			job.setHandover( job.getFinished() );
			Logger.getLogger(HandoverToFinished.class).info("FINISHED -> HANDOVER");
		}
		
		return null;
	}

}
