/*
 * Handles the save of a jobpool edit form: it admits only admins or customer users from the
 * session, and for customer users it applies the customer's jobpool licence limit when the form
 * sets status 1. It then copies the form onto a fresh Jobpool bean, stores any uploaded logo onto
 * it, and creates or updates the pool. The pool id from create, or from the form on update, keys
 * the role rights, dynamic field settings and the pool's filter. After the save it reloads the
 * session access list, enables or disables per-module connector configurations, saves or removes
 * dynamic field usages, and creates or syncs the filter and its per-user mappings.
 */
package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.JobpoolForm;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.webservice.Connector;
import cz.zenvovan.webservice.ConnectorConfigureComponent;
import cz.zenvovan.webservice.ConnectorManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.webapp.example.LabelValueBean;

public final class SaveJobpoolStruct implements SaveJobpool {
    /**
     * Factory for connector configurations, dynamic fields, filters and user filter mappings;
     * perform gets every one of those objects from it.
     */
    private ComponentBuilder builder;

    public Jobpools getJps() {
        return jps;
    }

    public void setJps(Jobpools jps) {
        this.jps = jps;
    }

    public AccessLists getAls() {
        return als;
    }

    public void setAls(AccessLists als) {
        this.als = als;
    }

    public Users getUs() {
        return us;
    }

    public void setUs(Users us) {
        this.us = us;
    }

    public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    public ConnectorManager getConnectorManager() {
        return connectorManager;
    }

    public void setConnectorManager(ConnectorManager connectorManager) {
        this.connectorManager = connectorManager;
    }

    /**
     * Jobpool store, rights store and user lookup; like builder and connectorManager they are set
     * through the setters before perform runs, and perform uses all of them without null checks.
     */
    private Jobpools jps;
    private AccessLists als;
    private Users us;

