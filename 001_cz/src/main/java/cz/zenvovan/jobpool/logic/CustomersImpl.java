/*
 * Customer records are managed here: they are read, paged, created, updated and deleted through
 * iBATIS statements. Licence usage figures are attached to each customer that is read. Listing and
 * extended lookups add user, pool, job and developer counts, a helpdesk pool count from the
 * component builder, and history-state counts over several date windows. LDAP settings live in a
 * separate configure component, which is copied onto each loaded customer. Deletion runs in a
 * fixed order and reports progress to a DeleteCustomerThread. The page and lastPage fields are
 * instance state that each paged list call overwrites.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.CustomerConfigureComponent;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.threads.DeleteCustomerThread;

import de.belvotia.dscript.FieldBean;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Data access goes through the inherited SqlMapClientTemplate; the builder and us collaborators
 * must be injected through setBuilder and setUsers before any method that uses them runs.
 */
public class CustomersImpl extends SqlMapClientDaoSupport implements Customers {

    /**
     * Component builder used for helpdesk pool counts, LDAP configure components and the
     * escalation and dynamic-field deletions.
     */
    private ComponentBuilder builder;
    /**
     * Page most recently served by list after clamping; it is shared by every caller of this
     * instance.
     */
    int page = 0;
    /**
     * Recomputed on each paged list call from the current customer count.
     */
    int lastPage = 0;  /**	 * customers per page	 */
    public static final int PER_PAGE = 30;
    /**
     * Users DAO used to reassign a customer's owning user in create and update.
     */
    Users us;

    @Override
    public int getCount() {
        // The count statement is run without parameters, so every customer row is counted.
        return (Integer) getSqlMapClientTemplate().queryForObject("Customers.getCountCustomers");
    }

    @Override
    public List<Customer> list(int page) {
        return list(page, null, null);
    }

