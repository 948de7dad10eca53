/*
 * Builds a script object for one task, chosen by the "taskId" parameter, and adds the dynamic
 * fields the current user may see, with display labels and values. The job is fetched from the
 * task pool and converted to a base object. Its pool's used-field list is then filtered by the
 * user's role. Each visible field's stored value on the task's inquiry is resolved to display text
 * in the user's language. The shared builder is created on first use, and every inquiry or field
 * handle opened here is closed after it is read.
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

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.util.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class FunctionGetTaskById extends Function {

    /**
     * Shared by every instance and created lazily on the first execute, so later calls reuse the
     * same builder.
     */
    protected static ComponentBuilder builder;

    public FunctionGetTaskById(String name) {
        super(name);

        addParamName("taskId");
    }

    @Override
    public void execute() {
        Jobs jobs = TaskpoolLowLevelDomain.getInstance().getJobs();

        // The job id comes from the "taskId" script parameter; the job also supplies the pool id
        // and component id used below.
        Job job = jobs.getJob(getVariableAsInt("taskId"));

        ObjectImpl obj = Converter.taskToObject(job);

        if (builder == null)
            builder = HelpdeskFactory.newInstance().getComponentBuilder();

        // Supplies the localized on and off texts for checkbox fields.
        ResourceBundle res = ScriptEnvironment.getResource();

        AccessLists al = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        Map user = ScriptEnvironment.getUser();
        int langId = (Integer) user.get("langId");
        // The user's role within this job's pool selects which entry of each field's visibility
        // map applies.
        int role = al.getRoleForUser((Integer) user.get("id"), job.getJobpoolId());

        Map conds = new HashMap();
        conds.put(new Integer(227), String.valueOf(job.getJobpoolId()));
        // Asks for used-field ids filtered by condition key 227 with the pool id as a string; each
        // element is read as an Integer id.
        Collection usedDynamicFieldCollection = builder.getHelpdeskUsedDynamicFieldCollection(conds);
        // The comparator fixes the order of the fields in the result and decides which beans count
        // as duplicates, since a TreeSet keeps only one of any pair it compares equal.
        TreeSet usedDynamicField = new TreeSet(new UsedDynamicFieldComparator());

        // collects used dynamic field, where the user has right of view
        Iterator usedFieldIterator = usedDynamicFieldCollection.iterator();
        while (usedFieldIterator.hasNext()) {
            int idUsedField = ((Integer) usedFieldIterator.next()).intValue();
            HelpdeskUsedDynamicField hudf = builder.getHelpdeskUsedDynamicField(idUsedField);
            // A used field that fails to initialize is skipped, so it never appears in the output.
            if (hudf.isInitialized()) {
                hudf.loadVisibles();
                UsedDynamicFieldBean udfb = hudf.getAsBean();
                // Visibility is stored per role id, boxed as an Integer key.
                Boolean isVisible = (Boolean) udfb.getVisible().get(new Integer(role));
                if (isVisible.booleanValue())
                    usedDynamicField.add(udfb);
                hudf.close();
            }
        }

        // The inquiry is looked up by the job's component id, not by the job id.
        HelpdeskInquiry task = builder.getHelpdeskInquiry(job.getComponentId());

        ObjectImpl dynamicFields = new ObjectImpl("dynamicFields");

        // If the inquiry is not initialized, the result keeps only the base task properties and
        // gets no "dynamicFields" property.
        if (task.isInitialized()) {
            task.loadValuesDynField();
            List dynamicFieldList = new ArrayList();
            Map values = task.getValuesDynFieldMap();
            // Locks the value map while reading it, so the lookups see one consistent set of
            // values.
            synchronized (values) {
                Iterator usedDynamicFieldIterator = usedDynamicField.iterator();
                while (usedDynamicFieldIterator.hasNext()) {
                    UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldIterator.next();

                    HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());
                    if (hdf.isInitialized()) {
                        hdf.loadLabels();
                        hdf.loadOptions();

                        DynamicFieldBean dfb = hdf.getAsBean();
                        // The label is taken for the user's language id and stored on the bean as
                        // its display label.
                        dfb.setShowLabel(dfb.getLabel(langId).getValue());

                        // Stays null for any field type not handled by the branches below.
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

                            // Checkbox type: only the exact value "on" gives the "on" text; any
                            // other stored value, including an empty one, gives the "off" text.
                            if (dfb.getType() == 3) {
                                if (value.equals("on"))
                                    showValue = res.getString("dynamicField.checkbox.on");
                                else
                                    showValue = res.getString("dynamicField.checkbox.off");
                            }

                            // Option types: the value "neni" gives an empty string. Any other
                            // value is matched against each option's identifier, and a value with
                            // no match leaves showValue null.
                            if (dfb.getType() == 1
                                    || dfb.getType() == 2) {
                                if (!value.equals("neni")) {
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

                            // An entry is added only for fields that have a stored value on this
                            // task; fields without one are left out.
                            ObjectImpl field = new ObjectImpl("dynamicField");
                            field.setProperty("name", new ExpressionString(dfb.getShowLabel(), false));
                            field.setProperty("value", new ExpressionString(showValue, false));
                            dynamicFieldList.add(field);
                        }
                    }
                    // Each field handle is closed after use, whether or not it initialized.
                    hdf.close();
                }
            }
            // Entries are keyed "0", "1", … in the comparator order of the visible fields.
            for (int j = 0; j < dynamicFieldList.size(); j++)
                dynamicFields.setProperty(String.valueOf(j), (ObjectImpl) dynamicFieldList.get(j));

            obj.setProperty("dynamicFields", dynamicFields);
        }
        // The inquiry is closed on both paths, after its values have been copied into script
        // objects.
        task.close();

        setResult(obj);
    }
}
