/*
 * Implements notifications with statements of the Notifications namespace. Activation and
 * deactivation share one statement and differ only in the status value passed, 1 or 2. A fixed
 * list of numbers also supplies the selectable interval options.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.webapp.example.LabelValueBean;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class NotificationsImpl extends SqlMapClientDaoSupport implements Notifications {
    /**
     * Interval values offered for selection, in ascending order.
     */
    static final int[] interval = {1, 2, 3, 4, 5, 6, 8, 12, 24};

    /**
     * Builds one option per interval with label and value both set to the number's text, e.g. 8
     * becomes label "8" and value "8".
     */
    public static ArrayList getNotificationInterval() {
        ArrayList<LabelValueBean> listselect = new ArrayList<LabelValueBean>();
        for (int anInterval : interval) {
            String label = "" + anInterval;
            listselect.add(new LabelValueBean(label, label));
        }
        return listselect;
    }

    /**
     * The customer id is passed boxed as the statement parameter.
     */
    public List<Notification> getActiveNotificationsByCustomerId(int customerId) {
        return getSqlMapClientTemplate().queryForList("Notifications.getActiveNotificationsByCustomerId", Integer.valueOf(customerId));
    }

    public List<Notification> getInactiveNotificationsByCustomerId(int customerId) {
        return getSqlMapClientTemplate().queryForList("Notifications.getInactiveNotificationsByCustomerId", Integer.valueOf(customerId));
    }

    public void insert(Notification notification) {
        getSqlMapClientTemplate().insert("Notifications.insert", notification);
    }

    public void update(Notification notification) {
        getSqlMapClientTemplate().update("Notifications.update", notification);
    }

    public Notification getNotification(Integer id) {
        return (Notification) getSqlMapClientTemplate().queryForObject("Notifications.getNotification", id);
    }

    public void delete(Integer id) {
        getSqlMapClientTemplate().delete("Notifications.delete", id);
    }

    /**
     * Status 1 marks the notification active.
     */
    public void active(Integer id) {
        Map<String, Integer> p;
        p = new HashMap<String, Integer>();
        p.put("id", id);
        p.put("status", 1);
        getSqlMapClientTemplate().update("Notifications.changeStatus", p);
    }

    public void deactive(Integer id) {
        Map<String, Integer> p;
        p = new HashMap<String, Integer>();
        p.put("id", id);
        p.put("status", 2);  //deactive
        getSqlMapClientTemplate().update("Notifications.changeStatus", p);
    }
}