    @Override
    public List<Customer> list(int page, String orderColumn, String orderType) {
        List<Customer> list = new LinkedList<Customer>();

        Integer cnt = (Integer) getSqlMapClientTemplate().queryForObject("Customers.getCountCustomers");
        if (cnt != null) {
            // Compute lastPage
            if (cnt % PER_PAGE != 0) {
                // A partial last page adds one: 61 customers give 61 / 30 = 2 full pages plus 1,
                // so lastPage is 3.
                lastPage = (cnt / PER_PAGE) + 1;
            } else {
                // An exact multiple needs no extra page: 60 customers give lastPage 2.
                lastPage = (cnt / PER_PAGE);
            }
        }

        // Check limits
        if (page < 1) {
            // Page numbers are 1-based, so anything below 1 becomes the first page.
            page = 1;
        }
        if (page > lastPage) {
            // This clamp runs after the lower one, so it takes precedence when lastPage is smaller
            // than 1.
            page = lastPage;
        }
        // The clamped page is stored so that getPage reports what was actually served.
        this.page = page;

        // Computes the start row in the ResultSet matching the current page
        int start = (page - 1) * (PER_PAGE);

        Map<String, String> par = new HashMap<String, String>();
        par.put("orderColumn", orderColumn);
        par.put("orderType", orderType);
        // The row window starts at (page - 1) * 30: page 3 starts at row 60 and reads up to 30
        // rows. Null order values are passed through to the mapped statement as they are.
        List customers = getSqlMapClientTemplate().queryForList("Customers.getCustomer", par, start, PER_PAGE);
        Iterator iter = customers.iterator();
        while (iter.hasNext()) {
            Customer c = (Customer) iter.next();
            // The created date is converted in place before the customer is returned.
            c.setCreatedDate(Utils.SQL2Date(c.getCreatedDate(), false));
            // Usage statistics are gathered only for customers with a positive id; others are
            // added to the list unchanged.
            if (c.getId() > 0) {
                Map<String, Object> p = new HashMap<String, Object>();
                Integer temp;
                p.put("customerId", c.getId());
                // The developer count uses pool 0 and the default role arrays of the two-argument
                // overload.
                c.setCurDevUsers(getLicenceDeveloperSide(0, c));

                // The statusId filter applies to the user, pool and job counts; it is removed
                // before the pool-id lookup so that lookup is not restricted by status.
                p.put("statusId", 1);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("Users.getCountUser", p);
                if (temp != null) {
                    c.setCurUsers(temp);
                }
                temp = (Integer) getSqlMapClientTemplate().queryForObject("Jobpools.getCountJobpool", p);
                if (temp != null) {
                    c.setCurJobpools(temp);
                }

                temp = (Integer) getSqlMapClientTemplate().queryForObject("Jobs.getCountJob", p);
                if (temp != null) {
                    c.setCurJobs(temp);
                }

                // HDPOOLS
                p.remove("statusId");
                // All pool ids of the customer, whatever their status, feed the helpdesk pool
                // filter.
                List idsList = getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolId", p);
                Set<String> ids = new HashSet<String>();
                // The "0" entry keeps the id set non-empty when the customer has no pools.
                ids.add("0");
                for (Object anIdsList : idsList) {
                    ids.add(String.valueOf(anIdsList));
                }
                Map<Integer, Object> conds = new HashMap<Integer, Object>();
                conds.put(18, "1");
                conds.put(52, ids);
                // Only the size of the returned collection is kept as the current helpdesk pool
                // count.
                int hdpools = builder.getHelpdeskPoolCollection(conds).size();
                c.setCurHdpools(hdpools);
                // ALL STATES
                Calendar cal = Calendar.getInstance();
                // Window boundaries step back from now: T7 is 7 days back, T14 is 14, T30 is 14 +
                // 16 = 30 and T60 is 30 + 30 = 60. The steps are cumulative because cal is moved
                // each time.
                String T0 = Utils.getCalendarToSQL(cal);
                cal.add(Calendar.DAY_OF_MONTH, -7);
                String T7 = Utils.getCalendarToSQL(cal);
                cal.add(Calendar.DAY_OF_MONTH, -7);
                String T14 = Utils.getCalendarToSQL(cal);
                cal.add(Calendar.DAY_OF_MONTH, -16);
                String T30 = Utils.getCalendarToSQL(cal);
                cal.add(Calendar.DAY_OF_MONTH, -30);
                String T60 = Utils.getCalendarToSQL(cal);

                // field1 counts history states created in the last 7 days.
                p.put("createdMin", T7);
                p.put("createdMax", T0);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getCountHistoryState", p);
                if (temp != null) {
                    c.setField1(String.valueOf(temp));
                }

                // field2 counts the week before that, from 14 to 7 days ago.
                p.put("createdMin", T14);
                p.put("createdMax", T7);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getCountHistoryState", p);
                if (temp != null) {
                    c.setField2(String.valueOf(temp));
                }

                // field3 spans the whole last 30 days, so it overlaps the field1 and field2
                // windows.
                p.put("createdMin", T30);
                p.put("createdMax", T0);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getCountHistoryState", p);
                if (temp != null) {
                    c.setField3(String.valueOf(temp));
                }

                // field4 counts the older month, from 60 to 30 days ago.
                p.put("createdMin", T60);
                p.put("createdMax", T30);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getCountHistoryState", p);
                if (temp != null) {
                    c.setField4(String.valueOf(temp));
                }

                // Clearing the map drops both the date bounds and statusId, so field5 is the
                // customer's all-time history count.
                p.clear();
                p.put("customerId", c.getId());

                temp = (Integer) getSqlMapClientTemplate().queryForObject("HistoryStates.getCountHistoryState", p);
                if (temp != null) {
                    c.setField5(String.valueOf(temp));
                }
            }
            list.add(c);
        }
        return list;
    }

    @Override
    public boolean create(Customer c) {
        boolean ret = true;
        // znacka 0 odpovida vlozeni noveho zaznamu
        c.setId(0);
        // The hash is computed while the id is still 0, before the database assigns the real key.
        String hash = Utils.generateHash(c);
        c.setHash(hash);
        getSqlMapClientTemplate().insert("Customers.insertCustomer", c);
        // The new key is taken as the highest customer id after the insert rather than from the
        // insert call itself.
        Integer lastId = (Integer) getSqlMapClientTemplate().queryForObject("Global.getMaxId", "customer");
        if (lastId != null) {
            // The owning user is reloaded and pointed at the new customer; this is skipped when no
            // max id comes back.
            User u = us.getUser(c.getUser().getId());
            u.setCustomerId(lastId);
            // aktualizace customerId - primarni klic nebyl znam a tudiz ani sama znacka
            // pro insert
            c.setId(lastId);
            us.update(u);
        }

        // A default template is created for the customer in every case; if lastId was null,
        // c.getId() is still 0.
        TaskpoolLowLevelDomain.getInstance().getTemplates().createDefaultTemplate(c.getId());
        return ret;
    }

