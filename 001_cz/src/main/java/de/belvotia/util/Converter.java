/*
 * Copies the fields of a job pool, user or job bean into a script ObjectImpl, one named property
 * per field, so scripts can read them. Numbers become ExpressionInteger and text becomes
 * ExpressionString with false as the second argument. Flags mostly become ExpressionBoolean,
 * though several are stored as the integers 1 or 0. Each method builds and returns a fresh object.
 */
package de.belvotia.util;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.ObjectImpl;

/**
 * Helper converter class that transforms JAVA objects into objects available
 * for scripting engine.
 */
public class Converter
{

   /**
    * Creates script object pool from JAVA pool
    * 
    * @param jobpool
    *           JAVA pool used as source for script pool
    * @return pool created
    */
   public static ObjectImpl poolToObject(Jobpool jobpool)
   {
      // The pool object is typed pool; property names here are the names scripts use, not the bean
      // getter names.
      ObjectImpl obj = new ObjectImpl("pool");
      obj.setProperty("id", new ExpressionInteger(jobpool.getId()));
      obj.setProperty("name", new ExpressionString(jobpool.getName(), false));
      obj.setProperty("statusId", new ExpressionInteger(jobpool.getStatusId()));
      obj.setProperty("created", new ExpressionString(jobpool.getDate(), false));
      obj.setProperty("customerId", new ExpressionInteger(jobpool.getCustomerId()));
      obj.setProperty("invoiceLoop", new ExpressionBoolean(jobpool.isInvoiceLoop()));
      obj.setProperty("canBeAssigned", new ExpressionBoolean(jobpool.isCanBeAssigned()));
      // canBeTaken is an int in the bean; only the value 1 maps to true, and any other value maps
      // to false.
      obj.setProperty("canBeTaken", new ExpressionBoolean(jobpool.getCanBeTaken() == 1));
      obj.setProperty("devCanCreate", new ExpressionBoolean(jobpool.isDevCanCreate()));
      obj.setProperty("poolType", new ExpressionBoolean(jobpool.isPoolType()));
      obj.setProperty("propZad", new ExpressionInteger(jobpool.getPropZad()));
      obj.setProperty("propDev", new ExpressionInteger(jobpool.getPropDev()));
      obj.setProperty("propDevS", new ExpressionInteger(jobpool.getPropDevS()));
      obj.setProperty("logo", new ExpressionString(jobpool.getLogo(), false));

      obj.setProperty("days", new ExpressionInteger(jobpool.getDays()));
      // smCanCancel, shortLoop, helpdeskActive and showStatistics are exported as 1 or 0 integers
      // rather than booleans, so scripts compare them with numbers.
      obj.setProperty("smCanCancel", new ExpressionInteger((jobpool.isSmCanCancel()) ? 1 : 0));
      obj.setProperty("smApproveReal", new ExpressionBoolean(jobpool.isSmApproveReal()));
      obj.setProperty("cmApproveReal", new ExpressionBoolean(jobpool.isCmApproveReal()));
      obj.setProperty("shortLoop", new ExpressionInteger((jobpool.isShortLoop()) ? 1 : 0));
      obj.setProperty("helpdeskActive", new ExpressionInteger((jobpool.isHelpdeskActive()) ? 1 : 0));
      obj.setProperty("showStatistics", new ExpressionInteger((jobpool.isShowStatistics()) ? 1 : 0));
      obj.setProperty("maxPriority", new ExpressionInteger(jobpool.getMaxPriority()));
      // Czech labels become a nested object with properties 0, 1, 2 and so on, in iteration order.
      // For example, labels [a, b] give property 0 = a and 1 = b. Each element must be a String,
      // or the cast fails.
      if (jobpool.getCzechPriorityLabels() != null)
      {
         ObjectImpl prio = new ObjectImpl("prio");
         int count = 0;
         for (Object o : jobpool.getCzechPriorityLabels())
         {
            String l = (String) o;
            prio.setProperty(String.valueOf(count), new ExpressionString(l, false));
            count++;
         }
         obj.setProperty("priorityCz", prio);
      }
      // English and German labels instead become one string from the collection's toString; any
      // label set that is null is left out.
      if (jobpool.getEnglishPriorityLabels() != null)
         obj.setProperty("priorityEn", new ExpressionString(jobpool.getEnglishPriorityLabels().toString(), false));
      if (jobpool.getGermanPriorityLabels() != null)
         obj.setProperty("priorityDe", new ExpressionString(jobpool.getGermanPriorityLabels().toString(), false));

      // Each rights map is flattened to the toString of its values collection; calling values on a
      // null map would throw a NullPointerException.
      obj.setProperty("prioRights1", new ExpressionString(jobpool.getPriorityRightCustomerManager().values().toString(), false));
      obj.setProperty("prioRights2", new ExpressionString(jobpool.getPriorityRightCustomer().values().toString(), false));
      obj.setProperty("prioRights3", new ExpressionString(jobpool.getPriorityRightServiceManager().values().toString(), false));
      obj.setProperty("prioRights4", new ExpressionString(jobpool.getPriorityRightDeveloper().values().toString(), false));

      // Each visibility property reads the bean flag of the same name, except prjmngSeeManSub,
      // which reads isPrjmngSeeJbmng.
      obj.setProperty("jbmSeeJbm", new ExpressionBoolean(jobpool.isJbmSeeJbm()));
      obj.setProperty("jbmSeeJbmng", new ExpressionBoolean(jobpool.isJbmSeeJbmng()));
      obj.setProperty("jbmSeePrjmng", new ExpressionBoolean(jobpool.isJbmSeePrjmng()));
      obj.setProperty("jbmSeeDev", new ExpressionBoolean(jobpool.isJbmSeeDev()));
      obj.setProperty("jbmngSeeJbm", new ExpressionBoolean(jobpool.isJbmngSeeJbm()));
      obj.setProperty("jbmngSeeJbmng", new ExpressionBoolean(jobpool.isJbmngSeeJbmng()));
      obj.setProperty("jbmngSeePrjmng", new ExpressionBoolean(jobpool.isJbmngSeePrjmng()));
      obj.setProperty("jbmngSeeDev", new ExpressionBoolean(jobpool.isJbmngSeeDev()));
      obj.setProperty("prjmngSeeJbm", new ExpressionBoolean(jobpool.isPrjmngSeeJbm()));
      obj.setProperty("prjmngSeeManSub", new ExpressionBoolean(jobpool.isPrjmngSeeJbmng()));
      obj.setProperty("prjmngSeePrjmng", new ExpressionBoolean(jobpool.isPrjmngSeePrjmng()));
      obj.setProperty("prjmngSeeDev", new ExpressionBoolean(jobpool.isPrjmngSeeDev()));
      obj.setProperty("devSeeJbm", new ExpressionBoolean(jobpool.isDevSeeJbm()));
      obj.setProperty("devSeeJbmng", new ExpressionBoolean(jobpool.isDevSeeJbmng()));
      obj.setProperty("devSeePrjmng", new ExpressionBoolean(jobpool.isDevSeePrjmng()));
      obj.setProperty("devSeeDev", new ExpressionBoolean(jobpool.isDevSeeDev()));

      obj.setProperty("category", new ExpressionString(jobpool.getCategory(), false));
      obj.setProperty("email", new ExpressionString(jobpool.getEmail(), false));

      obj.setProperty("firstItemOfListTasks", new ExpressionString(jobpool.getFirstItemOfListTasks(), false));
      
      return obj;
   }

