/*
 * Struts action that prepares the jobpool form, either for a new jobpool or for an existing one.
 * The perform method picks the mode from the "action" and "id" request parameters or from a
 * one-shot session handoff, then checks that the session holds a user and an access list. For an
 * edit it loads the jobpool; for a create it checks the customer's jobpool limit. It fills session
 * lists and the JobpoolForm, builds the dynamic-field and access grids through the shared
 * component builder, marks the enabled connector modules, saves a Struts token and forwards to
 * "success", "license" or "winclose".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.DynamicFieldComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskPoolImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.forms.JobpoolForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.NotificationsImpl;
import cz.zenvovan.jobpool.logic.Status;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.webservice.ConnectorConfigureComponent;
import cz.zenvovan.webservice.beans.Module;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that prepares the form for creating or editing a jobpool.
 */

public final class EditJobpoolAction extends Action {

    
    /**
     * One builder is created for each action instance and is shared by every request that instance
     * handles. It resolves the dynamic field ids and connector configuration ids used further down
     * into loaded components.
     */
    ComponentBuilder builder = HelpdeskFactory.newInstance ().getComponentBuilder ();
    
    /**
     * Every exit that is not a normal preparation forwards to "winclose". This covers an unknown
     * action, a missing user or access list, an unparsable id, a customer id of zero or less for a
     * non-admin, and an edit of a jobpool that is not found. The forward named by redir is
     * returned only after the form and the session lists are fully prepared.
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

            //This action serves for the both purposes
            //Creating new jobpool and editing existing one
                    
            String action = request.getParameter ("action");
            // A request without an id may be the follow-up to a save. In that case the jobpool id
            // arrives through the session instead of the request.
            String id = request.getParameter ("id");
            if (id == null)
            {
                // The handoff can be used only once. Both session attributes are removed after
                // they are read, so a later request without an id falls back to "Create" and does
                // not reopen this jobpool.
                id = (String) request.getSession ().getAttribute ("jobpoolId");
                if (id != null)
                {
                    request.getSession ().removeAttribute ("jobpoolId");
                    // The "saved" flag moves from session scope to request scope, so the page that
                    // is rendered now sees it only once.
                    request.setAttribute ("saved", request.getSession ().getAttribute ("saved"));
                    request.getSession ().removeAttribute ("saved");
                    // Any jobpool id that came from the session forces edit mode, whatever the
                    // action parameter said.
                    action = "Edit";
                }
            }
            //check if we know what to do
            if (action == null)
                action = "Create";
            // Only "Edit" and "Create" are accepted. A missing action has already become "Create"
            // on the line above.
            if (!(action.equals ("Edit") || action.equals ("Create")))
                //we don't => error
                return mapping.findForward ("winclose");
            
            // Both the user and the access list must be in the session. If either is absent, the
            // final else closes the window.
            User logged = (User) request.getSession ().getAttribute ("user");
            AccessList al = (AccessList) request.getSession ().getAttribute ("access");
            if (logged != null && al != null)
            {
                // jid stays 0 in create mode. It is still passed to the user lists below, which
                // therefore are asked about jobpool 0.
                int jid = 0;
                //parse the id to integer to allow to use to work with DB
                if (!action.equals ("Create"))
                    try {jid = Integer.valueOf (id).intValue ();}
                    catch (Exception ex) {return mapping.findForward ("winclose");}
                
                //check can edit
                if ((!al.isAdmin ()) && al.getCustomer () <= 0)
                    return mapping.findForward ("winclose");
                
                // The Referer header is kept in the session under "user-referer" whenever the
                // access checks pass, in both modes.
                request.getSession ().setAttribute ("user-referer", request.getHeader ("REFERER"));
                String redir = "success";
                Jobpool jp = null;
                // get status list from DB
                // and set them to session
                Status st = TaskpoolLowLevelDomain.getInstance ().getStatus ();
                // The status list is loaded in the user's language id. It is stored in session
                // scope together with the notification intervals, so both survive past this
                // request.
                request.getSession ().setAttribute ("statuslist", st.list (logged.getLangid ()));
                request.getSession ().setAttribute ("intervallist", NotificationsImpl.getNotificationInterval ());
                //get jobpool from DB
                if (!action.equals ("Create"))
                {
                    Jobpools jps = TaskpoolLowLevelDomain.getInstance ().getJobpools ();
                    // The jobpool is fetched by id. A null result and a bean whose id is 0 are
                    // both treated as not found.
                    jp = jps.getJobpool (jid, false, 0, null);
                    if (jp == null || (jp != null && jp.getId () == 0))
                        return mapping.findForward ("winclose");
                    // use the default logo if none is set
                    if (jp.getLogo () == null || jp.getLogo ().length () == 0)
                        jp.setLogo ("logo_jobpool.gif");
                    // The stored logo name is turned into a path under "logos/". An empty or null
                    // logo therefore ends up as "logos/logo_jobpool.gif".
                    String dir = "logos/";
                    jp.setLogo (dir + jp.getLogo ());
                    request.setAttribute ("jobpool", jp);
                }
                else
                {
                    // The jobpool limit is checked only for a user tied to a customer. An admin
                    // with a customer id of zero or less skips the check entirely.
                    if (al.getCustomer () > 0)
                    {
                        //get list of customers
                        HashMap hs = (HashMap) getServlet ().getServletContext ().getAttribute ("customers");
                        if (hs == null)
                        {
                            hs = new HashMap ();
                            getServlet ().getServletContext ().setAttribute ("customers", hs);
                        }
                        //get fresh data about customer if not exist in list
                        Customers cs = TaskpoolLowLevelDomain.getInstance ().getCustomers ();
                        // A fresh customer record is always fetched from the data layer. The
                        // limit, however, is read from the cached copy (corig), which is the first
                        // record stored for that id.
                        Customer c = cs.getCustomer (al.getCustomer ());
                        Customer corig;
                        // The lookup and the insert happen under the cache's own lock. Two
                        // requests that synchronize on this map cannot both store a customer for
                        // the same id. A boxed Integer key is used for both the get and the put,
                        // so the lookups match.
                        synchronized (hs)
                        {
                                corig = (Customer) hs.get (new Integer (c.getId ()));
                                if (corig == null)
                                {
                                        hs.put (c.getId (), c);
                                        corig = c;
                                }
                        }
                        //check license
                        if (corig.getJobpools () >= 0 && ((c.getCurJobpools () + 1 > corig.getJobpools () && action.equals ("Create")) ||
                                        (c.getCurJobpools () > corig.getJobpools () && action.equals ("Edit"))))
                                redir = "license";
                    }
                }
                //success
                if (redir.equals("success"))
                {
                    // The user lists are loaded only on success. A "license" result leaves any
                    // earlier session values of these attributes in place.
                    Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
                    //get list of jobmasters and developers
                    UsersListBean usersListBean = us.list (jid, logged.getLangid ());
                    // The first list gives the members for jid, split by role. The second gives
                    // the users of the access list's customer who are not in the jobpool, in three
                    // groups.
                    UsersListBean usersListBean2 = us.listNotInJobpool (jid, al.getCustomer ());
                    request.getSession ().setAttribute ("jms", usersListBean.getJobmasters ());
                    request.getSession ().setAttribute ("jmms", usersListBean.getJobmastermanagers ());
                    request.getSession ().setAttribute ("pms", usersListBean.getManagers ());
                    request.getSession ().setAttribute ("devs", usersListBean.getDevelopers ());
                    request.getSession ().setAttribute ("others", usersListBean2.getOthers ());
                    request.getSession ().setAttribute ("othersActive", usersListBean2.getOthersActive ());
                    request.getSession ().setAttribute ("othersClosed", usersListBean2.getOthersClosed ());
                }
                //create form as JobpoolForm
                //if necessary
                if (form == null)
                {
                    form = new JobpoolForm ();
                    // A new form is stored under the mapping's attribute name, so the view finds
                    // it the same way as a form that Struts created.
                    request.setAttribute (mapping.getAttribute (), form);
                }
                JobpoolForm jobpoolform = (JobpoolForm) form;
                //default values if action is create
                if (action.equals ("Create"))
                {
                    // A create starts from fixed defaults: every role may see every other role,
                    // together with the listed type, take, statistics and archive settings.
                    jobpoolform.setAutoArchiv (true);
                    jobpoolform.setCanBeTaken (1);
                    jobpoolform.setType (2);
                    jobpoolform.setShortLoop (true);
                    jobpoolform.setShowStatJbm (1);
                    jobpoolform.setShowStatDev (1);
                    jobpoolform.setJbmSeeJbm (true);
                    jobpoolform.setJbmSeeJbmng (true);
                    jobpoolform.setJbmSeePrjmng (true);
                    jobpoolform.setJbmSeeDev (true);
                    jobpoolform.setJbmngSeeJbm (true);
                    jobpoolform.setJbmngSeeJbmng (true);
                    jobpoolform.setJbmngSeePrjmng (true);
                    jobpoolform.setJbmngSeeDev (true);
                    jobpoolform.setPrjmngSeeJbm (true);
                    jobpoolform.setPrjmngSeeJbmng (true);
                    jobpoolform.setPrjmngSeePrjmng (true);
                    jobpoolform.setPrjmngSeeDev (true);
                    jobpoolform.setDevSeeJbm (true);
                    jobpoolform.setDevSeeJbmng (true);
                    jobpoolform.setDevSeePrjmng (true);
                    jobpoolform.setDevSeeDev (true);
                    jobpoolform.setCategory ("");
                    // Both task-change maps start from the same value map built by
                    // HelpdeskPoolImpl.
                    jobpoolform.setCanChangeTaskDescription(HelpdeskPoolImpl.createMapCanChangeTaskValues());
                    jobpoolform.setCanChangeTaskName(HelpdeskPoolImpl.createMapCanChangeTaskValues());
                    // The three label lists below each have six entries. The first entry is the
                    // localized "not specified" text from the bundle of that locale. Entries one
                    // to five are the plain numerals "1" to "5", in line with the maximum priority
                    // of 5 set here.
                    jobpoolform.setMaxPriority(5);
                    // Each bundle is looked up with a fixed locale and not the user's locale,
                    // because the form holds labels for all three languages at once.
                    ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("cs", "CZ"));
                    ResourceBundle rb_en = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("en", "GB"));
                    ResourceBundle rb_ge = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources",new Locale("de", "DE"));
                    
                    List czechLabels = new ArrayList();
                    czechLabels.add(rb_cz.getString("job.priority.not_specified"));
                    czechLabels.add("1");
                    czechLabels.add("2");
                    czechLabels.add("3");
                    czechLabels.add("4");
                    czechLabels.add("5");
                    
                    List englishLabels = new ArrayList();
                    englishLabels.add(rb_en.getString("job.priority.not_specified"));
                    englishLabels.add("1");
                    englishLabels.add("2");
                    englishLabels.add("3");
                    englishLabels.add("4");
                    englishLabels.add("5");
                    
                    List germanLabels = new ArrayList();
                    germanLabels.add(rb_ge.getString("job.priority.not_specified"));
                    germanLabels.add("1");
                    germanLabels.add("2");
                    germanLabels.add("3");
                    germanLabels.add("4");
                    germanLabels.add("5");
                    
                    
                    jobpoolform.setCzechPriorityLabels(czechLabels);
                    jobpoolform.setEnglishPriorityLabels(englishLabels);
                    jobpoolform.setGermanPriorityLabels(germanLabels);
                    
                    // Each role gets its default priority right from a static factory on
                    // JobpoolForm.
                    jobpoolform.setPriorityRightCustomer(JobpoolForm.defaultPriorityRightSettingCustomer());
                    jobpoolform.setPriorityRightCustomerManager(JobpoolForm.defaultPriorityRightSettingCustomerManager());
                    jobpoolform.setPriorityRightServiceManager(JobpoolForm.defaultPriorityRightSettingServiceManager());
                    jobpoolform.setPriorityRightDeveloper(JobpoolForm.defaultPriorityRightSettingDeveloper());
                    
                    // The developer and customer rights for price and deadline come from one
                    // shared factory each, and the two manager roles share another.
                    jobpoolform.setPriceRightDeveloper(JobpoolForm.defaultPriceRightSettingCustomerDeveloper());
                    jobpoolform.setPriceRightCustomer(JobpoolForm.defaultPriceRightSettingCustomerDeveloper());
                    jobpoolform.setDeadlineRightDeveloper(JobpoolForm.defaultDeadlineRightSettingCustomerDeveloper());
                    jobpoolform.setDeadlineRightCustomer(JobpoolForm.defaultDeadlineRightSettingCustomerDeveloper());
                    
                    jobpoolform.setPriceRightCustomerManager(JobpoolForm.defaultPriceRightSettingManagers());
                    jobpoolform.setPriceRightServiceManager(JobpoolForm.defaultPriceRightSettingManagers());
                    jobpoolform.setDeadlineRightCustomerManager(JobpoolForm.defaultDeadlineRightSettingManagers());
                    jobpoolform.setDeadlineRightServiceManager(JobpoolForm.defaultDeadlineRightSettingManagers());
                    
                    // These flags are strings, not booleans, and all start as "false".
                    jobpoolform.setSmApproveReal("false");
                    jobpoolform.setImpConfirmAss("false");
                    jobpoolform.setCusConfirmCon("false");
                    jobpoolform.setCanRealChangeNotif("false");
                    // The comment and autotask settings start from the values that
                    // HelpdeskPoolImpl returns for the "old" setting.
                    jobpoolform.setCanHiddenComment(HelpdeskPoolImpl.oldSettingHiddenComment());
                    jobpoolform.setCanPlainComment(HelpdeskPoolImpl.oldSettingPlainComment());
                    jobpoolform.setDefaultComment(HelpdeskPoolImpl.oldDefaultComment());
                    jobpoolform.setCanCreateAutotask(HelpdeskPoolImpl.oldSettingCreateAutotask());
                }
                else
                    //fills values to form from the one that is in DB
                    if (jp != null)
                        try {
                            // In edit mode, BeanUtils copies every property that has the same name
                            // from the jobpool bean into the form.
                            BeanUtils.copyProperties (jobpoolform, jp);
                            // The two task-change maps are then set directly from the bean, after
                            // the bulk copy. The action is set to "Edit" so that the submitted
                            // form keeps the mode.
                            jobpoolform.setCanChangeTaskDescription(jp.getCanChangeTaskDescription());
                            jobpoolform.setCanChangeTaskName(jp.getCanChangeTaskName());
                            jobpoolform.setAction ("Edit");
                        }
                        catch (InvocationTargetException e)
                        {
                                // A failure inside a property accessor is unwrapped to its own
                                // cause. If the cause is null, the reflection exception itself is
                                // wrapped instead.
                                Throwable t = e.getTargetException();
                                if (t == null)
                                        t = e;
                                throw new ServletException ("JobpoolForm.populate", t);
                        }
                        catch (Throwable t)
                        {
                                throw new ServletException ("JobpoolForm.populate", t);
                        }
                        
                        // Because the else above covers only the try statement, everything from
                        // here to the return runs in both modes. In create mode jp is null and
                        // idpool becomes "0".
                        Customer customer = (Customer) request.getSession ().getAttribute("customer");
                        
                        /*
                         * Vratim si z Dao zacatky navazujicich objektu pro predvyplneni
                         */
                        
