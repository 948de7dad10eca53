/*
 * Lists every task of one pool, given by the "poolId" parameter, as a script object keyed "0",
 * "1", …. Each task object has the job's own properties. Where a linked inquiry exists, the object
 * also gets contact metatags and the dynamic fields the user's role may see. Work that is the same
 * for every task is done once before the loop: the inquiries are loaded into a map, the labels for
 * the user's language are loaded, and the visible field definitions are loaded. The per-task loop
 * then only resolves stored values against those shared definitions.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskInquiry;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class FunctionGetTasks extends Function {

    /**
     * Shared by every instance and created lazily on the first execute.
     */
    protected static ComponentBuilder builder;

    public FunctionGetTasks(String name) {
        super(name);

        addParamName("poolId");
    }

    @Override
    public void execute() {

        // Collects one task object per job in the order returned by getAllJobs, then numbered at
        // the end.
        List list = new ArrayList();

        if (builder == null)
            builder = HelpdeskFactory.newInstance().getComponentBuilder();

        ResourceBundle res = ScriptEnvironment.getResource();

        AccessLists al = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        Map user = ScriptEnvironment.getUser();
        int langId = (Integer) user.get("langId");
        int poolId = getVariableAsInt("poolId");

        // The user's role in this pool selects which visibility entry of each used field applies.
        int role = al.getRoleForUser((Integer) user.get("id"), poolId);

        Jobs jobsDomain = TaskpoolLowLevelDomain.getInstance().getJobs();

        // The ids from getNextJobList are turned into strings, because the inquiry query below
        // takes a set of string values under key 53.
        List jobIdList = jobsDomain.getNextJobList(poolId);
        Iterator iterator = jobIdList.iterator();
        Set taskIdSet = new HashSet();
        while (iterator.hasNext()) {
            int id = ((Integer) iterator.next()).intValue();
            taskIdSet.add(String.valueOf(id));
        }

        Map conds = new HashMap();
        conds.put(new Integer(53), taskIdSet);
        Collection tasks = builder.getHelpdeskInquiryCollection(conds);

        // map for tasks
        Map taskMap = new HashMap();
        // Maps the value of each inquiry's metatag 53, read as an int, to its open inquiry. If two
        // inquiries share that value, the later one replaces the earlier. An inquiry is closed
        // only when a job with that id reaches it in the loop below.
        Iterator taskIterator = tasks.iterator();
        while (taskIterator.hasNext()) {
            int id = ((Integer) taskIterator.next()).intValue();
            HelpdeskInquiry task = builder.getHelpdeskInquiry(id);
            taskMap.put(new Integer(task.getMetatagAsInt(53)), task);
        }

        conds.clear();
        // Loads the label records for the user's language once. They are passed to loadLabels and
        // loadOptions, so field definitions are not loaded again for each task.
        conds.put(new Integer(240), String.valueOf(langId));
        Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);

        // The same map is cleared and reused, so this query carries only the pool condition.
        conds.clear();
        // map for retriving only relevant fields
        conds.put(new Integer(227), String.valueOf(poolId));
        Collection usedDynamicFieldCollection = builder.getHelpdeskUsedDynamicFieldCollection(conds);
        // The comparator sets the output order of the fields and drops beans it compares equal.
        TreeSet usedDynamicField = new TreeSet(new UsedDynamicFieldComparator());

        // collects used dynamic field, where the user has right of view
        Iterator usedFieldIterator = usedDynamicFieldCollection.iterator();
        while (usedFieldIterator.hasNext()) {
            int idUsedField = ((Integer) usedFieldIterator.next()).intValue();
            HelpdeskUsedDynamicField hudf = builder.getHelpdeskUsedDynamicField(idUsedField);
            // Used fields that fail to initialize are left out; a visible field is kept only when
            // its role entry is true.
            if (hudf.isInitialized()) {
                hudf.loadVisibles();
                UsedDynamicFieldBean udfb = hudf.getAsBean();
                Boolean isVisible = (Boolean) udfb.getVisible().get(new Integer(role));
                if (isVisible.booleanValue())
                    usedDynamicField.add(udfb);
                hudf.close();
            }
        }

        // loads dynamic fields for this jobpool
        Map dynamicFieldBeans = new HashMap();
        Iterator usedDynamicFieldIterator = usedDynamicField.iterator();
        while (usedDynamicFieldIterator.hasNext()) {
            UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldIterator.next();
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
            if (hdf.isInitialized()) {
                hdf.loadLabels(idLabelForLang);
                hdf.loadOptions(idLabelForLang);
                DynamicFieldBean dfb = hdf.getAsBean();
                dfb.setShowLabel(dfb.getLabel(langId).getValue());
                dynamicFieldBeans.put(new Integer(dfb.getId()), dfb);
            }
            // Closed after its bean is taken, including when it did not initialize.
            hdf.close();
        }

        // search all task in this jobpool
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobpoolId", poolId);
        // All jobs of the pool are returned here, not only those from getNextJobList, so some jobs
        // may have no inquiry in taskMap.
        List jobs = jobsDomain.getAllJobs(p);

        iterator = jobs.iterator();
        while (iterator.hasNext()) {
            Job job = (Job) iterator.next();

            int id = job.getId();
            int idx = job.getIdx();
            String name = job.getName();
            String desc = job.getDescription();
            int stateId = job.getStateId();

            ObjectImpl obj = new ObjectImpl("task");

            obj.setProperty("id", new ExpressionInteger(id));
            obj.setProperty("idx", new ExpressionInteger(idx));
            obj.setProperty("sequenceId", new ExpressionInteger(job.getJobSeqId()));

            obj.setProperty("name", new ExpressionString(name, false));
            obj.setProperty("desc", new ExpressionString(desc, false));
            obj.setProperty("poolId", new ExpressionInteger(poolId));
            obj.setProperty("stateId", new ExpressionInteger(stateId));
            obj.setProperty("deadline", new ExpressionString(job.getDeadline(), false));

            // A job without a creator or taker gets 0 as the id.
            obj.setProperty("createdBy", new ExpressionInteger(job.getCreatedBy() != null ? job.getCreatedBy().getId() : 0));
            obj.setProperty("createdDate", new ExpressionString(job.getCreatedDate(), false));

            obj.setProperty("takenBy", new ExpressionInteger(job.getTakenBy() != null ? job.getTakenBy().getId() : 0));
            obj.setProperty("takenDate", new ExpressionString(job.getTakenDate(), false));

            obj.setProperty("invoice", new ExpressionString(job.getInvoice(), false));
            obj.setProperty("price", new ExpressionString(job.getPrice(), false));
            obj.setProperty("dph", new ExpressionString(job.getDph(), false));

            // Jobs with no matching inquiry keep only the job properties, with no hd* fields,
            // priority, componentId or dynamic fields.
            if (taskMap.containsKey(new Integer(id))) {
                HelpdeskInquiry task = (HelpdeskInquiry) taskMap.get(new Integer(id));

                if (task.isInitialized()) {
                    task.loadValuesDynField();
                    obj.setProperty("hdName", new ExpressionString(task.getMetatag(7), false));
                    obj.setProperty("hdPhone", new ExpressionString(task.getMetatag(11), false));
                    obj.setProperty("hdEmail", new ExpressionString(task.getMetatag(8), false));
                    obj.setProperty("componentId", new ExpressionInteger(task.getComponentId()));

                    obj.setProperty("priority", new ExpressionString(task.getMetatag(100), false));

                    ObjectImpl dynamicFieldsInField = new ObjectImpl("dynamicFieldsInField");
                    ObjectImpl dynamicFields = new ObjectImpl("dynamicFields");
                    // Numbers only the fields actually emitted, so keys stay contiguous even when
                    // fields are skipped or have no value.
                    int counter = 0;
                    Map values = task.getValuesDynFieldMap();
                    synchronized (values) {
                    usedDynamicFieldIterator = usedDynamicField.iterator();
                    while (usedDynamicFieldIterator.hasNext()) {
                        UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldIterator.next();
                        DynamicFieldBean dfb = (DynamicFieldBean) dynamicFieldBeans.get(new Integer(udfb.getIdDynamicField()));
                        // Skips visible fields whose definition did not initialize and so has no
                        // entry in dynamicFieldBeans.
                        if (dfb == null)
                            continue;

                        String showValue = null;
                        if (values.containsKey(new Integer(dfb.getId()))) {
                            String value = (String) values.get(new Integer(dfb.getId()));

                            // These types show the stored value unchanged.
                            if (dfb.getType() == 5
                                    || dfb.getType() == 4
                                    || dfb.getType() == 10
                                    || dfb.getType() == 12
                                    || dfb.getType() == 9
                                    || dfb.getType() == 11)
                                showValue = value;

                            // Checkbox type: only "on" maps to the "on" text; any other value maps
                            // to the "off" text.
                            if (dfb.getType() == 3) {
                                if (value.equals("on"))
                                    showValue = res.getString("dynamicField.checkbox.on");
                                else
                                    showValue = res.getString("dynamicField.checkbox.off");
                            }

                            if (dfb.getType() == 1
                                    || dfb.getType() == 2) {
                                // Unlike the single-task function, an empty stored value also
                                // becomes an empty string here. Otherwise the option whose
                                // identifier matches gives the label, and a value with no match
                                // leaves showValue null.
                                if (!value.equals("neni") && !value.equals("")) {
                                    Set options = dfb.getOptions();
                                    synchronized (options) {
                                        Iterator optionIterator = options.iterator();
                                        while (optionIterator.hasNext()) {
                                            OptionDynamicFieldBean option = (OptionDynamicFieldBean) optionIterator.next();
                                            if (value.equals(option.getOptionIdent()))
                                                showValue = option.getLabel(langId).getValue();
                                        }
                                    }
                                }
                                else
                                    showValue = "";
                            }

                            ObjectImpl field = new ObjectImpl("dynamicField");
                            field.setProperty("name", new ExpressionString(dfb.getShowLabel(), false));
                            field.setProperty("value", new ExpressionString(showValue, false));
                            // Each value is published two ways: as a numbered name and value pair
                            // in dynamicFieldsInField, and keyed by the field's internal name in
                            // dynamicFields. If two fields share a name, the later one overwrites
                            // the earlier in dynamicFields only.
                            dynamicFieldsInField.setProperty(String.valueOf(counter), field);
                            dynamicFields.setProperty(dfb.getName(), new ExpressionString(showValue, false));
                            counter++;
                        }
                    }
                    }
                    obj.setProperty("dynamicFieldsInField", dynamicFieldsInField);

                    obj.setProperty("dynamicFields", dynamicFields);

                }
                // Closes only the inquiries matched by a job, after their values are read.
                task.close();
            }
            list.add(obj);
        }

        ObjectImpl tasksObj = new ObjectImpl("tasks");

        iterator = list.iterator();
        int n = 0;
        while (iterator.hasNext()) {

            // Keys are assigned "0", "1", … following the list order.
            tasksObj.setProperty(String.valueOf(n++), (ObjectImpl) iterator.next());
        }

        setResult(tasksObj);
    }
}
