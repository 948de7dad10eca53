/*
 * Runs automatic ABC rules for one component. On each loop it loads the customer's ABC tasks as
 * script objects and picks each task not handled before that meets all registered conditions. It
 * runs the registered actions on that task and records a history comment for it. The ids of
 * handled tasks are kept on the component and stored back after each pass. getTasks builds each
 * task object from jobs, jobpools and dynamic fields in the component's language. addComment and
 * replaceMailsPlaceholders fill the comment templates held in the component's custom values.
 */
package cz.zenvovan.helpdesk.agents;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbcComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.DynamicString;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.taskpool.FunctionListTasks;
import de.belvotia.util.Converter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class AbcAgent extends StandardAgent {
  /**
   * Hash sets, so conditions and actions run in no fixed order and an equal entry added twice is
   * kept once.
   */
  protected Collection<AbcCondition> conditions;
  protected Collection<AbcAction> actions;
  protected int customer;
  protected int componentId;
  protected ComponentBuilder builder;

  private static Logger log = Logger.getLogger(AbcAgent.class);


  /** Creates a new instance of AbcAgent with the given name and group for the given component. If comp is null,
   * a default customer and component id are used.
   */
  public AbcAgent(String name, String group, AbcComponent comp) {
    super(name, group);

    if(comp != null) {
      customer = comp.getCustomer();
      componentId = comp.getComponentId();
    } else {
      // Fallback customer and component id used when no component is given.
      customer = 1;
      componentId = 1234;
    }

    actions = new HashSet<AbcAction>();
    conditions = new HashSet<AbcCondition>();
    // Serves every later lookup of components, labels and dynamic fields.
    builder = HelpdeskFactory.newInstance().getComponentBuilder();
  }


  @Override
  public int getId() {
    // The agent id is the component id.
    return getComponentId();
  }

  public int getComponentId() {
    return componentId;
  }


  /** Resets all conditions and actions.
   */
  public void reset() {
    // With both sets empty, loop still treats every unhandled task as matching. No action runs,
    // but the task's id is recorded and a comment is written.
    actions = new HashSet<AbcAction>();
    conditions = new HashSet<AbcCondition>();
  }


  /** Adds a new condition. */
  public void add(AbcCondition c) {
    conditions.add(c);
  }


  /** Adds a new action. */
  public void add(AbcAction a) {
    actions.add(a);
  }


  @Override
  public synchronized void loop() {
    // get tasks from DB
    try {
      AbcComponent comp = builder.getAbcComponent(componentId);
      if(!comp.isActive()) {
        return;
      }

      // Handled tasks are matched by the string form of the task's "id" property.
      Collection<String> applied = comp.getTasks();
      Collection tasks = getTasks(comp.getLangId());
      log.debug("# tasks for ABC component " + getId() + ": " + tasks.size());
      Iterator iter = tasks.iterator();
      Iterator iter2;

      try {
        while(iter.hasNext()) {
          ObjectImpl task = (ObjectImpl) iter.next();

          if(!applied.contains(task.getProperty("id").toString())) {
            // A task passes only if every condition holds, which is also the case when there are
            // none. Checking stops at the first failing condition.
            boolean ok = true;

            for(AbcCondition condition : conditions) {
              AbcCondition cond = condition;

              if(!cond.isFullfilled(task)) {
                ok = false;
                break;
              }
            }

            if(ok) {
              iter2 = actions.iterator();

              while(iter2.hasNext()) {
                AbcAction action = (AbcAction) iter2.next();
                action.perform(task);
              }

              // The id is recorded only after all actions have run. If an action throws, this task
              // stays unrecorded, the finally block still stores the ids gathered so far, and the
              // outer catch logs the exception and ends the pass.
              applied.add(task.getProperty("id").toString());
              addComment(task, comp);
            }
          }
        }

      } finally {
        // The component is reloaded and the applied ids are stored on the fresh instance, also
        // when processing threw.
        comp = builder.getAbcComponent(componentId);
        comp.setTasks(applied);
        comp.storeAndClose();
      }
    } catch (Exception e) {
      log.error(e);
      e.printStackTrace();
    }
  }


  protected Collection getTasks(int langId) throws SQLException {
    Collection<ObjectImpl> tasks = new HashSet<ObjectImpl>();
    Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();

    // Language id 1 selects en, 3 selects de, and any other id selects cs. The resource bundle
    // supplies texts for the task objects.
    String lang = "cs";

    if(langId == 1) {
      lang = "en";
    } else if(langId == 3) {
      lang = "de";
    }

    ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));


    jobpools.setStatusFilter(1);

    // Indexed by id so each job can look up its jobpool.
    final List<Jobpool> jobpoolsList = jobpools.list(customer, langId);
    final Map<Integer, Jobpool> jobpoolsMap = new HashMap<Integer, Jobpool>();

    for(Jobpool j : jobpoolsList) {
      jobpoolsMap.put(j.getId(), j);
    }

    Map<Integer, TreeSet<UsedDynamicFieldBean>> usedDynamicFieldsMap = new HashMap<Integer, TreeSet<UsedDynamicFieldBean>>();
    Map<Integer, Object> conds = new HashMap<Integer, Object>();
    List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(jobpoolsMap.keySet());
    Set<Integer> idDynamicFieldsSet = new HashSet<Integer>();

    // Collects the distinct dynamic field ids and groups the used-field records per jobpool,
    // ordered by UsedDynamicFieldComparator. A record that this comparator treats as equal to one
    // already in the jobpool's set is dropped.
    for(UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
      idDynamicFieldsSet.add(udfb.getIdDynamicField());

      if(usedDynamicFieldsMap.containsKey(udfb.getIdJobpool())) {
        TreeSet<UsedDynamicFieldBean> usedDynamicField = usedDynamicFieldsMap.get(udfb.getIdJobpool());
        usedDynamicField.add(udfb);
      } else {
        TreeSet<UsedDynamicFieldBean> usedDynamicField = new TreeSet<UsedDynamicFieldBean>(new UsedDynamicFieldComparator());
        usedDynamicField.add(udfb);
        usedDynamicFieldsMap.put(udfb.getIdJobpool(), usedDynamicField);
      }
    }

    conds.clear();
    conds.put(240, String.valueOf(langId));

    // Labels for the language are fetched once and reused for every field.
    Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);
    Map<Integer, DynamicFieldBean> dynamicFieldBeans = new HashMap<Integer, DynamicFieldBean>();

    for(Integer idInteger : idDynamicFieldsSet) {
      HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(idInteger);

      // Only initialized fields are kept, but every field is closed.
      if(hdf.isInitialized()) {
        hdf.loadLabels(idLabelForLang);
        hdf.loadOptions(idLabelForLang);

        DynamicFieldBean dfb = hdf.getAsBean();
        dfb.setShowLabel(dfb.getLabel(langId).getValue());

        dynamicFieldBeans.put(dfb.getId(), dfb);
      }

      hdf.close();
    }

    List jobs = TaskpoolLowLevelDomain.getInstance().getJobs().getJobABC(customer);

    // Each ABC job of the customer becomes one task object. The pool and deadline properties are
    // added on top of what getTaskAsObjectImpl fills in.
    for(Object objectJob : jobs) {
      Job job = (Job) objectJob;
      Jobpool jobpool = jobpoolsMap.get(job.getJobpoolId());

      conds.clear();
      conds.put(53, job.getId());

      ObjectImpl taskObj = FunctionListTasks.getTaskAsObjectImpl(job, jobpool, usedDynamicFieldsMap, dynamicFieldBeans, res, langId);

      taskObj.setProperty("pool", Converter.poolToObject(jobpool));
      taskObj.setProperty("deadline", new ExpressionString(job.getDeadlineDb(), false));

      tasks.add(taskObj);
    }

    return tasks;
  }


  protected void addComment(ObjectImpl task, AbcComponent comp) {
    // One new bundle id per comment.
    String commentBundleId = Utils.generateUniqueID();
    User u = new User();
    u.setId(0);

    HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates();

    Iterator i;
    Set propertyNames = task.getPropertyNames();
    String name;
    i = propertyNames.iterator();

    // custom(1) is the subject template, custom(2) the body template and custom(0) the mail list.
    String sub = comp.getCustom(1);

    while(i.hasNext()) {
      name = (String) i.next();

      String key = "<#task." + name + ">";

      // Each property fills its <#task.name> placeholder, and the dynamicFields property also
      // expands its fields. Example: subject "Task <#task.id>" with id 42 becomes "Task 42".
      sub = replaceDynamicFields(sub, name, task);

      sub = DynamicString.replace(sub, key, task.getProperty(name).toString(), false);
    }

    // Dynamic-field placeholders left without a value are removed; other unmatched <#task...>
    // placeholders stay.
    sub = sub.replaceAll("<#task\\.dynamicFields\\.\\w*>", "");
    i = propertyNames.iterator();
    String text = comp.getCustom(2);

    while(i.hasNext()) {
      name = (String) i.next();

      String key = "<#task." + name + ">";

      text = replaceDynamicFields(text, name, task);
      text = DynamicString.replace(text, key, task.getProperty(name).toString(), false);
    }

    text = text.replaceAll("<#task\\.dynamicFields\\.\\w*>", "");

    // Gives the subject, the resolved mail list in parentheses, then the body, for example "Task
    // 42 (...) : text".
    String comment = sub + " (" + replaceMailsPlaceholders(comp.getCustom(0), task) + ") : " + text;

    // comment
    HistoryState hs = new HistoryState();
    // Stored as a history state created by a user with id 0, with fixed priority and state id
    // values and the component's comment type.
    hs.setComments(comment);
    hs.setPriority(-1);
    hs.setJobURL("");
    hs.setStateId(-5);
    // The task's "id" property must parse as an int.
    hs.setJobId(Integer.parseInt(task.getProperty("id").toString()));
    hs.setCreatedBy(u);
    hs.setPubId(comp.getCommentType());
    hs.setBundleId(commentBundleId);
    hss.create(hs);
  }

  /**
   * Replaces each <#word> placeholder with the result of computeReplacementString; an unknown word
   * becomes an empty string. quoteReplacement makes dollar signs and backslashes in names and
   * emails copy literally instead of acting as group references.
   */
  public static String replaceMailsPlaceholders(String mails, ObjectImpl task) {
    Pattern myPattern = null;
    Matcher myMatcher = null;
    StringBuffer myStringBuffer = new StringBuffer();

    // Compile regular expression
    myPattern = Pattern.compile("<#\\w*>");

    // Replace all occurrences of pattern in input
    myMatcher = myPattern.matcher(mails);

    while(myMatcher.find()) {
      myMatcher.appendReplacement(myStringBuffer, Matcher.quoteReplacement(computeReplacementString(myMatcher.group(), task)));
    }

    myMatcher.appendTail(myStringBuffer);

    return myStringBuffer.toString();

  }

  private static String computeReplacementString(String subText, ObjectImpl task) {
    StringBuffer sb = new StringBuffer();
    int roleId = 0;

    // The plural names are tested before the singular branches below. "submitters" also contains
    // "submitter" and "implementers" contains "implementer", so a list placeholder would otherwise
    // resolve to one person.
    if(subText.contains("managersOfSubmitters")) {
      roleId = 16;
    } else if(subText.contains("submitters")) {
      roleId = 2;
    } else if(subText.contains("serviceManagers")) {
      roleId = 4;
    } else if(subText.contains("implementers")) {
      roleId = 8;
    }

    if(roleId > 0) {
      // Takes the role members of the task's pool. Only users with status 1 are appended, as
      // "First Last<mail>" separated by ";".
      List users = TaskpoolLowLevelDomain.getInstance().getAccessLists().getUserIdForPoolAndRole(Integer.parseInt(task.getProperty("poolId").toString()), roleId);
      int index = 0;

      for(Object uid : users) {
        index++;

        User user = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(Integer.parseInt(uid.toString()));

        if(user.getStatusid() == 1) {
          sb.append(user.getFirstname()).append(" ").append(user.getLastname()).append("<").append(user.getEmail()).append(">");

          if(index != users.size()) {
            sb.append(";");
          }
        }
      }
    } else if(subText.contains("submitter")) {
      Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(Integer.parseInt(task.getProperty("id").toString()));
      User creator = job.getCreatedBy();

      // With no creator user, or a creator id of 0, falls back to the name and email stored on the
      // job.
      if((creator == null) || (creator.getId() == 0)) {
        sb.append(job.getHelpdeskUserName()).append("<").append(job.getHelpdeskEmail()).append(">");
      } else {
        sb.append(creator.getFirstname()).append(" ").append(creator.getLastname()).append("<").append(creator.getEmail()).append(">");
      }
    } else if(subText.contains("implementer")) {
      Job job = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(Integer.parseInt(task.getProperty("id").toString()));
      User impl = job.getTakenBy();

      // If no one has taken the job, the placeholder becomes an empty string.
      if(impl != null) {
        sb.append(impl.getFirstname()).append(" ").append(impl.getLastname()).append("<").append(impl.getEmail()).append(">");
      }
    }

    return sb.toString();
  }


  /**
   * Returns the text unchanged for any other property. For dynamicFields, each field of the task's
   * dynamicFields object replaces its <#task.dynamicFields.name> placeholder.
   */
  private String replaceDynamicFields(String text, String property, ObjectImpl task) {
    String result = text;

    if(property.equals("dynamicFields")) {
      ObjectImpl fields = (ObjectImpl) task.getProperty("dynamicFields");
      Set propertyNames = fields.getPropertyNames();

      for(Object propertyName : propertyNames) {
        String name = (String) propertyName;
        String key = "<#task.dynamicFields." + name + ">";

        result = DynamicString.replace(result, key, fields.getProperty(name).toString(), false);
      }
    }

    return result;
  }
}
