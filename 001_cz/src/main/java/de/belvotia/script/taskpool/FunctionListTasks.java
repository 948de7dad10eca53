/*
 * Builds script objects (ObjectImpl) for task lists. execute() serves the tp_listTasks script
 * function: it loads every job of the user's pools, evaluates the parsed condition on each one in
 * memory, then sorts and numbers the matches. listTasks() leaves filtering, sorting and paging to
 * ListTasksBean, then adds pools, users, comments, statistics and filter fields. Both paths call
 * loadDynamicFields() first and then turn each job into an object with getTaskForList(), which
 * calls getTaskAsObjectImpl(). The static graph and builder are shared by all callers: builder is
 * created on first use if it was never set, and without a graph the state picture and canBeTaken
 * are left out.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.UsedDynamicFieldComparator;
import cz.zenvovan.helpdesk.dao.FulltextSearchDAO;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.servlet.Filter;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.State;
import cz.zenvovan.helpdesk.workflow.tp.TaskpoolWFContext;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.ListTasksBean;
import cz.zenvovan.jobpool.beans.Role;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.ObjectImplConverter;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionNull;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;
import de.belvotia.util.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the tasks a user may see.
 * <p>
 * As the script function tp_listTasks(condition, sorting) it gives the tasks of the pools of the
 * current user (not archived; archived ones for tp_listTasksInArchive) for which the condition
 * over <code>task</code> holds, sorted by the sorting expression over <code>obj1</code> and
 * <code>obj2</code> (or "DEFAULT"), as an object with the tasks under "0", "1", ... and "count".
 * <p>
 * {@link #listTasks} lists one page of a helpdesk filter through {@link ListTasksBean} (the database
 * filters, sorts and pages) for the task list of SBScript.
 */
public class FunctionListTasks extends Function {

    /** Type of difference for {@link #convertValueAndToday2Integer}: days. */
    public static final int DF_TYPE_DAYS = 1;
    /** Type of difference for {@link #convertValueAndToday2Integer}: hours. */
    public static final int DF_TYPE_HOURS = 2;
    /** Type of difference for {@link #convertValueAndToday2Integer}: minutes. */
    public static final int DF_TYPE_MINUTES = 3;

    /** key of the "visible" row in the right settings of a pool */
    private static final int RIGHT_VISIBLE = -2;
    /**
     * Pool users are read role by role in this order. A user who holds several roles in one pool
     * keeps the entry of the last role in this order.
     */
    private static final int[] ROLES = {Role.JOBMASTER, Role.PROJECTMANAGER, Role.DEVELOPER, Role.JOBMASTERMANAGER};

    protected static Graph graph;
    protected static ComponentBuilder builder;

    public FunctionListTasks(String name) {
        super(name);
        // The parameters are declared in this order, condition and then sorting, and are read back
        // by those names in execute().
        addParamName("condition");
        addParamName("sorting");
    }

    public static void setGraph(Graph g) {
        graph = g;
    }

    public static void setBuilder(ComponentBuilder b) {
        builder = b;
    }

    public void execute() {
        execute(false);
    }

