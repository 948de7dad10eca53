/*
 * Gathers a helpdesk pool's settings from a plain servlet request into a string map. It also
 * resolves the HelpdeskPool and HelpdeskMapping those settings belong to. Both are cached in the
 * session under "HDComponent:" and "HDMapping:" plus the "ref" parameter. When either is missing
 * or belongs to another job pool, every mapping is scanned for the one whose metatag 48 equals
 * jpid. The pool is then loaded by that mapping's metatag 49, and a fresh mapping flagged new is
 * created if none matches. SaveHelpdeskPoolHandler writes the map values into pool metatags and
 * stores a new mapping after the pool.
 */
package cz.zenvovan.helpdesk.handler.event;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SaveHelpdeskPoolEvent extends Event {

    /**
     * Paired by position with METATAG_PARAMS, not sorted. For example, 68 sits at index 41 with
     * "notifTextHtml", and 66 at index 42 with "submitTextDe". Both arrays must keep the same
     * length, because the loops here and in the handler run to METATAG_IDS.length while indexing
     * METATAG_PARAMS.
     */
    public final static int[] METATAG_IDS = { 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34,
            35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 68, 66, 67, 69,
            70, 71, 72, 73, 74, 75, 76, 81, 119, 300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 315, 316, 317,
            318, 319, 320, 321, 322, 323, 326, 327, 328, 330, 331, 332, 333, 400, 401, 402, 403, 404, 405, 426, 406,
            407, 408, 409, 410, 428, 411, 334, 434, 335, 337, 437 };

    public final static String[] METATAG_PARAMS = { "defaultLang", "wwwActive", "allowedDe", "allowedEn", "wwwHtmlDe",
            "wwwHtmlEn", "depoformde", "depoformen", "requiredName", "requiredEmail", "requiredPhone",
            "requiredSubject", "requiredDesc", "requiredAttachment", "emailTextNotif", "emailTextNotifCz",
            "emailTextNotifDe", "emailTextNotifEn", "emailHtmlNotif", "emailHtmlNotifCz", "emailHtmlNotifDe",
            "emailHtmlNotifEn", "headerCz", "headerDe", "headerEn", "commentCz", "commentDe", "commentEn", "footerCz",
            "footerDe", "footerEn", "textWidth", "textHeight", "textWidth2", "textHeight2", "textWidth3", "textHeight3",
            "submitText", "notifTextCz", "notifTextDe", "notifTextEn", "notifTextHtml", "submitTextDe", "submitTextEn",
            "externalLink", "errormsgcz", "errormsgde", "errormsgen", "subjectCz", "subjectDe", "subjectEn",
            "fromAddress", "requiredCompany", "requiredPriority", "ldapActive", "ldapURL", "ldapLogin", "ldapPassword",
            "ldapSearchBase", "ldapSearchPattern", "ldapMapFirstname", "ldapMapLastname", "ldapMapEmail",
            "ldapMapPhone", "ldapMapCompany", "hdOverviewTopCz", "hdOverviewTopEn", "hdOverviewTopDe",
            "hdOverviewLineCz", "hdOverviewLineEn", "hdOverviewLineDe", "hdOverviewBottomCz", "hdOverviewBottomEn",
            "hdOverviewBottomDe", "ldapSearchUserPattern", "ldapUseDN", "ldapMapLogin", "hdNeedLogin", "hdLoginPageCz",
            "hdLoginPageEn", "hdLoginPageDe", "dbActive", "dbDriver", "dbLogin", "dbPassword", "dbConnect",
            "dbSearchPattern", "dbSearchUserPattern", "dbMapFirstname", "dbMapLastname", "dbMapEmail", "dbMapPhone",
            "dbMapCompany", "dbMapLogin", "dbSearchLoginPattern", "ldapAuthenticationName", "dbAuthenticationName",
            "hdAnonymAccessDenied", "ldapMapNote", "dbMapNote" };

    protected Map<String, Object> map = new HashMap<String, Object>();
    protected HelpdeskPool pool;
    protected HelpdeskMapping mapping;
    protected HttpSession session;
    /**
     * Shadows the inherited static log field, so messages here go to this class's logger.
     */
    private Logger log = Logger.getLogger(SaveHelpdeskPoolEvent.class);

    /**
     * get initialized properties from http request
     * 
     * @param request
     *            http request
     */
    public void init(HttpServletRequest request) {
        session = request.getSession();
        // Read with request.getParameter, so this event works on ordinary form posts and does not
        // use the requestParameters map.
        String jpid = decodeUTF8(request.getParameter("jpid"));
        String ref = decodeUTF8(request.getParameter("ref"));
        String depoformcz = decodeUTF8(request.getParameter("depoformcz"));
        String wwwHtmlCz = decodeUTF8(request.getParameter("wwwHtmlCz"));
        String allowedCz = decodeUTF8(request.getParameter("allowedCz"));

        map.put("jpid", jpid);
        map.put("ref", ref);
        map.put("depoformcz", depoformcz);
        map.put("wwwHtmlCz", wwwHtmlCz);
        map.put("allowedCz", allowedCz);

        String v = request.getParameter("createHDTaskPerTP_C");
        // Checkbox values become "true" only for "on"; values that Utils.isEmpty reports empty,
        // and any other value, become "false".
        map.put("createHDTaskPerTP_C", Utils.isEmpty(v) ? "false" : String.valueOf(v.equals("on")));
        v = request.getParameter("createHDTaskPerTP_CM");
        map.put("createHDTaskPerTP_CM", Utils.isEmpty(v) ? "false" : String.valueOf(v.equals("on")));
        v = request.getParameter("createHDTaskPerTP_D");
        map.put("createHDTaskPerTP_D", Utils.isEmpty(v) ? "false" : String.valueOf(v.equals("on")));
        v = request.getParameter("createHDTaskPerTP_SM");
        map.put("createHDTaskPerTP_SM", Utils.isEmpty(v) ? "false" : String.valueOf(v.equals("on")));

        for (int i = 0; i < METATAG_IDS.length; i++) {
            String name = METATAG_PARAMS[i];
            String param = decodeUTF8(request.getParameter(name));
            // A null value is replaced with "", so every name in METATAG_PARAMS has a non-null
            // entry. Because the handler writes all of them, a field missing from the form sets
            // its metatag to "".
            if (param == null) {
                param = "";
            }
            map.put(name, param);
        }

        String[] hdNotifSettings = request.getParameterValues("hdNotifSetting");
        int hdNotifSetting = 0;
        if (hdNotifSettings != null) {
            for (String setting : hdNotifSettings) {
                // The selected values are added together; for example, checked values "1" and "4"
                // store "5". Each value must parse as an int, or NumberFormatException is thrown.
                hdNotifSetting += Integer.parseInt(setting);
            }
        }

        map.put("hdNotifSetting", String.valueOf(hdNotifSetting));
        // Stored in List.toString form, such as "[a, b]". The field must be sent at least once,
        // because Arrays.asList cannot take the null array that getParameterValues returns for an
        // absent name.
        map.put("hdAuthenticationOrder", Arrays.asList(request.getParameterValues("hdAuthenticationOrder")).toString());

        // The values cached under the same ref are checked below before use.
        pool = (HelpdeskPool) request.getSession().getAttribute("HDComponent:" + ref);
        mapping = (HelpdeskMapping) request.getSession().getAttribute("HDMapping:" + ref);

        // cached pool or mapping belongs to another job pool - look up the mapping for this jpid
        if (pool == null || mapping == null || !pool.getMetatag(52).equals(jpid)
                || !mapping.getMetatag(48).equals(jpid)) {
            HelpdeskMapping hm = null;
            int componentId = -1;
            ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
            // Each mapping is opened, its metatag 48 (job pool id) is compared with jpid, and it
            // is closed. On a match, metatag 49 gives the pool's component id and the scan stops.
            // jpid must be numeric, or parseInt throws NumberFormatException.
            for (Object o : builder.getHelpdeskMappingCollection()) {
                int id = (Integer) o;
                hm = builder.getHelpdeskMapping(id);
                int poolId = hm.getMetatagAsInt(48);
                if (poolId == Integer.parseInt(jpid)) {
                    componentId = hm.getMetatagAsInt(49);
                    hm.close();
                    break;
                } else {
                    hm.close();
                }
            }
            // componentId is still -1 when no mapping matched. If no pool comes back, pool keeps
            // the session value it already had.
            HelpdeskPool pool2 = builder.getHelpdeskPool(componentId);
            if (pool2 != null) {
                request.getSession().setAttribute("HDComponent:" + ref, pool2);
                pool = pool2;
            } else {
                log.error("Mapping is null!");
            }

            // No mapping matched, so a new one is prepared with metatag 48 set to jpid and flagged
            // new. The handler fills metatag 49 and stores it after saving the pool.
            if (componentId == -1) {

                hm = builder.getHelpdeskMapping();
                hm.setMetatagAsInt(48, Integer.parseInt(jpid));
                hm.setNew(true);
                log.debug("New mapping created");

            }
            // The matched or new mapping replaces the session entry, so later requests with the
            // same ref reuse it.
            request.getSession().setAttribute("HDMapping:" + ref, hm);
            mapping = hm;
        }

    }

    /**
     * @return parameter Session
     */
    public HttpSession getSession() {
        return session;
    }

    /**
     * @param name
     *            request parameter name
     * @return parameter value
     */
    public String getParameter(String name) {
        return (String) map.get(name);
    }

    /**
     * @return HELP desk component
     */
    public HelpdeskPool getPool() {
        return pool;
    }

    /**
     * HELP desk pool relation to job pool mapping
     * 
     * @return HELP desk pool relation mapping
     */
    public HelpdeskMapping getMapping() {
        // The handler stores this mapping only while isNew reports true.
        return mapping;
    }

}
