/*
 * Turns a Job and its HistoryState entries into trees of script ObjectImpl properties.
 * getTaskAsObjectImpl is the entry point: it copies the job's own fields into a "task" object,
 * then adds one value per visible dynamic field, then adds a single "history" object from
 * historiesToObject. Both paths call getDynamicFieldObj, which fills a per-field descriptor with
 * display text and returns the typed value. A roleId of 0 skips every visibility and rights check
 * in FunctionListTasks; any other role is checked against the jobpool. Otherwise the class keeps
 * no state, so calls are independent.
 */
package cz.zenvovan.jobpool.logic.notification;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;

import de.belvotia.script.ExpressionFloat;
import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;
import de.belvotia.script.taskpool.FunctionListTasks;
import de.belvotia.util.Converter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ObjectImplConverter {

    /**
     * Folds every entry of the list into one "history" object rather than one object per entry, so
     * the same property names are set again on each pass. The result is null when no entry set
     * changed; an empty list also gives null.
     */
    public static ObjectImpl historiesToObject(List<HistoryState> histories, Jobpool jobpool,
                                               Map<Integer, UsedDynamicFieldBean> usedDynamicFields, Map dynamicFieldBeans,
                                               ResourceBundle res, Integer roleId, Integer langId) {
        ObjectImpl obj = new ObjectImpl("history");
        ObjectImpl dfs = new ObjectImpl("dynamicFields");
        ObjectImpl dfsObj = new ObjectImpl("dynamicFieldsObj");
        ObjectImpl attachments = new ObjectImpl("attachments");
        // MIN_VALUE seeds let Math.max adopt the first entry's values. For states 60, 30 and 45
        // stateId ends as 45. If every entry has state 60 or 55, stateId stays MIN_VALUE and is
        // still written out when some other step set changed.
        int condId = Integer.MIN_VALUE;
        int pubId = Integer.MIN_VALUE;
        int stateId = Integer.MIN_VALUE;
        boolean changed = false;
        for (HistoryState hs : histories) {
            // Runs on each entry before its createdBy and assignedTo beans are read below.
            hs.completeUserBeans();
            // States 60 and 55 neither count toward the maximum nor mark the entry as a change by
            // themselves.
            if (hs.getStateId() != 60 && hs.getStateId() != 55) {
                stateId = Math.max(hs.getStateId(), stateId);
                changed = true;
            }
            condId = Math.max(hs.getCondId(), condId);
            pubId = Math.max(hs.getPubId(), pubId);
            // bundleId, created and createdBy are written for every entry but do not set changed,
            // so on their own they never make the method return an object.
            obj.setProperty("bundleId", new ExpressionString(hs.getBundleId(), false));
            // The timestamp is the current time, passed through Date2SQL and back through
            // SQL2Date, not a time taken from the entry.
            obj.setProperty("created", new ExpressionString(Utils.SQL2Date(Utils.Date2SQL(System.currentTimeMillis()), true), false));
            obj.setProperty("createdBy", Converter.userToObject(hs.getCreatedBy()));
            // An assignee counts only when it is present and has an id above 0; the result also
            // feeds the action name at the end.
            if ((hs.getAssignedTo() != null) && (hs.getAssignedTo().getId() > 0)) {
                obj.setProperty("assignedTo", Converter.userToObject(hs.getAssignedTo()));
                changed = true;
            }
            if (!Utils.isEmpty(hs.getComments())) {
                obj.setProperty("comment", new ExpressionString(hs.getComments(), false));
                changed = true;
            }
            if (!Utils.isEmpty(hs.getJobURL())) {
                obj.setProperty("url", new ExpressionString(hs.getJobURL(), false));
                changed = true;
            }
            // deadline
            if (!Utils.isEmpty(hs.getDeadline()) &&
                    (roleId == 0 || FunctionListTasks.isDeadlineVisible(jobpool, roleId))) {
                obj.setProperty("deadline", new ExpressionString(hs.getDeadline(), false));
                changed = true;
            }
            // dynamic field
            if (hs.getDynFieldId() > 0) {

                // The map must hold the entry's dynamic field id, and for a role other than 0 its
                // visibility map must hold that role. Otherwise the calls below throw
                // NullPointerException.
                UsedDynamicFieldBean udfb = usedDynamicFields.get(hs.getDynFieldId());
                // Visibility is whatever the stored value prints as, read by Boolean.valueOf, so
                // only the text "true" in any letter case makes the field visible.
                Boolean visibled = (roleId != 0) ? Boolean.valueOf(udfb.getVisible().get(roleId).toString()) : true;
                // a hidden dynamic field skips the rest of this history entry
                if (!visibled) {
                    continue;
                }
                // Unlike the loop in getTaskAsObjectImpl, a missing DynamicFieldBean is not
                // skipped here, so dfb.getName() would fail on it.
                DynamicFieldBean dfb = (DynamicFieldBean) dynamicFieldBeans.get(udfb.getIdDynamicField());
                ObjectImpl field = new ObjectImpl("dynamicField");
                // dfs maps the field name to the typed value, and dfsObj maps the same name to the
                // descriptor holding display text. Templates can use either view.
                dfs.setProperty(dfb.getName(), getDynamicFieldObj(dfb, field, hs.getDynFieldValue(), langId, res));
                dfsObj.setProperty(dfb.getName(), field);
                changed = true;
                // Both containers are attached only once, for the first visible field. Later
                // fields go into the same shared instances, so they still appear under obj.
                if (obj.getProperty("dynamicFields") == null) {
                    obj.setProperty("dynamicFields", dfs);
                    obj.setProperty("dynamicFieldsObj", dfsObj);
                }
            }
            // price
            if (!Utils.isEmpty(hs.getPrice()) &&
                    (roleId == 0 || FunctionListTasks.isPriceVisible(jobpool, roleId))) {
                obj.setProperty("price", new ExpressionString(hs.getPrice(), false));
                obj.setProperty("currency", new ExpressionString(hs.getCurrency(), false));
                changed = true;
            }
            // priority
            if ((roleId == 0 || FunctionListTasks.getPrioRight(jobpool, roleId)) && hs.getPriority() > 0) {
                obj.setProperty("priority", new ExpressionInteger(hs.getPriority()));
                changed = true;
            }
            // attachment
            if (!Utils.isEmpty(hs.getUploadDesc())) {
                ObjectImpl attachment = new ObjectImpl("attachment");
                attachment.setProperty("uploadDesc", new ExpressionString(hs.getUploadDesc(), false));
                // Key and uploadId both come from the history entry's own id, for example id 17
                // gives key "attachment17" with uploadId 17.
                attachment.setProperty("uploadId", new ExpressionInteger(hs.getId()));
                attachments.setProperty("attachment" + hs.getId(), attachment);
                changed = true;
                // As with dynamic fields, the shared attachments object is attached once, and
                // later attachments land in it.
                if (obj.getProperty("attachments") == null) {
                    obj.setProperty("attachments", attachments);
                }
            }
        }
        if (changed) {
            // The action label comes from the highest counted state, the highest condition and
            // whether any entry set an assignee.
            obj.setProperty("action", new ExpressionString(HistoryState.getActionName(Integer.valueOf(stateId), Integer.valueOf(condId),
                    Boolean.valueOf(obj.getProperty("assignedTo") != null), res), false));
            obj.setProperty("stateId", new ExpressionInteger(stateId));
            obj.setProperty("condId", new ExpressionInteger(condId));
            // The public id is the highest pubId across all entries, exposed as "publicId".
            obj.setProperty("publicId", new ExpressionInteger(pubId));
            return obj;
        } else {
            return null;
        }
    }

    /**
     * Builds a "user" object for a creator who has no user record, from the helpdesk fields on the
     * job. id is fixed at 0 and role at 2. The helpdesk e-mail is written under both "email" and
     * "hdEmail", and langId is derived from the preferred-language string.
     */
    public static ObjectImpl hdUserToObject(Job job) {
        ObjectImpl obj = new ObjectImpl("user");
        obj.setProperty("id", new ExpressionInteger(0));
        obj.setProperty("langId", new ExpressionInteger(Utils.langString2Integer(job.getHelpdeskPrefLang())));
        obj.setProperty("email", new ExpressionString(job.getHelpdeskEmail(), false));
        obj.setProperty("role", new ExpressionInteger(2));
        obj.setProperty("hdName", new ExpressionString(job.getHelpdeskUserName(), false));
        obj.setProperty("hdPhone", new ExpressionString(job.getHelpdeskPhone(), false));
        obj.setProperty("hdEmail", new ExpressionString(job.getHelpdeskEmail(), false));
        obj.setProperty("hdCompany", new ExpressionString(job.getHelpdeskCompany(), false));
        obj.setProperty("hdUserExternId", new ExpressionString(job.getHelpdeskUserId(), false));
        obj.setProperty("hdWorkplace", new ExpressionString(job.getHelpdeskPlace(), false));
        obj.setProperty("hdPrefLang", new ExpressionString(job.getHelpdeskPrefLang(), false));
        obj.setProperty("hdNote", new ExpressionString(job.getHelpdeskNote(), false));
        return obj;
    }

    /**
     * Takes the same arguments as historiesToObject plus the job, and passes them on unchanged, so
     * the visibility rules match between the task and its history.
     */
    public static ObjectImpl getTaskAsObjectImpl(Job job, List<HistoryState> histories, Jobpool jobpool,
                                                 Map<Integer, UsedDynamicFieldBean> usedDynamicFieldsMap, Map dynamicFieldBeans, ResourceBundle res, Integer roleId, Integer langId) {
        ObjectImpl obj = new ObjectImpl("task");
        obj.setProperty("id", new ExpressionInteger(job.getId()));
        obj.setProperty("sequenceId", new ExpressionInteger(job.getJobSeqId()));
        obj.setProperty("name", new ExpressionString(job.getName(), false));
        obj.setProperty("desc", new ExpressionString(job.getDescription(), false));
        obj.setProperty("poolId", new ExpressionInteger(job.getJobpoolId()));
        obj.setProperty("stateId", new ExpressionInteger(job.getStateId()));
        // A creator with an id above 0 becomes a normal user object; a missing creator or id 0
        // falls back to the helpdesk user built from the job.
        obj.setProperty("createdBy", ((job.getCreatedBy() != null) && (job.getCreatedBy().getId() > 0))
                ? Converter.userToObject(job.getCreatedBy()) : hdUserToObject(job));
        obj.setProperty("createdDate", new ExpressionString(job.getCreatedDateDb(), false));
        obj.setProperty("componentId", new ExpressionInteger(job.getComponentId()));
        obj.setProperty("lastCommentDate", new ExpressionString(job.getLastCommentDate(), false));
        obj.setProperty("previousStateId", new ExpressionInteger(job.getPrevState()));
        // takenBy and takenDate are set together, only for a taker whose id is above 0.
        if ((job.getTakenBy() != null) && (job.getTakenBy().getId() > 0)) {
            obj.setProperty("takenBy", Converter.userToObject(job.getTakenBy()));
            obj.setProperty("takenDate", new ExpressionString(job.getTakenDateDb(), false));
        }
        if (!Utils.isEmpty(job.getInvoice())) {
            obj.setProperty("invoice", new ExpressionString(job.getInvoice(), false));
        }
        // Price is written whenever the role may see it, even if empty, unlike invoice or dph,
        // which are skipped when empty.
        if (roleId == 0 || FunctionListTasks.isPriceVisible(jobpool, roleId)) {
            obj.setProperty("price", new ExpressionString(job.getPrice(), false));
        }
        if (!Utils.isEmpty(job.getDph())) {
            obj.setProperty("dph", new ExpressionString(job.getDph(), false));
        }
        if (roleId == 0 || FunctionListTasks.isDeadlineVisible(jobpool, roleId)) {
            obj.setProperty("deadline", new ExpressionString(job.getDeadline(), false));
        }
        if (!Utils.isEmpty(job.getArchived())) {
            obj.setProperty("archived", new ExpressionString(job.getArchived(), false));
        }
        // price2 and currency reuse the same price-visibility check as price above.
        if (roleId == 0 || FunctionListTasks.isPriceVisible(jobpool, roleId)) {
            obj.setProperty("price2", new ExpressionString(job.getPrice2(), false));
            obj.setProperty("currency", new ExpressionString(job.getCurrency(), false));
        }
        if (!Utils.isEmpty(job.getHandover())) {
            obj.setProperty("handover", new ExpressionString(job.getHandover(), false));
        }
        if (!Utils.isEmpty(job.getFinished())) {
            obj.setProperty("finishedTime", new ExpressionString(job.getFinished(), false));
        }
        if (!Utils.isEmpty(job.getApproved())) {
            obj.setProperty("approvedTime", new ExpressionString(job.getApproved(), false));
        }
        if (!Utils.isEmpty(job.getConfirmed())) {
            obj.setProperty("confirmedTime", new ExpressionString(job.getConfirmed(), false));
        }
        // Needs the priority right. The numeric values come from getPriorityDb, while the label is
        // looked up in getCzechPriorityLabels by getPriority, a different getter.
        if (roleId == 0 || FunctionListTasks.getPrioRight(jobpool, roleId)) {
            obj.setProperty("sortPriority", new ExpressionInteger(job.getPriorityDb()));
            obj.setProperty("priority", new ExpressionInteger(job.getPriorityDb()));
            obj.setProperty("priorityLabel", new ExpressionString((String) jobpool.getCzechPriorityLabels().get(job.getPriority()), false));
            obj.setProperty("priorityDetail", new ExpressionString(jobpool.getFormatPriorityDetail(), false));
            obj.setProperty("priorityOverview", new ExpressionString(jobpool.getFormatPriorityOverview(), false));
        }
        // dynamic fields
        ObjectImpl dynamicFieldsObj = new ObjectImpl("dynamicFieldsObj");
        // Built empty up front, but attached to obj only when the jobpool uses at least one
        // dynamic field.
        ObjectImpl dynamicFields = new ObjectImpl("dynamicFields");
        if (usedDynamicFieldsMap.size() > 0) {
            // Values must be loaded before getDynamicFieldValues is read. The resulting map is
            // keyed by DynamicFieldBean id, not by used-field id.
            job.loadValuesDynField();
            Map values = job.getDynamicFieldValues();
            Collection<UsedDynamicFieldBean> usedDynamicField = usedDynamicFieldsMap.values();
            for (UsedDynamicFieldBean udfb : usedDynamicField) {
                // Same visibility rule as in historiesToObject: role 0 sees everything, and other
                // roles need the text "true" in the field's visibility map.
                Boolean visibled = (roleId != 0) ? Boolean.valueOf(udfb.getVisible().get(roleId).toString()) : true;
                if (visibled) {
                    DynamicFieldBean dfb = (DynamicFieldBean) dynamicFieldBeans.get(udfb.getIdDynamicField());
                    // A used field with no definition in dynamicFieldBeans is left out instead of
                    // failing.
                    if (dfb == null)
                        continue;
                    ObjectImpl field = new ObjectImpl("dynamicField");
                    // A field with no stored value gets its default value inside
                    // getDynamicFieldObj.
                    dynamicFields.setProperty(dfb.getName(), getDynamicFieldObj(dfb, field, values.get(dfb.getId()), langId, res));
                    dynamicFieldsObj.setProperty(dfb.getName(), field);
                }
            }
            // Both containers are attached even if every field was hidden, in which case they stay
            // empty.
            obj.setProperty("dynamicFieldsObj", dynamicFieldsObj);
            obj.setProperty("dynamicFields", dynamicFields);
        }
        // history
        obj.setProperty("history", historiesToObject(histories, jobpool, usedDynamicFieldsMap, dynamicFieldBeans, res, roleId, langId));
        return obj;
    }

    /**
     * Fills field with id, localized name, display value and extended value, and returns the typed
     * value. The type code picks the conversion. Any code not listed returns null and leaves both
     * display strings null.
     */
    private static Value getDynamicFieldObj(DynamicFieldBean dfb, ObjectImpl field, Object valueObj, Integer langId, ResourceBundle res) {
        String showValue = null;
        String showExtendedValue = null;
        Value realValue = null;
        // The stored value wins over the field's default whenever it is not null; value must end
        // up non-null for the type cases below.
        String value = dfb.getDefaultValue();
        if (valueObj != null)
            value = valueObj.toString();
        // sdfIn starts without a pattern, and each date case applies its own before parsing.
        // sdfOut gives the yyyy-MM-dd HH:mm:ss form.
        java.text.SimpleDateFormat sdfIn = new java.text.SimpleDateFormat();
        java.text.SimpleDateFormat sdfOut = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        switch (dfb.getType()) {
            // fields with options
            case 1:
            case 2:
                // "neni" or empty text means no option chosen: the display is empty and the real
                // value stays a string.
                if (value.equals("neni") || value.length() == 0) {
                    showValue = "";
                    showExtendedValue = showValue;
                    realValue = new ExpressionString(value, false);
                } else {
                    Set<OptionDynamicFieldBean> options = dfb.getOptions();
                    // Any other value must be an integer option id, or parseInt throws
                    // NumberFormatException. For "3" the real value is integer 3 and the labels
                    // come from the option whose ident is "3". With no matching option both labels
                    // stay null.
                    realValue = new ExpressionInteger(Integer.parseInt(value));
                    for (OptionDynamicFieldBean option : options) {
                        if (value.equals(option.getOptionIdent())) {
                            showValue = option.getLabel(langId).getValue();
                            showExtendedValue = option.getExtendedLabel();
                        }
                    }
                }
                break;
            // checkbox
            case 3:
                realValue = new ExpressionString(value, false);
                // Only the exact text "on" shows the localized "on" label; every other value,
                // including empty, shows "off".
                showValue = value.equals("on")? res.getString("dynamicField.checkbox.on"): res.getString("dynamicField.checkbox.off");
                showExtendedValue = showValue;
                break;
            // plain text values
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Text-like types show and return the raw string unchanged.
                showValue = value;
                showExtendedValue = showValue;
                realValue = new ExpressionString(value, false);
                break;
            // date
            case 9:
                //SQL date format: yyyy-MM-dd HH:mm:ss
                showValue = value;
                showExtendedValue = showValue;
                // Day.month.year text is re-emitted in sdfOut form with a midnight time, and
                // toDateDays is computed from that form. If parsing fails, the raw text becomes
                // the value and toDateDays is not set.
                sdfIn.applyPattern("d.M.yyyy");
                try {
                    realValue = new ExpressionString(sdfOut.format(sdfIn.parse(value)), false);
                    field.setProperty("toDateDays", new ExpressionInteger(
                            FunctionListTasks.convertValueAndToday2Integer(realValue.toString(), FunctionListTasks.DF_TYPE_DAYS)
                    ));
                } catch (java.text.ParseException e) {
                    realValue = new ExpressionString(value, false);
                }
                break;
            // date and time
            case 11:
                //SQL date format: yyyy-MM-dd HH:mm:ss
                showValue = value;
                showExtendedValue = showValue;
                // Same as the date case, but input carries hours and minutes, and hour and minute
                // distances are added next to the day distance.
                sdfIn.applyPattern("d.M.yyyy H:mm");
                try {
                    realValue = new ExpressionString(sdfOut.format(sdfIn.parse(value)), false);
                    field.setProperty("toDateDays", new ExpressionInteger(
                            FunctionListTasks.convertValueAndToday2Integer(realValue.toString(), FunctionListTasks.DF_TYPE_DAYS)
                    ));
                    field.setProperty("toDateHours", new ExpressionInteger(
                            FunctionListTasks.convertValueAndToday2Integer(realValue.toString(), FunctionListTasks.DF_TYPE_HOURS)
                    ));
                    field.setProperty("toDateMinutes", new ExpressionInteger(
                            FunctionListTasks.convertValueAndToday2Integer(realValue.toString(), FunctionListTasks.DF_TYPE_MINUTES)
                    ));
                } catch (java.text.ParseException e) {
                    realValue = new ExpressionString(value, false);
                }
                break;
            // numeric values
            case 10:
            case 12:
                // Empty text stays an empty string value. Any other value must parse as a double,
                // for example "12.5" becomes float 12.5; non-numeric text throws
                // NumberFormatException.
                realValue = value.length() == 0 ? new ExpressionString(value, false) : new ExpressionFloat(Double.parseDouble(value));
                showValue = value;
                showExtendedValue = showValue;
                break;
            default:
                break;
        }
        // id is the field's internal name and name its label in langId. value and extendedValue
        // carry the display text, which may be null for unmatched options or unknown types.
        field.setProperty("id", new ExpressionString(dfb.getName(), false));
        field.setProperty("name", new ExpressionString(dfb.getLabel(langId).getValue(), false));
        field.setProperty("value", new ExpressionString(showValue, false));
        field.setProperty("extendedValue", new ExpressionString(showExtendedValue, false));
        return realValue;
    }
}