    /**
     * @param archive if true then archived tasks are listed, else the others
     */
    public void execute(boolean archive) {
        Map user = ScriptEnvironment.getUser();
        // The script environment's user map must hold Integer values under id and langId; anything
        // else fails this cast.
        int userId = ((Integer) user.get("id")).intValue();
        int langId = ((Integer) user.get("langId")).intValue();
        ResourceBundle res = ScriptEnvironment.getResource();
        TaskpoolLowLevelDomain domain = TaskpoolLowLevelDomain.getInstance();
        User u = domain.getUsers().getUser(userId);

        // Only pools of the current customer that the user belongs to are listed.
        Set poolIds = domain.getJobpools().getIdsForUser(userId, ScriptEnvironment.getCustomerId());
        AccessList al = domain.getAccessLists().getAccessList(userId);
        Map pools = domain.getJobpools().getAllPoolsWithId(poolIds, al, langId, res);
        Map usedDynamicFieldsMap = new HashMap();
        Map dynamicFieldBeans = new HashMap();
        loadDynamicFields(poolIds, langId, usedDynamicFieldsMap, dynamicFieldBeans);

        ScriptRuntime runtime = ScriptRuntime.newInstance();
        // The condition is parsed once and then evaluated for each task with only the variable
        // task set.
        runtime.parseExpression(getVariable("condition").toString());
        List list = new ArrayList();
        Iterator iter = pools.values().iterator();
        while (iter.hasNext()) {
            Jobpool jp = (Jobpool) iter.next();
            Map p = new HashMap();
            p.put("jobpoolId", new Integer(jp.getId()));
            Iterator jobs = domain.getJobs().getAllJobs(p).iterator();
            while (jobs.hasNext()) {
                Job job = (Job) jobs.next();
                // Example: with archive false, a job whose archived field is filled is skipped;
                // with archive true, a job with an empty archived field is skipped.
                if (archive == Utils.isEmpty(job.getArchived()))
                    continue;
                ObjectImpl task = getTaskForList(job, jp, u, usedDynamicFieldsMap, dynamicFieldBeans, res, langId);
                Map vars = new HashMap();
                vars.put("task", task);
                Value v = runtime.evaluateParsedExpression(vars);
                // A task is kept only when the condition returns a boolean true; any other result
                // type drops it.
                if (v instanceof ExpressionBoolean && ((ExpressionBoolean) v).getBool())
                    list.add(task);
            }
        }
        Collections.sort(list, new TaskComparator(getVariable("sorting").toString(), archive));
        ObjectImpl tasks = new ObjectImpl("tasks");
        for (int i = 0; i < list.size(); i++)
            tasks.setProperty(String.valueOf(i), (ObjectImpl) list.get(i));
        tasks.setProperty("count", new ExpressionInteger(list.size()));
        setResult(tasks);
    }

    public static ObjectImpl listTasks(Filter curr, String fulltext, String idDetailTask, User u, ResourceBundle res, Map params, String tasksToShow) throws Exception {
        return listTasks(curr, fulltext, idDetailTask, u, res, params, tasksToShow, false);
    }

    public static ObjectImpl listTasksInArchive(Filter curr, String fulltext, String idDetailTask, User u, ResourceBundle res, Map params, String tasksToShow) throws Exception {
        return listTasks(curr, fulltext, idDetailTask, u, res, params, tasksToShow, true);
    }