    @Override
    public boolean update(Customer c) {
        // The hash is regenerated from the current field values so that extended reads will match
        // it.
        c.setHash(Utils.generateHash(c));
        int ret = getSqlMapClientTemplate().update("Customers.updateCustomer", c);
        User u = us.getUser(c.getUser().getId());
        u.setCustomerId(c.getId());
        us.update(u);
        // Success means the update statement touched at least one row; the user reassignment above
        // runs either way.
        return ret >= 1;
    }

    @Override
    public boolean delete(int id, DeleteCustomerThread thread) {
        try {
            // Each step adds a "deleting" line and then replaces it with its "deleted" result, so
            // the thread's output shows one line per finished step.
            thread.addLastOut("DELETE CUSTOMER RUNNING - PLEASE WAIT");
            // Escalation
            thread.addLastOut("Escalation - deleting");
            builder.deleteABC(id);
            thread.replaceLastOut("Escalation - deleted");

            // Dynamic Fields
            thread.addLastOut("Dynamic Fields - deleting");
            builder.deleteHelpdeskDynamicField(id);
            thread.replaceLastOut("Dynamic Fields - deleted");

            // Users
            thread.addLastOut("Users - deleting");
            // Each DAO reports how many rows it removed, and that count is shown in the progress
            // line.
            int count = TaskpoolLowLevelDomain.getInstance().getUsers().deleteAll(id);
            thread.replaceLastOut("Users - deleted (" + count + ")");

            //Autotasks
            thread.addLastOut("Autotasks - deleting");
            count = TaskpoolLowLevelDomain.getInstance().getAutotasks().deleteAll(id);
            thread.replaceLastOut("Autotasks - deleted (" + count + ")");

            //Templates
            thread.addLastOut("Templates - deleting");
            count = TaskpoolLowLevelDomain.getInstance().getTemplates().deleteAll(id);
            thread.replaceLastOut("Templates - deleted (" + count + ")");

            // Pools
            thread.addLastOut("Pools - deleting");
            count = TaskpoolLowLevelDomain.getInstance().getJobpools().deleteAll(id);
            thread.replaceLastOut("Pools - deleted (" + count + ")");

            //Pop3mappings
            thread.addLastOut("Taskpool Pop3 mappings - deleting");
            count = TaskpoolLowLevelDomain.getInstance().getPop3mappings().deleteTaskpoolMappingAll(id);
            thread.replaceLastOut("Taskpool Pop3 mappings - deleted (" + count + ")");

            // Files
            thread.addLastOut("User files - deleting");
            count = 0;
            // Only direct entries of the customer's file directory are removed; File.delete
            // removes a directory only when it is empty.
            File dir = new File(Template.getUserFilesDirPath(id));
            if (dir.exists()) {
                File[] files = dir.listFiles();
                count = files.length;
                for (File f : files) {
                    f.delete();
                }
                dir.delete();
            }
            thread.replaceLastOut("User files - deleted (" + count + ")");

            // Customer
            thread.addLastOut("Customer - deleting");
            // The customer row itself is removed last, after all the dependent data.
            getSqlMapClientTemplate().delete("Customers.deleteCustomer", id);
            thread.replaceLastOut("Customer - deleted");

            thread.addLastOut("Successfull delete. Customer has been deleted.");
        } catch (Exception e) {
            // A failure stops the remaining steps and is only logged; the success message is then
            // never added.
            logger.error("Delete customer failed", e);
        }
        // The thread is marked complete and true is returned whether or not a step failed.
        thread.setComplete();
        return true;
    }

    @Override
    public List<List<FieldBean>> getFields(int id) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("field", "temp_customerId");
        // The id is wrapped in single quotes to match the stored content value of the
        // temp_customerId field.
        p.put("content", "'" + id + "'");
        List<String> listFields = (List<String>) getSqlMapClientTemplate().queryForList("Fields.getFieldId", p);