    /**
     * Maps a dynamic field name to its connector, which ties fields of type 6 to 8 to a connector
     * module.
     */
    ConnectorManager connectorManager;
    private Logger log = Logger.getLogger(SaveJobpoolStruct.class);

    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws ServletException {

        // Filled from the form's action: "Create" and "SaveNotif" choose their own branches below,
        // and any other value takes the update path.
        String action = "";
        HttpSession session = request.getSession();
        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");
        // Only a logged-in user whose access list is admin or carries a customer id above 0 may
        // save; anyone else gets the "winclose" forward and nothing is written.
        if ((logged == null) || (al == null) || !(al == null || al.isAdmin() || al.getCustomer() > 0)) return mapping.findForward("winclose");
        Jobpool jp = new Jobpool();
        JobpoolForm jobpoolform = (JobpoolForm) form;

        // Licence limits apply only to customer users, and only when the form sets status 1.
        if (al.getCustomer() > 0 && jobpoolform.getStatusId() == 1) {
            Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
            Jobpool jobpoolOld = null;
            // For an existing pool the stored status decides how the count is compared; on
            // "Create" oldStatus stays 0.
            if (!jobpoolform.getAction().equals("Create"))
                jobpoolOld = jps.getSmallJobpool(jobpoolform.getId());
            int oldStatus = jobpoolOld != null ? jobpoolOld.getStatusId() : 0;

            Customer c = cs.getCustomer(al.getCustomer());
            // A negative jobpool limit skips the check. A pool moving from status 2 to 1 needs
            // room for one more, so with limit 5 and 5 current, 6 > 5 refuses it. A pool already
            // at status 1 is already counted, so 5 > 5 is false and it passes. With oldStatus 0
            // only the developer-side check can refuse.
            if (c.getJobpools() >= 0) {
                if ((c.getCurJobpools() + 1) > c.getJobpools() && oldStatus == 2 ||
                        c.getCurJobpools() > c.getJobpools() && oldStatus == 1 ||
                        !cs.checkLicenceDeveloperSide(jobpoolform.getId(),c,jobpoolform.getManager(),jobpoolform.getDeveloper())) {
                    // A refused save goes to the "license" forward before anything is copied or
                    // stored.
                    return mapping.findForward("license");
                }
            }

        }

        if (jobpoolform != null)
            try {
                // jp is fresh, so the id, name, status and other values read from it later come
                // from this copy of same-named form properties.
                BeanUtils.copyProperties(jp, jobpoolform);
                action = jobpoolform.getAction();

            } catch (InvocationTargetException e) {
                // Unwraps the exception thrown by a property setter so the ServletException
                // carries the real cause; any other failure is wrapped as it is.
                Throwable t = e.getTargetException();
                if (t == null) t = e;
                throw new ServletException("JobpoolForm.populate", t);

            } catch (Throwable t) {
                throw new ServletException("JobpoolForm.populate", t);

            }


        // SaveNotif stores nothing: it only records the pool id in the session and forwards to
        // "successnotif".
        if (action.equals("SaveNotif")) {
            request.getSession().setAttribute("jobpoolId", String.valueOf(jp.getId()));
            return mapping.findForward("successnotif");
        }

        FormFile file = jobpoolform.getTheFile();


        // A non-empty upload replaces the logo and takes precedence over the delete-logo checkbox.
        if (file != null && file.getFileSize() > 0) {
            String dir = TaskpoolProperties.getLogosPatch();
            // only the last path element of the uploaded name is kept
            String newName =
                    System.currentTimeMillis() + new File(String.valueOf(file.getFileName())).getName();
            // The millisecond prefix keeps uploads with the same file name apart; for example,
            // "logo.png" uploaded at millisecond 42 is stored as "42logo.png".
            String fullPath = dir + File.separatorChar + newName;
            try {
                File f = new File(fullPath);
                BufferedInputStream is =
                        new BufferedInputStream(file.getInputStream());
                BufferedOutputStream os =
                        new BufferedOutputStream(new FileOutputStream(f));
                // Copies byte by byte through the buffers. The logo name is set on the bean only
                // after the copy finishes, so an IOException only prints the stack trace and
                // leaves jp's logo untouched.
                int c;
                while ((c = is.read()) != -1) {
                    os.write(c);
                }
                os.close();
                jp.setLogo(newName.trim());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (jobpoolform.isDeleteLogo()) {
            // Without an upload, a ticked delete box sets the delete flag and an empty logo name
            // for the create or update call below.
            jp.setDeleteLogo(true);
            jp.setLogo("");
        }
        // On update the form's id is the pool id; on Create it is replaced by the id that create
        // returns. jid is what the rights, dynamic field usages and filters below are keyed on.
        int jid = jp.getId();

        if (action.equals("Create")) {
            // New pools take the customer id from the session access list.
            jp.setCustomerId(al.getCustomer());
            jid = jps.create(jp);

        } else {
            jps.update(jp);
        }


        // Assigns each role list from the form to the pool with its right code: 2 jobmaster, 16
        // jobmaster manager, 4 manager, 8 developer. The same codes key the per-role access maps
        // built for dynamic fields below.
        als.setRight(jid, jobpoolform.getJobmaster(), 2);
        als.setRight(jid, jobpoolform.getJobmastermanager(), 16);
        als.setRight(jid, jobpoolform.getManager(), 4);
        als.setRight(jid, jobpoolform.getDeveloper(), 8);

        // The rights have just changed, so the logged user's access list is reloaded and replaces
        // the one in the session; without this, later requests would check the old rights.
        AccessList newAL = als.getAccessList(logged.getId());


        request.getSession().setAttribute("access", newAL);


        // Starts with every configuration id that matches this pool under key 6005 and has key
        // 6007 set to "1". The loop takes out the ids of ticked modules, and whatever remains is
        // disabled afterwards.
        Map<Integer, Object> conds = new HashMap<Integer, Object>();
        conds.put(6005, jp.getId());
        conds.put(6007, "1");
        Collection forDisable = builder.getConnectorConfigureComponentCollection(conds);


        Set usedModules = new HashSet();
        int index = 0;
        // getModulesList and getModuleName(index) are parallel: the check string at position index
        // belongs to the module name at the same index, and "on" marks it as ticked.
        for (Object checkObject : jobpoolform.getModulesList()) {
            String check = (String) checkObject;
            if (check.equals("on")) {
                String moduleName = jobpoolform.getModuleName(index);


                // conds is reused, so it is cleared before querying configurations by module name
                // (6006) and pool (6005).
                conds.clear();
                conds.put(6006, moduleName);
                conds.put(6005, jp.getId());
                Collection connectorConfigures = builder.getConnectorConfigureComponentCollection(conds);
                // Ticked module names are remembered for the dynamic field type check below.
                usedModules.add(moduleName);
                // Existing configurations are re-enabled and kept off the disable list; a module
                // with none gets a new enabled configuration for this pool.
                if (connectorConfigures.size() > 0) {
                    for (Object configureObject : connectorConfigures) {
                        Integer id = (Integer) configureObject;
                        forDisable.remove(id);
                        ConnectorConfigureComponent connectorConfigureComponent = builder.getConnectorConfigureComponent(id.intValue());
                        connectorConfigureComponent.setEnabled(true);
                        connectorConfigureComponent.store();
                    }

                } else {
                    ConnectorConfigureComponent connectorConfigureComponent = builder.getConnectorConfigureComponent();
                    connectorConfigureComponent.setPoolId(jp.getId());
                    connectorConfigureComponent.setModuleName(moduleName);
                    connectorConfigureComponent.setEnabled(true);
                    connectorConfigureComponent.store();
                }
            }
            index++;
        }
        // The ids left here belong to modules not ticked this time; they are switched off, not
        // deleted.
        for (Object disabledObject : forDisable) {
            Integer id = (Integer) disabledObject;
            ConnectorConfigureComponent connectorConfigureComponent = builder.getConnectorConfigureComponent(id.intValue());
            connectorConfigureComponent.setEnabled(false);
            connectorConfigureComponent.store();
        }


        // The checkbox list, used-field id list, field id list and sort list are all read at the
        // same index i, and each id must parse as an integer. A used-field id above 0 is what lets
        // the remove branches run.
        List fieldsCheck = jobpoolform.getDynamicFieldUsedCheckBoxList();
        List usedFieldsId = jobpoolform.getUsedDynamicFieldIdList();

        for (int i = 0; i < fieldsCheck.size(); i++) {
            int id = new Integer((String) usedFieldsId.get(i)).intValue();
            int idfield = new Integer((String) jobpoolform.getDynamicFieldIdList().get(i)).intValue();
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(idfield);
            // Only the exact string "on" counts as ticked.
            boolean check = fieldsCheck.get(i).equals("on") ? true : false;
            Connector c = connectorManager.getConnectorForDynamicField(hdf.getName());


            // Ticked fields of type below 6 or above 8 are always saved. Types 6 to 8 are saved
            // only when a connector exists for the field name and its module was ticked above. A
            // ticked type 6 to 8 field with no connector matches no branch and is left as it is.
            if (check && (hdf.getType() < 6 || hdf.getType() > 8 ||
                    ((hdf.getType() >= 6 && hdf.getType() <= 8) && c != null && usedModules.contains(c.getModule().getName())))
            ) {

                // Each field owns a block of statusSize entries in each of the four access lists:
                // offset 0 is visible, offsets 1 to statusList.length hold one flag per status,
                // and offset 12 is visible-in-overview. With 11 statuses statusSize is 13, so
                // field i=2 uses entries 26 to 38, and 12 is the last slot of the block. The
                // constant 12 lines up that way only while statusList has 11 entries.
                int statusSize = HelpdeskUsedDynamicField.statusList.length + 2;

                Map<Object, Boolean> accessManZad = new HashMap<Object, Boolean>(statusSize);
                Map<Object, Boolean> accessZad = new HashMap<Object, Boolean>(statusSize);
                Map<Object, Boolean> accessReal = new HashMap<Object, Boolean>(statusSize);
                Map<Object, Boolean> accessSerMan = new HashMap<Object, Boolean>(statusSize);

                String visiblepom;
                Boolean visibleManZad;
                Boolean visibleZad;
                Boolean visibleReal;
                Boolean visibleSerMan;
                Boolean visibleInOverviewManZad;
                Boolean visibleInOverviewZad;
                Boolean visibleInOverviewReal;
                Boolean visibleInOverviewSerMan;

                List accessManZadList = jobpoolform.getAccessManZadList();
                List accessZadList = jobpoolform.getAccessZadList();
                List accessRealList = jobpoolform.getAccessRealList();
                List accessSerManList = jobpoolform.getAccessSerManList();


                // Maps status id statusList[j-1] to the flag at offset j. Boolean.valueOf gives
                // true only for "true" in any letter case, so any other string or null reads as
                // false.
                for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++) {

                    Integer stateId = HelpdeskUsedDynamicField.statusList[j - 1];
                    String state = (String) accessManZadList.get(i * statusSize + j);
                    accessManZad.put(stateId, Boolean.valueOf(state));
                }
                visiblepom = (String) accessManZadList.get(i * statusSize);
                visibleManZad = Boolean.valueOf(visiblepom);

                visiblepom = (String) accessManZadList.get(i * statusSize + 12);
                visibleInOverviewManZad = Boolean.valueOf(visiblepom);


                // This block and the next two repeat the same layout for the other three role
                // lists.
                for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++) {

                    Integer stateId = HelpdeskUsedDynamicField.statusList[j - 1];
                    String state = (String) accessZadList.get(i * statusSize + j);
                    accessZad.put(stateId, Boolean.valueOf(state));
                }
                visiblepom = (String) accessZadList.get(i * statusSize);
                visibleZad = Boolean.valueOf(visiblepom);

                visiblepom = (String) accessZadList.get(i * statusSize + 12);
                visibleInOverviewZad = Boolean.valueOf(visiblepom);

                for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++) {

                    Integer stateId = HelpdeskUsedDynamicField.statusList[j - 1];
                    String state = (String) accessRealList.get(i * statusSize + j);
                    accessReal.put(stateId, Boolean.valueOf(state));
                }
                visiblepom = (String) accessRealList.get(i * statusSize);
                visibleReal = Boolean.valueOf(visiblepom);

                visiblepom = (String) accessRealList.get(i * statusSize + 12);
                visibleInOverviewReal = Boolean.valueOf(visiblepom);

                for (int j = 1; j < HelpdeskUsedDynamicField.statusList.length + 1; j++) {

                    Integer stateId = HelpdeskUsedDynamicField.statusList[j - 1];
                    String state = (String) accessSerManList.get(i * statusSize + j);
                    accessSerMan.put(stateId, Boolean.valueOf(state));
                }
                visiblepom = (String) accessSerManList.get(i * statusSize);
                visibleSerMan = Boolean.valueOf(visiblepom);

                visiblepom = (String) accessSerManList.get(i * statusSize + 12);
                visibleInOverviewSerMan = Boolean.valueOf(visiblepom);


                // The keys are the right codes assigned by setRight above: ManZad under 16, Zad
                // under 2, Real under 8, SerMan under 4.
                Map<Integer, Map<Object, Boolean>> access = new HashMap<Integer, Map<Object, Boolean>>();
                Map<Integer, Boolean> visible = new HashMap<Integer, Boolean>();
                Map<Integer, Boolean> visibleInOverview = new HashMap<Integer, Boolean>();

                access.put(16, accessManZad);
                access.put(2, accessZad);
                access.put(8, accessReal);
                access.put(4, accessSerMan);

                visible.put(16, visibleManZad);
                visible.put(2, visibleZad);
                visible.put(8, visibleReal);
                visible.put(4, visibleSerMan);

                visibleInOverview.put(16, visibleInOverviewManZad);
                visibleInOverview.put(2, visibleInOverviewZad);
                visibleInOverview.put(8, visibleInOverviewReal);
                visibleInOverview.put(4, visibleInOverviewSerMan);

                UsedDynamicFieldBean udfb = new UsedDynamicFieldBean();
                udfb.setAccess(access);
                udfb.setVisible(visible);
                udfb.setVisibleInOverview(visibleInOverview);

                int sort = new Integer((String) jobpoolform.getDynamicFieldSortList().get(i)).intValue();
                udfb.setIdDynamicField(idfield);
                // Keyed on jid, so on Create the usage attaches to the id that create returned.
                udfb.setIdJobpool(jid);
                udfb.setSort(sort);

                // Runs for every ticked field that passed the type check, whether or not a
                // used-field id existed before.
                TaskpoolLowLevelDomain.getInstance().getDynamicFields().saveUsedDynamicField(udfb, hdf.getAsBean());
            } else if (check && id > 0 && hdf.getType() >= 6 && hdf.getType() <= 8 && c != null && !usedModules.contains(c.getModule().getName())) {
                TaskpoolLowLevelDomain.getInstance().getDynamicFields().removeUsedDynamicField(jid, hdf.getComponentId());
            } else if (!check && id > 0) {
                TaskpoolLowLevelDomain.getInstance().getDynamicFields().removeUsedDynamicField(jid, hdf.getComponentId());
            }

        }