    /**
     * Lists one page of the tasks of the filter.
     * @param params request parameters ("page" is the page from 1)
     * @return object with tasks (and their count), pools, allUsers, statistics and fieldsInFilter
     */
    protected static ObjectImpl listTasks(Filter curr, String fulltext, String idDetailTask, User u, ResourceBundle res,
                                          Map params, String tasksToShow, boolean archive) throws Exception {
        TaskpoolLowLevelDomain domain = TaskpoolLowLevelDomain.getInstance();
        int langId = u.getLangid();
        int page = 1;
        String[] pageParam = (String[]) params.get("page");
        // A page value that is not a number throws NumberFormatException to the caller.
        if (pageParam != null && pageParam.length > 0 && !Utils.isEmpty(pageParam[0]))
            page = Integer.parseInt(pageParam[0]);

        // The request uses pages counted from 1, and the bean counts from 0, so page 1 is passed
        // as 0. tasksToShow must be numeric.
        ListTasksBean ltb = ListTasksBean.parseFilter(u, curr, new Integer(page - 1), Integer.valueOf(tasksToShow));
        // The full-text search is limited to the user's customer. With no search text the value is
        // null.
        Set fulltextResult = Utils.isEmpty(fulltext) ? null : FulltextSearchDAO.search(fulltext, u.getCustomerId());
        Integer detail = Utils.isEmpty(idDetailTask) ? null : Integer.valueOf(idDetailTask);
        ltb.setAttributes(fulltextResult, archive, detail);
        ltb.execute(false);

        // Pools and dynamic fields are loaded only for the pools of the jobs on this page.
        Set poolIds = new HashSet(ltb.getPoolsId());
        AccessList al = domain.getAccessLists().getAccessList(u.getId());
        Map pools = domain.getJobpools().getAllPoolsWithId(poolIds, al, langId, res);
        Map usedDynamicFieldsMap = new HashMap();
        Map dynamicFieldBeans = new HashMap();
        loadDynamicFields(poolIds, langId, usedDynamicFieldsMap, dynamicFieldBeans);

        ObjectImpl result = new ObjectImpl("result");
        ObjectImpl allUsers = new ObjectImpl("allUsers");
        ObjectImpl opools = new ObjectImpl("pools");
        int n = 0;
        Iterator iter = pools.values().iterator();
        while (iter.hasNext()) {
            // Converting each pool also fills allUsers with its members.
            opools.setProperty(String.valueOf(n++), getPoolAsObjectImpl((Jobpool) iter.next(), allUsers));
        }

        ObjectImpl tasks = new ObjectImpl("tasks");
        for (int i = 0; i < ltb.getJobs().size(); i++) {
            Job job = ltb.getJobs().get(i);
            Jobpool jp = (Jobpool) pools.get(new Integer(job.getJobpoolId()));
            ObjectImpl task = getTaskForList(job, jp, u, usedDynamicFieldsMap, dynamicFieldBeans, res, langId);
            task.setProperty("comments", getCommentsAsObjectImpl(job, jp, res, langId));
            tasks.setProperty(String.valueOf(i), task);
        }
        // Unlike execute(), count here is the total number of matching tasks across all pages, not
        // the number on this page.
        tasks.setProperty("count", new ExpressionInteger(ltb.getCountAllTasks().intValue()));

        ObjectImpl statistics = new ObjectImpl("statistics");
        statistics.setProperty("dynamicFieldIds", new ExpressionString(ltb.getDynamicFieldIds().toString(), false));
        statistics.setProperty("useArchive", new ExpressionInteger(ltb.getUseArchive().intValue()));
        statistics.setProperty("where", new ExpressionString(ltb.getWhere(), false));

        result.setProperty("tasks", tasks);
        result.setProperty("pools", opools);
        result.setProperty("allUsers", allUsers);
        result.setProperty("statistics", statistics);
        result.setProperty("fieldsInFilter", getFieldsInFilter(dynamicFieldBeans, langId));
        return result;
    }