                        // Nactu si dynamicke pole
                        
                        Map usedDynamicField = new HashMap();
                        
                        String idpool = jp != null?String.valueOf(jp.getId()):"0";
                        
                        Map podminky = new HashMap();
                        
                        // The fields already used by this pool are indexed by dynamic field id, so
                        // that each available field can be looked up below.
                        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(Integer.valueOf(idpool));
                        
                        for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans)
                            usedDynamicField.put(udfb.getIdDynamicField(),udfb);
                        
                        // Zaplnim si knihovnu pro dynamicke pole
                        
                        Set custIds = new HashSet();
                        // The field library is filtered on two customer ids: 0 and the customer
                        // taken from the session.
                        custIds.add(0);
                        custIds.add(customer.getId());
                        
                        // 234 = condition on customer id
                        podminky.put(234,custIds);
                        
                        Collection listFields = builder.getHelpdeskDynamicFieldCollection(podminky);
                        
                        // The ordered set sorts the field beans with DynamicFieldComparator. Like
                        // any TreeSet, it keeps only one of any beans that the comparator treats
                        // as equal.
                        TreeSet dynamicField = new TreeSet(new DynamicFieldComparator());
                        
                Iterator i = listFields.iterator();
                HelpdeskDynamicField hdf = null;
                while (i.hasNext())
                {
                    // The collection holds Integer ids. Each id is loaded, its labels are read and
                    // its label in the user's language becomes the show label, before the
                    // component is closed.
                    Integer idfield = (Integer) i.next();
                    hdf = builder.getHelpdeskDynamicField(idfield.intValue());
                    hdf.loadLabels();
                    DynamicFieldBean db = hdf.getAsBean();
                    db.setShowLabel(db.getLabel(logged.getLangid()).getValue());
                    dynamicField.add(db);
                    hdf.close();
                }
                
                // Fields are walked in comparator order, and pocet is each field's position. The
                // form entries and the three session lists use the same position, so a name, type
                // and ident at index k all belong to the form's field k.
                i = dynamicField.iterator();
                int pocet = 0;
                int sort = 0;
                List dynamicFieldName = new ArrayList();
                List dynamicFieldType = new ArrayList();
                List dynamicFieldIdent = new ArrayList();
                while (i.hasNext())
                {
                    DynamicFieldBean dfb = (DynamicFieldBean) i.next();
                    jobpoolform.setDynamicFieldId(pocet,String.valueOf(dfb.getId()));
                    // Since pocet always equals the list's current size, these indexed adds append
                    // at the end.
                    dynamicFieldName.add(pocet,dfb.getShowLabel());
                    dynamicFieldType.add(pocet,String.valueOf(dfb.getType()));
                    dynamicFieldIdent.add(pocet,dfb.getName());
                    
                    // uzivatelem zvolena volba radio je vybrana
                    if (usedDynamicField.containsKey((new Integer(dfb.getId()))))
                    {
                        // A field already used by the pool copies its sort value, marks its
                        // checkbox "true" and records its id.
                        UsedDynamicFieldBean udfb = (UsedDynamicFieldBean) usedDynamicField.get(new Integer(dfb.getId()));
                        jobpoolform.setDynamicFieldSort(pocet,String.valueOf(udfb.getSort()));
                        jobpoolform.setDynamicFieldUsedCheckBox(pocet,"true");
                        jobpoolform.setUsedDynamicFieldId(pocet,String.valueOf(udfb.getIdDynamicField()));
                        
                        Map access = udfb.getAccess();
                        Map visible = udfb.getVisible();
                        Map visibleInOverView = udfb.getVisibleInOverview();
                        
                        // role keys: 16 = customer manager, 2 = customer, 8 = implementor, 4 = service manager
                        int statusSize = HelpdeskUsedDynamicField.statusList.length + 2;
                        if (access.containsKey(16))
                        {
                            Map pom = (Map) access.get(16);
                            // Slots 1 to statusList.length hold the per-status access flag, taken
                            // from the role's map by status key. Slot 0 is left for visibility.
                            for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++)
                            {
                                Boolean maSeNastavit = (Boolean) pom.get(HelpdeskUsedDynamicField.statusList[j - 1]);
                                if (maSeNastavit)
                                    jobpoolform.setAccessManZad(pocet * statusSize + j,"true");
                                else
                                    jobpoolform.setAccessManZad(pocet * statusSize + j,"false");
                            }
                        }
                        
                        if (access.containsKey(2))
                        {
                            Map pom = (Map) access.get(2);
                            for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++)
                            {
                                Boolean maSeNastavit = (Boolean) pom.get(HelpdeskUsedDynamicField.statusList[j - 1]);
                                if (maSeNastavit)
                                    jobpoolform.setAccessZad(pocet * statusSize + j,"true");
                                else
                                    jobpoolform.setAccessZad(pocet * statusSize + j,"false");
                            }
                        }
                        
                        if (access.containsKey(8))
                        {
                            Map pom = (Map) access.get(8);
                            for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++)
                            {
                                Boolean maSeNastavit = (Boolean) pom.get(HelpdeskUsedDynamicField.statusList[j - 1]);
                                if (maSeNastavit)
                                    jobpoolform.setAccessReal(pocet * statusSize + j,"true");
                                else
                                    jobpoolform.setAccessReal(pocet * statusSize + j,"false");
                            }
                        }
                        
                        
                        if (access.containsKey(4))
                        {
                            Map pom = (Map) access.get(4);
                            for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++)
                            {
                                Boolean maSeNastavit = (Boolean) pom.get(HelpdeskUsedDynamicField.statusList[j - 1]);
                                if (maSeNastavit)
                                    jobpoolform.setAccessSerMan(pocet * statusSize + j,"true");
                                else
                                    jobpoolform.setAccessSerMan(pocet * statusSize + j,"false");
                            }
                        }
                        
                        // Visibility writes slot 0 and slot 12 of the field's block with the same
                        // value.
                        if (visible.containsKey(16))
                        {
                            Boolean pom = (Boolean) visible.get(16);
                            if (pom)
                            {
                                jobpoolform.setAccessManZad(pocet * statusSize,"true");
                                jobpoolform.setAccessManZad(pocet * statusSize + 12,"true");
                            }
                            else
                            {
                                jobpoolform.setAccessManZad(pocet * statusSize,"false");
                                jobpoolform.setAccessManZad(pocet * statusSize + 12,"false");
                            }
                        }
                        
                        if (visibleInOverView.containsKey(16))
                        {
                            // When an overview value is present, slot 12 is overwritten with it.
                            // String.valueOf turns a null value into "null".
                            jobpoolform.setAccessManZad(pocet * statusSize + 12,String.valueOf(visibleInOverView.get(new Integer(16))));
                        }
                        
                        if (visible.containsKey(2))
                        {
                            Boolean pom = (Boolean) visible.get(2);
                            if (pom)
                            {
                                jobpoolform.setAccessZad(pocet * statusSize,"true");
                                jobpoolform.setAccessZad(pocet * statusSize + 12,"true");
                            }
                            else
                            {
                                jobpoolform.setAccessZad(pocet * statusSize,"false");
                                jobpoolform.setAccessZad(pocet * statusSize + 12,"false");
                            }
                        }
                        
                        if (visibleInOverView.containsKey(2))
                        {
                            jobpoolform.setAccessZad(pocet * statusSize + 12,String.valueOf(visibleInOverView.get(new Integer(2))));
                        }
                        
                        if (visible.containsKey(8))
                        {
                            Boolean pom = (Boolean) visible.get(8);
                            if (pom)
                            {
                                jobpoolform.setAccessReal(pocet * statusSize,"true");
                                jobpoolform.setAccessReal(pocet * statusSize + 12,"true");
                            }
                            else
                            {
                                jobpoolform.setAccessReal(pocet * statusSize,"false");
                                jobpoolform.setAccessReal(pocet * statusSize + 12,"false");
                            }
                        }
                        
                        if (visibleInOverView.containsKey(8))
                        {
                            jobpoolform.setAccessReal(pocet * statusSize + 12,String.valueOf(visibleInOverView.get(new Integer(8))));
                        }
                        
                        if (visible.containsKey(4))
                        {
                            Boolean pom = (Boolean) visible.get(4);
                            if (pom)
                            {
                                jobpoolform.setAccessSerMan(pocet * statusSize,"true");
                                jobpoolform.setAccessSerMan(pocet * statusSize + 12,"true");
                            }
                            else
                            {
                                jobpoolform.setAccessSerMan(pocet * statusSize,"false");
                                jobpoolform.setAccessSerMan(pocet * statusSize + 12,"false");
                            }
                        }
                        
                        if (visibleInOverView.containsKey(4))
                        {
                            jobpoolform.setAccessSerMan(pocet * statusSize + 12,String.valueOf(visibleInOverView.get(new Integer(4))));
                        }
                        
                    }
                    else
                    {
                        // type 6: sort is the running count of such fields
                        if (dfb.getType() == 6)
                        {
                            // sort counts only the unused type-6 fields. For example, unused
                            // type-6 fields at positions 0 and 2 get sort values "1" and "2".
                            sort++;
                            jobpoolform.setDynamicFieldSort(pocet,String.valueOf(sort));
                        }
                        // type 7: sort is set to 0
                        else if (dfb.getType() == 7)
                            jobpoolform.setDynamicFieldSort(pocet,String.valueOf(0));
                    }
                    
                    pocet++;
                }
                //načtení modulů
                
                Set<Module> modules = TaskpoolLowLevelDomain.getInstance().getConnectorManager().getModules();
                // The connector configurations of this pool are looked up by idpool. In create
                // mode idpool is "0".
                Map<Integer,String> conds = new HashMap();
                // 6005 = condition on jobpool id
                conds.put(6005,idpool);
                Collection connectorConfigures = builder.getConnectorConfigureComponentCollection(conds);
                
                Set<String> allowedModules = new HashSet<String>();
                for (Object o2 : connectorConfigures)
                {
                    // Only configurations that are enabled add their module name. A module counts
                    // as allowed if at least one enabled configuration names it.
                    ConnectorConfigureComponent connectorConfigureComponent = builder.getConnectorConfigureComponent(((Integer) o2).intValue());
                    if (connectorConfigureComponent.isEnabled())
                        allowedModules.add(connectorConfigureComponent.getModuleName());
                }
                // nastavení modulů
                List<String> modulesCheck = new LinkedList<String>();
                List<String> modulesNames = new LinkedList<String>();
                List<String> moduleLabels = new LinkedList<String>();
                int index = 0;
                for (Module m : modules)
                {
                    // Only modules that belong to the logged user's customer, or that carry
                    // customer id 0, are offered. The check, name and label lists are filled in
                    // the same iteration order, so their indexes match.
                    if ((logged.getCustomerId() == m.getCustomerId() || m.getCustomerId() == 0))
                    {
                        boolean enable = allowedModules.contains(m.getName());
                        modulesCheck.add(index,enable ? "true":"false");
                        modulesNames.add(m.getName());
                        moduleLabels.add(m.getLabel());
                        index++;
                    }
                }
                
                // The check flags and names go onto the form. The labels go into session scope
                // next to the dynamic field lists.
                jobpoolform.setModulesList(modulesCheck);
                jobpoolform.setModulesNames(modulesNames);
                request.getSession ().setAttribute("name",dynamicFieldName);
                request.getSession ().setAttribute("type",dynamicFieldType);
                request.getSession ().setAttribute("dynamicFieldIdent",dynamicFieldIdent);
                request.getSession ().setAttribute("moduleLabels",moduleLabels);
                // A Struts transaction token is stored in the session, so that the submit handler
                // can detect a form that is posted twice.
                saveToken (request);

                // The forward is "license" if the limit check failed and "success" otherwise.
                return mapping.findForward (redir);
            }
            else
                return mapping.findForward ("winclose");        
    }
}