        List<List<FieldBean>> fields = new LinkedList<List<FieldBean>>();
        p.clear();
        // A DISTINCT key with a null value is passed in the parameter map to the Fields.getField
        // statement.
        p.put("DISTINCT", null);
        for (String idField : listFields) {
            p.put("id", idField);
            // One inner list is added per field id, in the order the ids were returned.
            fields.add((List<FieldBean>) getSqlMapClientTemplate().queryForList("Fields.getField", p));
        }
        return fields;
    }

    @Override
    public Customer getCustomer(int id) {
        return getCustomer(id, true);
    }

    private void setCustomerConfigure(Customer c) {
        if (c != null) {
            // Configure
            CustomerConfigureComponent ccc = builder.getCustomerConfigureById(c.getId());
            // A positive component id means stored settings exist; otherwise the LDAP properties
            // are left as loaded.
            if (ccc.getComponentId() > 0) {
                c.setLdapActive(ccc.getMetatagAsInt(6101) == 1);
                c.setLdapHostname(ccc.getMetatag(6102));
                c.setLdapLogin(ccc.getMetatag(6103));
                c.setLdapPassword(ccc.getMetatag(6104));
                c.setLdapBase(ccc.getMetatag(6105));
                c.setLdapSearch(ccc.getMetatag(6106));
                c.setLdapSearchUser(ccc.getMetatag(6108));
                c.setLdapUseDN(ccc.getMetatagAsInt(6107) == 1);

                c.setLdapMapLogin(ccc.getMetatag(6113));
                c.setLdapMapFirstname(ccc.getMetatag(6109));
                c.setLdapMapLastname(ccc.getMetatag(6110));
                c.setLdapMapEmail(ccc.getMetatag(6111));
                c.setLdapMapPhone(ccc.getMetatag(6112));
            }
            // The component is closed whether or not it held settings.
            ccc.close();
        }
    }

    public void saveCustomerConfigure(Customer c) {
        if (c != null) {
            // Configure
            CustomerConfigureComponent ccc = builder.getCustomerConfigureById(c.getId());
            // A negative component id is treated as a new component and gets the customer id under
            // metatag 6100. A component id of 0 matches neither this branch nor the positive check
            // used elsewhere.
            if (ccc.getComponentId() < 0) {
                ccc.setMetatagAsInt(6100, c.getId());
            }
            // Boolean settings are stored as 1 or 0; setCustomerConfigure reads them back by
            // comparing with 1.
            ccc.setMetatagAsInt(6101, c.isLdapActive() ? 1 : 0);
            ccc.setMetatag(6102, c.getLdapHostname());
            ccc.setMetatag(6103, c.getLdapLogin());
            ccc.setMetatag(6104, c.getLdapPassword());
            ccc.setMetatag(6105, c.getLdapBase());
            ccc.setMetatag(6106, c.getLdapSearch());
            ccc.setMetatag(6108, c.getLdapSearchUser());
            ccc.setMetatagAsInt(6107, c.isLdapUseDN() ? 1 : 0);

            ccc.setMetatag(6113, c.getLdapMapLogin());
            ccc.setMetatag(6109, c.getLdapMapFirstname());
            ccc.setMetatag(6110, c.getLdapMapLastname());
            ccc.setMetatag(6111, c.getLdapMapEmail());
            ccc.setMetatag(6112, c.getLdapMapPhone());

            // All metatags are written together when the component is stored and closed.
            ccc.storeAndClose();
        }
    }

    private void deleteCustomerConfigure(Customer c) {
        if (c != null) {
            // Configure
            CustomerConfigureComponent ccc = builder.getCustomerConfigureById(c.getId());
            // Removal and closing happen only when a stored component exists.
            if (ccc.getComponentId() > 0) {
                ccc.remove();
                ccc.close();
            }
        }
    }

    @Override
    public Customer getCustomer(String code) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("code", code);
        // A lookup by code attaches the LDAP settings but skips the licence check and the usage
        // counts.
        Customer c = (Customer) getSqlMapClientTemplate().queryForObject("Customers.getCustomer", p);
        setCustomerConfigure(c);
        return c;
    }

    @Override
    public Customer getCustomer(int id, boolean extend) {
        return getCustomer(id, extend, true);
    }

    @Override
    public Customer getCustomer(int id, boolean extend, boolean resetBadLicence) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", id);
        // LDAP settings are attached before the extend check, so they are present even when extend
        // is false.
        Customer c = (Customer) getSqlMapClientTemplate().queryForObject("Customers.getCustomer", p);
        setCustomerConfigure(c);
        if (c != null && extend) {
            // Correct Licences
            c.setCreatedDate(Utils.SQL2Date(c.getCreatedDate(), false));
            String hash = c.getHash();
            String n_hash = Utils.generateHash(c);
            // When the stored hash differs from one recomputed from the loaded fields, all licence
            // limits and the expiration are zeroed, unless resetBadLicence is false.
            if (!hash.equals(n_hash) && resetBadLicence) {
                // Licence error - hash is different
                c.setUsers(0);
                c.setJobpools(0);
                c.setHdpools(0);
                c.setDevUsers(0);
                c.setJobs(0);
                c.setExpirationDate(0L);
            }
            // The stored hash is put back on the customer after the comparison.
            c.setHash(hash);

            // The usage counts below follow the same steps as in list, but without the
            // history-state windows.
            if (c.getId() > 0) {
                Integer temp;
                p.clear();
                p.put("customerId", id);
                c.setCurDevUsers(getLicenceDeveloperSide(0, c));

                p.put("statusId", 1);
                temp = (Integer) getSqlMapClientTemplate().queryForObject("Users.getCountUser", p);
                if (temp != null) {
                    c.setCurUsers(temp);
                }
                temp = (Integer) getSqlMapClientTemplate().queryForObject("Jobpools.getCountJobpool", p);
                if (temp != null) {
                    c.setCurJobpools(temp);
                }

                temp = (Integer) getSqlMapClientTemplate().queryForObject("Jobs.getCountJob", p);
                if (temp != null) {
                    c.setCurJobs(temp);
                }
                // HDPOOLS
                p.remove("statusId");
                List idsList = getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolId", p);
                Set<String> ids = new HashSet<String>();
                ids.add("0");
                for (Object anIdsList : idsList) {
                    ids.add(String.valueOf(anIdsList));
                }
                Map<Integer, Object> conds = new HashMap<Integer, Object>();
                conds.put(18, "1");
                conds.put(52, ids);
                Collection coll = builder.getHelpdeskPoolCollection(conds);
                int hdpools = coll.size();
                c.setCurHdpools(hdpools);
            }
        }
        return c;
    }

    @Override
    public boolean checkUserId(int cust_id, int user_id) {
        Map<String, Integer> p = new HashMap<String, Integer>();
        p.put("notId", cust_id);
        p.put("userId", user_id);
        // True when no customer other than cust_id is linked to user_id.
        return ((Integer) getSqlMapClientTemplate().queryForObject("Customers.getCountCustomers", p)) == 0;
    }

    @Override
    public boolean checkFreeCode(String str, int customerId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("code", str);
        p.put("notId", customerId);
        // True when no customer other than customerId already uses the code.
        return ((Integer) getSqlMapClientTemplate().queryForObject("Customers.getCountCustomers", p)) == 0;
    }

    /**	 * @return last page	 */
    public int getLastPage() {
        return lastPage;
    }

    /**	 * @return page number	 */
    public int getPage() {
        return page;
    }

    /**	 * @param lastPage last page	 */
    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    /**	 * @param page page	 */
    public void setPage(int page) {
        this.page = page;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    /**	 * Inject Users	 */
    public void setUsers(Users users) {
        this.us = users;
    }

    public Integer getLicenceDeveloperSide(int poolId, Customer customer) {
        // Single-element arrays holding 0 are passed as the default service-manager and developer
        // role filters.
        return getLicenceDeveloperSide(poolId, customer, new int[]{0}, new int[]{0});
    }

    public Integer getLicenceDeveloperSide(int poolId, Customer customer, int[] serviceManagers, int[] developers) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("customerId", customer.getId());
        p.put("jobpoolId", poolId);
        p.put("serviceManagers", serviceManagers);
        p.put("developers", developers);

        // The rows are keyed by id, so a user returned more than once is counted only once.
        Set<Integer> currAls = new HashSet<Integer>(getSqlMapClientTemplate().queryForMap("Users.getCountDevUsers", p, "id", "id").
                keySet());
        return currAls.size();

    }

    @Override
    public boolean checkLicenceDeveloperSide(int poolId, Customer customer, int[] serviceManagers, int[] developers) {

        // The licence holds while the distinct developer count does not exceed the customer's
        // devUsers limit, for example 5 used against a limit of 5.
        return getLicenceDeveloperSide(poolId, customer, serviceManagers, developers) <= customer.getDevUsers();

    }

    @Override
    public List<Customer> licenceAfterExpiration() {

        Map<String, Long> p = new HashMap<String, Long>();

        p.put("fromExpiration", System.currentTimeMillis());
        // The window runs from now to two weeks ahead: 2 * 7 * 24 * 60 * 60 * 1000 = 1,209,600,000
        // ms, which still fits in an int before it is widened to long.
        p.put("toExpiration", System.currentTimeMillis() + 2 * 7 * 24 * 60 * 60 * 1000);

        return (List<Customer>) getSqlMapClientTemplate().queryForList("Customers.getCustomer", p);

    }
}