    /**
     * Task as script object, as ObjectImplConverter makes it (for the role of the user in the pool,
     * without history), with ids of the users, the helpdesk user and the dynamic fields shown in lists.
     * @param usedDynamicFieldsMap pool id -> used dynamic fields of the pool
     * @param dynamicFieldBeans dynamic field id -> dynamic field
     */
    public static ObjectImpl getTaskAsObjectImpl(Job job, Jobpool jobpool, Map<Integer, TreeSet<UsedDynamicFieldBean>> usedDynamicFieldsMap,
                                                 Map<Integer, DynamicFieldBean> dynamicFieldBeans, ResourceBundle res, int langId) {
        // Converted with roleOf(), a system administrator's role becomes 0. For role 0, every
        // field shows in lists.
        int role = roleOf(jobpool);
        // A LinkedHashMap keeps the comparator order of the pool's TreeSet, and that order later
        // sets the order of dynamicFieldsInField.
        Map<Integer, UsedDynamicFieldBean> used = new LinkedHashMap<Integer, UsedDynamicFieldBean>();
        TreeSet<UsedDynamicFieldBean> set = usedDynamicFieldsMap.get(job.getJobpoolId());
        if (set != null) {
            for (UsedDynamicFieldBean udfb : set) {
                used.put(udfb.getIdDynamicField(), udfb);
            }
        }
        // The converter gets an empty history, and history is then set to null explicitly, because
        // the comments are added separately by listTasks.
        ObjectImpl obj = ObjectImplConverter.getTaskAsObjectImpl(job, new ArrayList<HistoryState>(), jobpool, used,
                dynamicFieldBeans, res, role, langId);
        obj.setProperty("history", new ExpressionNull());
        obj.setProperty("idx", new ExpressionInteger(job.getIdx()));
        obj.setProperty("createdBy", new ExpressionInteger(job.getCreatedBy() != null ? job.getCreatedBy().getId() : 0));
        obj.setProperty("takenBy", new ExpressionInteger(job.getTakenBy() != null ? job.getTakenBy().getId() : 0));
        // When the database has no taken date, it is replaced with null; otherwise the converter's
        // value stays.
        if (Utils.isEmpty(job.getTakenDateDb()))
            obj.setProperty("takenDate", new ExpressionNull());
        // Deadline is replaced only when the converter has set it. It is then replaced with the
        // raw database value, or with null when that value is empty.
        if (obj.getProperty("deadline") != null)
            obj.setProperty("deadline", Utils.isEmpty(job.getDeadlineDb()) ? (Value) new ExpressionNull() : new ExpressionString(job.getDeadlineDb(), false));
        obj.setProperty("hdName", new ExpressionString(Utils.null2Empty(job.getHelpdeskUserName()), false));
        obj.setProperty("hdCompany", new ExpressionString(Utils.null2Empty(job.getHelpdeskCompany()), false));
        obj.setProperty("hdEmail", new ExpressionString(Utils.null2Empty(job.getHelpdeskEmail()), false));
        obj.setProperty("hdPhone", new ExpressionString(Utils.null2Empty(job.getHelpdeskPhone()), false));
        obj.setProperty("hdPrefLang", new ExpressionString(Utils.null2Empty(job.getHelpdeskPrefLang()), false));
        obj.setProperty("hdNote", new ExpressionString(Utils.null2Empty(job.getHelpdeskNote()), false));
        obj.setProperty("hdUserExternId", new ExpressionString(Utils.null2Empty(job.getHelpdeskUserId()), false));
        obj.setProperty("hdWorkplace", new ExpressionString(Utils.null2Empty(job.getHelpdeskPlace()), false));

        // dynamic fields in the order of the pool, with their visibility in lists
        ObjectImpl dynamicFieldsObj = (ObjectImpl) obj.getProperty("dynamicFieldsObj");
        if (dynamicFieldsObj != null) {
            ObjectImpl dynamicFieldsInField = new ObjectImpl("dynamicFieldsInField");
            int counter = 0;
            for (UsedDynamicFieldBean udfb : used.values()) {
                DynamicFieldBean dfb = dynamicFieldBeans.get(udfb.getIdDynamicField());
                if (dfb == null)
                    continue;
                ObjectImpl field = (ObjectImpl) dynamicFieldsObj.getProperty(dfb.getName());
                if (field != null) {
                    // For other roles, the per-role visibility map decides, and a role missing
                    // from it counts as not shown.
                    Object inList = role == 0 ? Boolean.TRUE : udfb.getVisibleInOverview().get(role);
                    field.setProperty("showInListTasks", new ExpressionBoolean(Boolean.TRUE.equals(inList)));
                    // The counter grows only for fields that were found, so the keys stay
                    // contiguous from "0".
                    dynamicFieldsInField.setProperty(String.valueOf(counter++), field);
                }
            }
            obj.setProperty("dynamicFieldsInField", dynamicFieldsInField);
        }
        return obj;
    }

    /**
     * Task of a list: the task with the values of the list (side task, days to deadline, state
     * picture, whether the user can take it, role and rights of the user).
     */
    protected static ObjectImpl getTaskForList(Job job, Jobpool jp, User u, Map usedDynamicFieldsMap, Map dynamicFieldBeans,
                                               ResourceBundle res, int langId) {
        ObjectImpl obj = getTaskAsObjectImpl(job, jp, usedDynamicFieldsMap, dynamicFieldBeans, res, langId);
        // This uses the raw pool role, not roleOf(), so a system administrator gets the actual
        // role id here.
        int role = jp.getRole();
        obj.setProperty("userRoleId", new ExpressionInteger(role));
        // customers and their managers are one side (2), the service (1) the other
        obj.setProperty("userRole", new ExpressionInteger(role == Role.JOBMASTER || role == Role.JOBMASTERMANAGER ? 2 : 1));
        // right() is true only when the map stores Boolean.TRUE for this role id.
        obj.setProperty("userCanChangeDescription", new ExpressionBoolean(right(jp.getCanChangeTaskDescription(), role)));
        obj.setProperty("userCanChangeName", new ExpressionBoolean(right(jp.getCanChangeTaskName(), role)));
        obj.setProperty("marktimeSynchronization", new ExpressionInteger(jp.getMarktimeSyncState()));
        if (job.getSideTask() != null)
            obj.setProperty("sideTask", new ExpressionInteger(job.getSideTask().intValue()));
        if (job.getToDeadline() != null)
            obj.setProperty("toDeadline", new ExpressionInteger(job.getToDeadline().intValue()));
        if (graph != null) {
            State state = graph.getSourceState(job.getStateId());
            if (state != null) {
                obj.setProperty("statePic", new ExpressionString(state.getIcon(), false));
                obj.setProperty("stateClass", new ExpressionString(state.getColor(), false));
                TaskpoolWFContext ctx = new TaskpoolWFContext(TaskpoolLowLevelDomain.getInstance().getAccessLists(), job, u, jp);
                ctx.setLevel("0");
                // A task can be taken when the graph's targets from its current state, for this
                // user, include the state named "Taken".
                boolean canBeTaken = graph.getTargets(state, ctx).contains(graph.getState("Taken"));
                obj.setProperty("canBeTaken", new ExpressionBoolean(canBeTaken));
            }
        }
        return obj;
    }

