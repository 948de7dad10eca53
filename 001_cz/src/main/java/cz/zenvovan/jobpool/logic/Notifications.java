/*
 * Notification operations per customer: listing active and inactive ones, insert, update, fetch
 * and delete by id, and switching the status on or off.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.Notification;

import java.util.List;

public interface Notifications {
    List<Notification> getActiveNotificationsByCustomerId(int customerId);

    List<Notification> getInactiveNotificationsByCustomerId(int customerId);

    void insert(Notification notification);

    void update(Notification notification);

    Notification getNotification(Integer id);

    void delete(Integer id);

    void active(Integer id);

    void deactive(Integer id);
}