   /**
    * Creates script object user from JAVA user
    * 
    * @param user
    *           JAVA user used as source for script user
    * @return user created
    */
   public static ObjectImpl userToObject(User user)
   {
      // A null user yields an empty user object rather than an exception, so scripts still receive
      // an object.
      ObjectImpl obj = new ObjectImpl("user");

      if (user == null)
      {
         return obj;
      }

      // Only identity, language, status, name and email fields are exported.
      obj.setProperty("id", new ExpressionInteger(user.getId()));
      obj.setProperty("customerId", new ExpressionInteger(user.getCustomerId()));
      obj.setProperty("langId", new ExpressionInteger(user.getLangid()));
      obj.setProperty("statusId", new ExpressionInteger(user.getStatusid()));
      obj.setProperty("status", new ExpressionString(user.getStatusStr(), false));
      obj.setProperty("lastname", new ExpressionString(user.getLastname(), false));
      obj.setProperty("firstname", new ExpressionString(user.getFirstname(), false));
      obj.setProperty("username", new ExpressionString(user.getUsername(), false));
      obj.setProperty("email", new ExpressionString(user.getEmail(), false));

      return obj;
   }

   /**
    * Creates script object task from JAVA task
    * 
    * @param job
    *           JAVA job used as source for script task
    * @return task created
    */
   public static ObjectImpl taskToObject(Job job)
   {
      // The task object is typed task; it is the kind of object TaskComparator compares.
      ObjectImpl obj = new ObjectImpl("task");
      obj.setProperty("id", new ExpressionInteger(job.getId()));
      obj.setProperty("idx", new ExpressionInteger(job.getIdx()));
      // Exported as sequenceId, the name the default sort rule uses as its last tiebreak.
      obj.setProperty("sequenceId", new ExpressionInteger(job.getJobSeqId()));
      obj.setProperty("name", new ExpressionString(job.getName(), false));
      obj.setProperty("desc", new ExpressionString(job.getDescription(), false));
      obj.setProperty("poolId", new ExpressionInteger(job.getJobpoolId()));
      obj.setProperty("stateId", new ExpressionInteger(job.getStateId()));
      obj.setProperty("deadline", new ExpressionString(job.getDeadline(), false));
      // createdBy is dereferenced with no null check, so every job needs a creator. takenBy falls
      // back to 0 when the task has not been taken.
      obj.setProperty("createdBy", new ExpressionInteger(job.getCreatedBy().getId()));
      obj.setProperty("createdDate", new ExpressionString(job.getCreatedDate(), false));
      obj.setProperty("takenBy", new ExpressionInteger((job.getTakenBy() != null) ? job.getTakenBy().getId() : 0));
      obj.setProperty("takenDate", new ExpressionString(job.getTakenDate(), false));
      obj.setProperty("invoice", new ExpressionString(job.getInvoice(), false));
      obj.setProperty("price", new ExpressionString(job.getPrice(), false));
      obj.setProperty("dph", new ExpressionString(job.getDph(), false));
      obj.setProperty("hdName", new ExpressionString(job.getHelpdeskUserName(), false));
      obj.setProperty("hdPhone", new ExpressionString(job.getHelpdeskPhone(), false));
      obj.setProperty("hdEmail", new ExpressionString(job.getHelpdeskEmail(), false));
      obj.setProperty("componentId", new ExpressionInteger(job.getComponentId()));
      obj.setProperty("hdCompany", new ExpressionString(job.getHelpdeskCompany(), false));
      // Priority is exported as its decimal text, for example 3 becomes the string 3, not as an
      // integer.
      obj.setProperty("priority", new ExpressionString(String.valueOf(job.getPriority()), false));

      return obj;
   }
}