    /**
     * Comments (history) of the task as the user's role may see them, "0", "1", ... in time order.
     */
    protected static ObjectImpl getCommentsAsObjectImpl(Job job, Jobpool jp, ResourceBundle res, int langId) {
        ObjectImpl comments = new ObjectImpl("comments");
        int role = roleOf(jp);
        // A system administrator (role 0) always sees priorities; other roles follow the pool's
        // priority settings.
        boolean prioRight = role == 0 || getPrioRight(jp, role);
        List histories = TaskpoolLowLevelDomain.getInstance().getHistoryStates().list(job.getId(), job.getJobpoolId(),
                role, res.getLocale(), langId, true);
        for (int i = 0; i < histories.size(); i++) {
            HistoryState hs = (HistoryState) histories.get(i);
            ObjectImpl c = new ObjectImpl("comment");
            c.setProperty("id", new ExpressionInteger(hs.getId()));
            c.setProperty("stateId", new ExpressionInteger(hs.getStateId()));
            c.setProperty("condId", new ExpressionInteger(hs.getCondId()));
            c.setProperty("bundleId", new ExpressionString(hs.getBundleId(), false));
            c.setProperty("hidden", new ExpressionInteger(hs.getPubId()));
            c.setProperty("comments", new ExpressionString(hs.getComments(), false));
            c.setProperty("newPrice", new ExpressionString(hs.getPrice(), false));
            c.setProperty("newCurrency", new ExpressionString(hs.getCurrency(), false));
            c.setProperty("newDeadline", new ExpressionString(hs.getDeadline(), false));
            // Example: priority 3 with three labels gets no label, because a label exists only
            // when the priority is a valid index into the list.
            if (hs.getPriority() > 0 && prioRight) {
                c.setProperty("priority", new ExpressionInteger(hs.getPriority()));
                List labels = jp.getCzechPriorityLabels();
                if (labels != null && hs.getPriority() < labels.size())
                    c.setProperty("priorityLabel", new ExpressionString((String) labels.get(hs.getPriority()), false));
            }
            c.setProperty("uploadPath", new ExpressionString(hs.getUploadPath(), false));
            c.setProperty("uploadDesc", new ExpressionString(hs.getUploadDesc(), false));
            c.setProperty("url", new ExpressionString(hs.getJobURL(), false));
            if (!Utils.isEmpty(hs.getCreated()))
                c.setProperty("created", new ExpressionString(Utils.Date2SQL(hs.getCreated()), false)); // list() gives d.M.yyyy HH:mm
            c.setProperty("createdBy", new ExpressionInteger(hs.getCreatedBy() != null ? hs.getCreatedBy().getId() : 0));
            // The assignee is added only for a positive user id, so 0 and missing assignees are
            // left out.
            if (hs.getAssignedTo() != null && hs.getAssignedTo().getId() > 0)
                c.setProperty("assignedTo", new ExpressionInteger(hs.getAssignedTo().getId()));
            comments.setProperty(String.valueOf(i), c);
        }
        return comments;
    }

