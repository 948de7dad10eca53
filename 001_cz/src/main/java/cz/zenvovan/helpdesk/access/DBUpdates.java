/*
 * Declares a runnable database upgrade job that keeps a target version, an output list of messages
 * and named parameters. By default its methods join a read-committed transaction, or start one if
 * none is active.
 */
package cz.zenvovan.helpdesk.access;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
public interface DBUpdates extends Runnable {

	/**
	 * REQUIRES_NEW suspends any caller transaction, so each call to executeNewUpdates or update
	 * commits or rolls back on its own.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW, isolation = Isolation.READ_COMMITTED)
	public void executeNewUpdates();

	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW, isolation = Isolation.READ_COMMITTED)
	public void update(int upgradeVersion);
	
	public void setVersion(int upgradeVersion);

	public int getVersion();
	
	public void setOut(List<String> out);
	
	public List getOut();
	
	public boolean isComplete();
	
	public boolean newUpdateAvailable();
	
	public void checkDatabaseUpdate();
	
	public void setPatameter(String key, String value);
}
