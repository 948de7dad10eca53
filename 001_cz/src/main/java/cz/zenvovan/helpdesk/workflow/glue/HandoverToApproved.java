/*
 * Workflow glue that stamps the current time on the job's approved date, copies it to the handover
 * date, then logs the step.
 */
package cz.zenvovan.helpdesk.workflow.glue;

import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.Map;

import org.apache.log4j.Logger;

public class HandoverToApproved implements Glue {

    @Override
    public Object perform(Object parameters) {
        Map<String, Object> params = (Map<String,Object>)parameters;
        Job job = (Job)params.get("job");
        job.setApproved(Utils.Date2SQL(System.currentTimeMillis()));
        // Reads back the value just set, so both dates hold the same converted timestamp.
        job.setHandover(job.getApproved());
        Logger.getLogger(HandoverToApproved.class).info("APPROVED -> HANDOVER");
        return null;
    }
}
