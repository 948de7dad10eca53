/*
 * Creates a job in a jobpool from the script's arguments, then writes its history entries and
 * sends a mail and a notification. The job's state comes from the pool's approval and
 * confirm-assignment settings. The job is saved first so its id can key up to three history
 * entries that share one bundle id. Dates arrive as millisecond strings and are stored formatted.
 * The result is true once every step has run.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.Function;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FunctionCreateTask extends Function {

  /**
   * Returns the new instance of the function.
   * @param  name name of the function
   */
  public FunctionCreateTask(String name) {
    super(name);
    this.addParamName("PoolId");
    this.addParamName("Name");
    this.addParamName("StateId");
    this.addParamName("Description");
    this.addParamName("Deadline");
    this.addParamName("Priority");
    this.addParamName("CreatedBy");
    this.addParamName("CreatedDate");
    this.addParamName("AssignedBy");
    this.addParamName("AssignedDate");
  }

  /**
   * Execute the function.
   */
  public void execute() {
    Job job = new Job();
    // Shared by every history entry written below, grouping them into one bundle.
    String commentBundleId = Utils.generateUniqueID();
    
    Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();
    int jobpoolId = getVariableAsInt("PoolId");
    Jobpool jobpool = jobpools.getSmallJobpool(jobpoolId);
    
    // Pool approval gives state 1. Otherwise an assignee with confirm-assignment equal to "true"
    // gives 3, and an assignee without it gives 16. No assignee (-1) leaves 0. Example: no
    // approval, AssignedBy 7 and setting "false" give 16.
    int stateId = 0;
    int idAssigned = getVariableAsInt("AssignedBy");
    
    if (jobpool.isSmApproveReal()){
      stateId = 1;
    } else if (idAssigned != -1 && jobpool.getImpConfirmAss().equals("true")){
      stateId = 3;
    } else if (idAssigned != -1 && !jobpool.getImpConfirmAss().equals("true")) {
      stateId = 16;
    }
    
    job.setJobpoolId(jobpoolId);
    job.setName(this.getVariable("Name").toString());
    job.setStateId(stateId);
    job.setDescription(this.getVariable("Description").toString());    
    int priority = getVariableAsInt("Priority");
    job.setPriority(priority);
    User creater = new User();
    creater.setId(getVariableAsInt("CreatedBy"));
    job.setCreatedBy(creater);
    User assigned = new User();
    assigned.setId(idAssigned);
    // In state 1 the job gets no taker, even when AssignedBy is set.
    if (stateId != 1) {
      job.setTakenBy(assigned);
    }
    // Each date is read as epoch milliseconds; a non-numeric value throws here, before the job is
    // saved.
    Date createdDate = new Date(Long.parseLong(this.getVariable("CreatedDate").toString()));
    Date asssignedDate = new Date(Long.parseLong(this.getVariable("AssignedDate").toString()));
    Date deadline = new Date(Long.parseLong(this.getVariable("Deadline").toString()));    
    // Day and month have no leading zero, and formatting uses the JVM's default time zone.
    DateFormat format = new SimpleDateFormat("d.M.yyyy");
    job.setCreatedDate(format.format(createdDate));
    job.setTakenDate(format.format(asssignedDate));
    job.setDeadline(format.format(deadline));    
    
    Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs();
    jobs.create(job);
    
    int jobId = job.getId();

    HistoryStates historyStates = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
    HistoryState created = new HistoryState(); 
    created.setJobId(jobId);
    // Records only 1 or 0, not the 3 or 16 set on the job; the assignment gets its own entry.
    if (jobpool.isSmApproveReal()){
      created.setStateId(1);
    } else {
      created.setStateId(0);
    } 
    created.setCreatedBy(creater);
    created.setPriority(priority);
    created.setCreated(format.format(createdDate));
    created.setBundleId(commentBundleId);
    historyStates.create(created);
    HistoryState deadlineHistoryState = new HistoryState();
    // State 60 carries the formatted deadline in its comments; this entry and the assignment entry
    // use priority -1 instead of the real one.
    deadlineHistoryState.setStateId(60);
    deadlineHistoryState.setJobId(jobId);
    deadlineHistoryState.setCreatedBy(creater);
    deadlineHistoryState.setComments(format.format(deadline));
    deadlineHistoryState.setCreated(format.format(createdDate));
    deadlineHistoryState.setPriority(-1);
    deadlineHistoryState.setBundleId(commentBundleId);
    historyStates.create(deadlineHistoryState);
    // Written for any positive assignee id, even when approval put the job in state 1; its state
    // follows the same 16 or 3 rule.
    if (assigned.getId() > 0) {
      HistoryState assignedHistoryState = new HistoryState();
      if (!jobpool.getImpConfirmAss().equals("true")) {
        assignedHistoryState.setStateId(16);
      } else {
        assignedHistoryState.setStateId(3);
      }      
      assignedHistoryState.setCreated(format.format(asssignedDate));
      assignedHistoryState.setJobId(jobId);
      assignedHistoryState.setCreatedBy(creater);
      assignedHistoryState.setAssignedTo(assigned);
      assignedHistoryState.setPriority(-1);
      assignedHistoryState.setBundleId(commentBundleId);
      historyStates.create(assignedHistoryState);
    }
        
    // The assignee id passed here may be -1 or 0 when nobody was assigned.
    MailImpl.send(job, created, creater, false, false, assigned.getId(), new HashMap(), new HashMap(), new ArrayList(), priority);      

    NotificationSender.send(job, created);
    setResult(new ExpressionBoolean(true));
  }
}
