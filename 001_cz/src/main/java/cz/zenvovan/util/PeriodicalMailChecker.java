/*
 * Runs as a background thread that, in rounds separated by three-minute sleeps, fetches POP3 mail
 * for each pool id from the component builder whose customer and jobpool both have status 1 and
 * whose metatag 15 is "1". Each pool's outcome is kept in metatag 6038: it is cleared after a
 * successful check and set to the current time when a failure is mailed to the customer's user, so
 * failure mails for a pool go out at most once per day. Stopping goes through end(), which sets a
 * flag and interrupts the sleep.
 */
package cz.zenvovan.util;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;

/**
 * Asynchronni kontrola doslych mailu pravidelnym shromazdovanim emailu v inboxu
 */
public class PeriodicalMailChecker extends Thread {
	private static Logger log = Logger.getLogger(PeriodicalMailChecker.class);

	/** 3 min */
	protected static final int PERIOD = 1000*60*3;

	private boolean end = false;
	protected static MessageResources mr;
	/**
	 * 1000*60*60*24 = 86400000 ms, one day between failure mails for the same pool.
	 */
	private static final long SEND_EXCEPTION_PERIOD = 1000l * 60l * 60l * 24l;

	public void setMessageResources(MessageResources _mr) {
		mr = _mr;
	}

	/**
	 * Synchronized so that two callers cannot check mail at the same time on this instance; a
	 * failure in one pool is logged and the loop moves on to the next pool.
	 */
	protected synchronized void checkMail() {
		try {
            ResourceBundle rb = TaskpoolProperties.getResourceBundle();
            String urlLogin = rb.getString("url.login");

            ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
            Collection list = builder.getHelpdeskPoolCollection();

			for(Object obj : list) {
				int id = (Integer)obj;
				Jobpool jp = null;
				Customer c = null;
				try {
					HelpdeskPool pool = builder.getHelpdeskPool(id);
					jp = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(builder.getJobpoolByComponentPoolId(pool.getComponentId()).intValue(), false);
					c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(jp.getCustomerId());
					
					//zjisteme, jestli je ve stavu "stuk" a jestli je nastaveno pravidelne kontrolovani posty
					if(c.getStatusid() == 1 && jp.getStatusId() == 1 && pool.getMetatag(15).equals("1")) {
						log.info("Periodical mail check: " + urlLogin + " (" + new DatumTime() + ")");
						
						String host = pool.getMetatag(3);
						String login = pool.getMetatag(4);
						String passwd = pool.getMetatag(5);
	
						//jeste je nutne zkontrolovat zdali mam co kontrolovat
						if(!host.equals("") && !login.equals("")) {
		                    log.info("Pool will be checked: " + id);
		                    MailChecker checker = new MailChecker(pool, "pop3", host, login, passwd, mr);
		                    String traceMsg = "ERROR";
		                    if (checker.check()) {
		                    	traceMsg = "OK";
		                    	
			    				//pokud je zaznam a pohoda, smazat zaznam
			    				if(!Utils.isEmpty(pool.getMetatag(6038))) {
			    					pool.setMetatag(6038, "");
			    					pool.store();
			    				}
		                    } else {
		                    	long time = System.currentTimeMillis();

		                    	// Example: a failure stored at time T is not mailed again at T+1h,
		                    	// but at T+25h the difference exceeds one day, so the mail goes
		                    	// out and T is replaced.
		                    	if(Utils.isEmpty(pool.getMetatag(6038)) || (time - Long.valueOf(pool.getMetatag(6038))) > SEND_EXCEPTION_PERIOD) {
			    					//zaznam do DB, ze jsme posledni error odeslali
			    					pool.setMetatag(6038, String.valueOf(time));

			    					//advisuj chybu
			                        MailImpl.sendAdministrationInfo(c.getUser(), "administration.mail.pop3_exception", Utils.SQL2Date(Utils.Date2SQL(time), true), jp.getName(), String.valueOf(jp.getId()), checker.getException());

			    					pool.store();
			    				}
		                    }
		                    log.info(host + "/" + login + ": " + traceMsg);                        
						}
					}
					pool.close();
				} catch(Exception e) {
					log.error("Checker loop error PoolId:" + id + " JobpoolId:" + (jp==null ? "null" : jp.getId()) + " CustomerId:" + (c==null ? "null" : c.getId()));
				}
			}
		} catch (Exception e) {
			if (log != null) {
				log.error("Check mail error", e);
			}
		}
	}

	@Override
	public void run() {
        
        ResourceBundle rb = TaskpoolProperties.getResourceBundle();

        //mam nastaveno posilani?
        String check = rb.getString("hd.checkmail");
		if(check != null && check.equals("1")) {
			log.info("Starting mail checking");
			while(true) {
				// While a status update is in progress the check is skipped for this round, but
				// the loop still sleeps and tries again.
				if(!TaskpoolStatus.isStatusUpdate()) {
					log.info("MailChecker: " + new Date().toString());
					checkMail();
					log.info("MailChecker done");
				}
	
				if(end) {
					break;
				}
	
				//pokud nemam konec spim s tim, ze to sbira mail na pozadi
				try {
					sleep(PERIOD);
				} catch(InterruptedException e) {
					// An interrupt without end() having been called just starts the next round
					// early.
					if(end) {
						break;
					}
				}
			}
	
			log.info("MailChecker: ending...");
		} else {
			log.info("MailChecker not set up");
		}
	}

	/**
	 * ukonceni vyjimkou
	 */
	public void end() {
		// The flag is set before interrupting so that the woken thread sees it and leaves the
		// loop.
		end = true;
		interrupt();
	}
}
