/*
 * Keeps one key-to-HttpSession map shared per servlet context, stored as the "sessionPool"
 * attribute and created on the first call.
 */
package cz.zenvovan.jobpool.logic;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class SessionPool {

	protected HashMap sessions = new HashMap();
	
	/**
	 * Static synchronized, so two concurrent first callers cannot each create and store their own
	 * pool.
	 */
	public static synchronized SessionPool getSessionPool(HttpSession session) {
		SessionPool pool = (SessionPool)session.getServletContext().getAttribute("sessionPool");
		if (pool == null) {
			pool = new SessionPool(session);
			session.getServletContext().setAttribute("sessionPool", pool);
		}
		return pool;
	}
	
	protected SessionPool(HttpSession session) {
	}
	
	public synchronized void addSession(Object key, HttpSession session) {
		sessions.put(key, session);
	}
	
	public synchronized HttpSession getSession(Object key) {
		return (HttpSession)sessions.get(key);
	}

}