        // On Create the pool gets one filter, named after the pool, with the condition task.poolId
        // = jid and owned by the logged user. Its component id is read after store and before
        // close.
        if (action.equals("Create")) {
            HelpdeskFilter filter = builder.getHelpdeskFilter();
            filter.setName("Pool: " + jp.getName());
            filter.setType(0);
            filter.setCondition("task.poolId = " + jid);
            filter.setSorting("DEFAULT");
            filter.setUser(logged.getId());
            filter.setPoolId(jid);
            filter.setFirstItemOfListTasks(jp.getFirstItemOfListTasks());
            filter.store();

            int filterId = filter.getComponentId();
            filter.close();
            log.debug("### New filter: " + filterId + "/" + jid + " ########################");

            // getUsersForPools takes label/value pairs whose value is a pool id and returns pairs
            // whose value is a user id; each of those users gets a mapping to the new filter.
            ArrayList<LabelValueBean> list2 = new ArrayList<LabelValueBean>();
            list2.add(new LabelValueBean("", String.valueOf(jp.getId())));
            List list = us.getUsersForPools(list2);

            for (Object userObject : list) {
                LabelValueBean lvb = (LabelValueBean) userObject;
                int userId = Integer.parseInt(lvb.getValue());
                HelpdeskUserFilter uf = builder.getHelpdeskUserFilter();

                uf.setUser_id(String.valueOf(userId));
                uf.setFilter_id(filterId);
                // A mapping is open ("1") only when the pool status is 1; otherwise it is closed
                // ("0").
                if (jp.getStatusId() == 1) {
                    uf.setAccess("1");
                    uf.setVisible("1");
                } else {
                    uf.setAccess("0");
                    uf.setVisible("0");
                }
                uf.store();
                uf.close();
            }
        } else {
            log.debug("### Pool update ########################: " + jid);
            // The pool's filter is looked up under key 217, with the pool id as a string; only the
            // first match is used.
            conds.clear();
            conds.put(217, String.valueOf(jid));
            Collection coll = builder.getHelpdeskFilterCollection(conds);
            Iterator iter = coll.iterator();
            if (iter.hasNext()) {
                Integer fid = (Integer) iter.next();
                HelpdeskFilter filter = builder.getHelpdeskFilter(fid.intValue());
                // Renaming happens only for an initialized filter, but the user mappings below are
                // synced either way.
                if (filter.isInitialized()) {
                    filter.setName("Pool: " + jp.getName());
		    filter.setFirstItemOfListTasks(jp.getFirstItemOfListTasks());
		    filter.store();

		}
                filter.close();

                conds.clear();
                // Loads every user mapping for the filter under key 214 and indexes each one by
                // user id in ufs.
                conds.put(214, fid.toString());
                coll = builder.getHelpdeskUserFilterCollection(conds);
                log.debug("# mappings: " + coll.size());
                iter = coll.iterator();
                Map ufs = new HashMap();
                int filterId = fid.intValue();
                while (iter.hasNext()) {
                    HelpdeskUserFilter uf = builder.getHelpdeskUserFilter(((Integer) iter.next()).intValue());
                    // When the pool is not at status 1, every mapping that is not already closed
                    // gets closed. At status 1, existing mappings are left as they are, and only
                    // new mappings are opened below.
                    if (!(jp.getStatusId() == 1) && !(uf.getAccess().equals("0") && uf.getVisible().equals("0"))) {
                        uf.setAccess("0");
                        uf.setVisible("0");
                        uf.store();
                    }
                    ufs.put(new Integer(uf.getUser_id()), uf);
                    log.debug("user id: " + uf.getUser_id());
                    // New mappings reuse the filter id stored on the existing ones, and fall back
                    // to fid when there are none.
                    filterId = uf.getFilter_id();

                }

                // keys is a copy, so removing from it leaves ufs intact. After the loop it holds
                // only users who have a mapping but are no longer in the pool.
                Set keys = new HashSet();
                keys.addAll(ufs.keySet());
                ArrayList<LabelValueBean> list2 = new ArrayList<LabelValueBean>();
                list2.add(new LabelValueBean("", String.valueOf(jp.getId())));
                List list = us.getUsersForPools(list2);
                log.debug("# users: " + list.size());
                iter = list.iterator();
                while (iter.hasNext()) {
                    LabelValueBean lvb = (LabelValueBean) iter.next();
                    int userId = Integer.parseInt(lvb.getValue().toString());
                    // A user in the pool without a mapping gets one, with the same open/closed
                    // rule as on Create.
                    if (!keys.contains(new Integer(userId))) {
                        HelpdeskUserFilter uf = builder.getHelpdeskUserFilter();
                        uf.setUser_id(String.valueOf(userId));
                        uf.setFilter_id(filterId);
                        if (jp.getStatusId() == 1) {
                            uf.setAccess("1");
                            uf.setVisible("1");
                        } else {
                            uf.setAccess("0");
                            uf.setVisible("0");
                        }

                        uf.store();
                        uf.close();
                        log.debug("UF added");
                    }
                    keys.remove(new Integer(userId));
                }
                // Mappings of users who left the pool are removed; their objects stay in ufs and
                // are closed with the rest below.
                iter = keys.iterator();
                while (iter.hasNext()) {
                    HelpdeskUserFilter uf = (HelpdeskUserFilter) ufs.get(iter.next());
                    uf.remove();
                    log.debug("UF removed");
                }

                // Every loaded mapping is closed, removed ones included; the mappings created
                // above were already closed.
                iter = ufs.keySet().iterator();
                while (iter.hasNext()) {
                    HelpdeskUserFilter uf = (HelpdeskUserFilter) ufs.get(iter.next());
                    uf.close();
                }

            } else {
                // Without a filter for the pool, no user mappings are created, changed or removed.
                log.error("No system filter for pool found !!!!!!!!!!!!!!");
            }

        }

        // These session attributes are dropped after every create or update.
        session.removeAttribute("jms");
        session.removeAttribute("jmms");
        session.removeAttribute("pms");
        session.removeAttribute("devs");
        session.removeAttribute("others");
        session.removeAttribute("name");
        session.removeAttribute("type");

        if (action.equals("SaveNotif")) {
            request.getSession().setAttribute("jobpoolId", String.valueOf(jp.getId()));
            return mapping.findForward("successnotif");
        }
        // On the normal path the session gets saved = "1" and the pool id before the "success"
        // forward.
        request.getSession().setAttribute("saved", "1");
        request.getSession().setAttribute("jobpoolId", String.valueOf(jp.getId()));
        return mapping.findForward("success");
    }
}
