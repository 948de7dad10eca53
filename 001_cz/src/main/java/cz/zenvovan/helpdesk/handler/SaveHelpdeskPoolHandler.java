/*
 * Applies a submitted helpdesk pool settings form to a HelpdeskPool and saves it, then saves the
 * pool-to-job-pool mapping if it is new. The form values are copied into numbered pool metatags.
 * When the session's access list names a customer, activation is refused if it would exceed that
 * customer's helpdesk pool limit. init must be called before perform. perform sets jpid and
 * weakLicense, which getParameters reads afterwards to build the result parameters.
 */
package cz.zenvovan.helpdesk.handler;

import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.handler.event.SaveHelpdeskPoolEvent;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.HashMap;
import java.util.Map;

/**
 * Save Changes Handler
 */

public class SaveHelpdeskPoolHandler extends Handler {
    protected SaveHelpdeskPoolEvent event;
    protected String jpid;
    protected boolean weakLicense = false;

    public void init(Event event) {
        this.event = (SaveHelpdeskPoolEvent) event;
    }

    public String perform() {
        // Kept in a field because getParameters, called after perform, returns it.
        jpid = event.getParameter("jpid");

        HelpdeskPool pool = event.getPool();

        // vytazeni stavu helpdesku ( aktivni nebo ne )
        boolean inactive = !pool.getMetatag(18).equals("1");

        pool.setMetatag(52, event.getParameter("jpid"));

        pool.setMetatag(6, event.getParameter("depoformcz"));
        pool.setMetatag(10, event.getParameter("wwwHtmlCz"));
        pool.setMetatag(16, event.getParameter("allowedCz"));

        pool.setMetatag(6015, event.getParameter("hdNotifSetting"));
        pool.setMetatag(336, event.getParameter("hdAuthenticationOrder"));
        pool.setCreateHelpdeskTaskPerTaskpool(event.getParameter("createHDTaskPerTP_C"), event
                .getParameter("createHDTaskPerTP_CM"), event.getParameter("createHDTaskPerTP_D"), event
                .getParameter("createHDTaskPerTP_SM"));
        // METATAG_IDS and METATAG_PARAMS are parallel arrays paired by index. For example, index 0
        // writes the "defaultLang" value into metatag 17. The arrays must stay the same length and
        // in matching order.
        for (int i = 0; i < SaveHelpdeskPoolEvent.METATAG_IDS.length; i++) {
            int metatagId = SaveHelpdeskPoolEvent.METATAG_IDS[i];
            String name = SaveHelpdeskPoolEvent.METATAG_PARAMS[i];
            pool.setMetatag(metatagId, event.getParameter(name));
        }

        // test - zvedneme nebo ne - jestlie licence to neumoznuje ?
        AccessList al = (AccessList) event.getSession().getAttribute("access");
        // The limit check runs only for a positive customer id; otherwise the pool is stored as
        // submitted.
        if (al.getCustomer() > 0) {
            // limited edition
            HashMap hs = (HashMap) event.getSession().getServletContext().getAttribute("customers");
            // This map lives in the servlet context, so every session shares it. It is created on
            // first use and caches one Customer per customer id.
            if (hs == null) {
                hs = new HashMap();
                event.getSession().getServletContext().setAttribute("customers", hs);
            }

            Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
            Customer c = cs.getCustomer(al.getCustomer());
            Customer corig;
            // Locking the shared map makes check-and-insert atomic across requests. The first
            // Customer cached for an id becomes corig, whose getHdpools supplies the limit, while
            // the current count comes from the freshly loaded c.
            synchronized (hs) {
                corig = (Customer) hs.get(new Integer(c.getId()));
                if (corig == null) {
                    hs.put(c.getId(), c);
                    corig = c;
                }
            }

            // A negative limit skips the check. Example: limit 2 with 2 current pools gives 2 + 1
            // > 2, so activation is blocked.
            if (corig.getHdpools() >= 0) {
                if (c.getCurHdpools() + 1 > corig.getHdpools()) {
                    // Only a switch from inactive to active is blocked; a pool that was already
                    // active stays active even over the limit.
                    if (inactive && pool.getMetatag(18).equals("1")) {
                        log.info("Cannot activate helpdesk");
                        // Forces the pool back to inactive and flags weakLicense so getParameters
                        // adds the "cannotActivate" error.
                        pool.setMetatag(18, "0");
                        weakLicense = true;
                    }
                }
            }

        }

        pool.store();

        HelpdeskMapping mapping = event.getMapping();
        if (mapping.isNew()) {
            // Metatag 49 holds the pool's component id; SaveHelpdeskPoolEvent reads it to find the
            // pool for a job pool id. The new flag is cleared so a later save does not write the
            // mapping again.
            mapping.setMetatagAsInt(49, pool.getComponentId());
            mapping.setNew(false);
            mapping.store();
        }

        return "ok";
    }

    /**
     * Builds the result after perform: always jpid and event "stored", plus error "cannotActivate"
     * when activation was refused.
     */
    public Map getParameters() {
        Map map = new HashMap();
        map.put("jpid", jpid);
        map.put("event", "stored");

        if (weakLicense) {
            map.put("error", "cannotActivate");
        }

        return map;
    }
}