    /**
     * Pool as script object with its users (user id -> user with roleId) and what the user may create;
     * the users are added to allUsers too.
     */
    protected static ObjectImpl getPoolAsObjectImpl(Jobpool jp, ObjectImpl allUsers) {
        TaskpoolLowLevelDomain domain = TaskpoolLowLevelDomain.getInstance();
        ObjectImpl pool = Converter.poolToObject(jp);
        int role = jp.getRole();
        // Developers may create tasks only when the pool allows it; every other role may always
        // create them.
        pool.setProperty("canCreate", new ExpressionBoolean(role != Role.DEVELOPER || jp.isDevCanCreate()));
        // Creating helpdesk tasks needs both an active helpdesk on the pool and the role's right.
        pool.setProperty("canCreateHd", new ExpressionBoolean(jp.isHelpdeskActive() && right(jp.getCreateHelpdeskTaskPerTaskpool(), role)));
        pool.setProperty("canCreateAutotask", new ExpressionBoolean(right(jp.getCanCreateAutotask(), role)));
        ObjectImpl users = new ObjectImpl("users");
        for (int i = 0; i < ROLES.length; i++) {
            Iterator iter = domain.getAccessLists().getUserIdForPoolAndRole(jp.getId(), ROLES[i]).iterator();
            while (iter.hasNext()) {
                User user = domain.getUsers().getUser(((Integer) iter.next()).intValue());
                // Ids that do not resolve to a user are skipped.
                if (user == null)
                    continue;
                ObjectImpl uo = new ObjectImpl("user");
                uo.setProperty("id", new ExpressionInteger(user.getId()));
                uo.setProperty("roleId", new ExpressionInteger(ROLES[i]));
                uo.setProperty("statusId", new ExpressionInteger(user.getStatusid()));
                uo.setProperty("status", new ExpressionString(user.getStatusStr(), false));
                uo.setProperty("firstName", new ExpressionString(user.getFirstname(), false));
                uo.setProperty("lastName", new ExpressionString(user.getLastname(), false));
                users.setProperty(String.valueOf(user.getId()), uo);
                // The same object goes into users and allUsers. A user who belongs to several
                // pools appears once in allUsers, with the entry from the last pool converted.
                allUsers.setProperty(String.valueOf(user.getId()), uo);
            }
        }
        pool.setProperty("users", users);
        return pool;
    }

    /**
     * Dynamic fields of the listed pools: name -> type, label and options (ident -> label).
     */
    protected static ObjectImpl getFieldsInFilter(Map dynamicFieldBeans, int langId) {
        ObjectImpl fields = new ObjectImpl("fieldsInFilter");
        Iterator iter = dynamicFieldBeans.values().iterator();
        while (iter.hasNext()) {
            DynamicFieldBean dfb = (DynamicFieldBean) iter.next();
            ObjectImpl field = new ObjectImpl("field");
            field.setProperty("type", new ExpressionInteger(dfb.getType()));
            field.setProperty("label", new ExpressionString(dfb.getShowLabel(), false));
            ObjectImpl options = new ObjectImpl("options");
            if (dfb.getOptions() != null) {
                Iterator it = dfb.getOptions().iterator();
                while (it.hasNext()) {
                    OptionDynamicFieldBean option = (OptionDynamicFieldBean) it.next();
                    // Options are keyed by their ident, and the label is taken in the user's
                    // language.
                    options.setProperty(option.getOptionIdent(), new ExpressionString(option.getLabel(langId).getValue(), false));
                }
            }
            field.setProperty("options", options);
            // Fields are keyed by name, so a later field with the same name replaces an earlier
            // one.
            fields.setProperty(dfb.getName(), field);
        }
        return fields;
    }

