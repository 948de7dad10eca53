/*
 * Stores pending synchronization entries so they can be created, listed, updated after a failed
 * attempt and deleted.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.webservice.beans.Synchronization;

import java.util.List;

/**
 * Handle with synchronizations
 *
 */
public interface SynchronizationDAO {

    public void createEntry(Synchronization s);

    public List<Synchronization> getEntrys();

    public void updateEntry(Synchronization s);

    public void deleteEntry(Integer id);
}