    /**
     * Loads the dynamic fields used in the pools.
     * @param usedDynamicFieldsMap filled with pool id -> used dynamic fields sorted
     * @param dynamicFieldBeans filled with dynamic field id -> dynamic field with labels and options
     */
    protected static void loadDynamicFields(Set poolIds, int langId, Map usedDynamicFieldsMap, Map dynamicFieldBeans) {
        // The builder is created here even when there are no pools, so later calls reuse it.
        if (builder == null)
            builder = HelpdeskFactory.newInstance().getComponentBuilder();
        // With no pools, both maps stay empty.
        if (poolIds.isEmpty())
            return;
        List usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(poolIds);
        Set idDynamicFields = new HashSet();
        for (int i = 0; i < usedDynamicFieldBeans.size(); i++) {
            UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicFieldBeans.get(i);
            idDynamicFields.add(new Integer(udfb.getIdDynamicField()));
            TreeSet set = (TreeSet) usedDynamicFieldsMap.get(new Integer(udfb.getIdJobpool()));
            if (set == null)
                usedDynamicFieldsMap.put(new Integer(udfb.getIdJobpool()), set = new TreeSet(new UsedDynamicFieldComparator()));
            set.add(udfb);
        }
        Map conds = new HashMap();
        conds.put(new Integer(240), String.valueOf(langId));
        // The labels are fetched once, filtered by the language id, and reused for every field's
        // labels and options.
        Collection idLabelForLang = builder.getHelpdeskDynamicLabelCollection(conds);
        Iterator iter = idDynamicFields.iterator();
        while (iter.hasNext()) {
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(((Integer) iter.next()).intValue());
            // Fields that fail to initialize are left out of the result, but they are still closed
            // below.
            if (hdf.isInitialized()) {
                hdf.loadLabels(idLabelForLang);
                hdf.loadOptions(idLabelForLang);
                DynamicFieldBean dfb = hdf.getAsBean();
                dfb.setShowLabel(dfb.getLabel(langId).getValue());
                dynamicFieldBeans.put(new Integer(dfb.getId()), dfb);
            }
            hdf.close();
        }
    }

    /**
     * @return whether the role sees prices in the pool (the "visible" price right of the role)
     */
    public static boolean isPriceVisible(Jobpool jp, int role) {
        return isVisible(TaskpoolLowLevelDomain.getInstance().getJobpools().loadPriceSettings(jp.getId(), role));
    }

    /**
     * @return whether the role sees deadlines in the pool (the "visible" deadline right of the role)
     */
    public static boolean isDeadlineVisible(Jobpool jp, int role) {
        return isVisible(TaskpoolLowLevelDomain.getInstance().getJobpools().loadDeadlineSettings(jp.getId(), role));
    }

    /**
     * @return whether the role sees priorities in the pool (the "visible" priority right of the role)
     */
    public static boolean getPrioRight(Jobpool jp, int role) {
        return isVisible(TaskpoolLowLevelDomain.getInstance().getJobpools().loadPrioritySettings(jp.getId(), role));
    }

    /** A role without a stored "visible" right sees the value. */
    private static boolean isVisible(Map<Integer, Boolean> rights) {
        // With an empty or partial settings map, the role sees the value.
        Boolean visible = rights.get(RIGHT_VISIBLE);
        return visible == null || visible.booleanValue();
    }

    /** The role of the user in the pool; 0 (sees all) for the system administrator. */
    private static int roleOf(Jobpool jp) {
        return jp.getRole() == Role.SYSADMIN ? 0 : jp.getRole();
    }

    /**
     * A null rights map means no right.
     */
    private static boolean right(Map rights, int role) {
        return rights != null && Boolean.TRUE.equals(rights.get(new Integer(role)));
    }

    /**
     * Difference between the date (yyyy-MM-dd HH:mm:ss) and now: whole days between the two days,
     * or hours or minutes between the two times; negative for a past date, 0 for a bad one.
     * @param type {@link #DF_TYPE_DAYS}, {@link #DF_TYPE_HOURS} or {@link #DF_TYPE_MINUTES}
     */
    public static int convertValueAndToday2Integer(String value, int type) {
        Calendar date = Calendar.getInstance();
        try {
            // A value that cannot be parsed gives 0, which is the same as a date that is exactly
            // now.
            date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        if (type == DF_TYPE_DAYS) {
            Calendar today = Calendar.getInstance();
            today.clear();
            today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            // Both days are cut to 00:00, and the result is rounded to absorb daylight-saving
            // shifts. Example: now on the 10th at 18:00 and a date on the 11th at 01:00 gives 1
            // day, even though only 7 hours lie between.
            return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        }
        long diff = date.getTimeInMillis() - now.getTimeInMillis();
        // Hours and minutes are truncated toward zero. Example: 90 minutes in the past gives -1
        // hour, or -90 minutes.
        return (int) (type == DF_TYPE_HOURS ? diff / 3600000L : diff / 60000L);
    }
}
