/*
 * keeps one registry per servlet context that maps caller-chosen keys to live sessions;
 * getSessionPool creates it lazily in a context attribute, and each added session carries a
 * listener that drops its entry when unbound.
 */
package cz.zenvovan.jobpool.logic;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionPool {

	protected HashMap sessions = new HashMap();
	
	/**
	 * the class lock makes the check-then-set atomic, so concurrent first calls share one pool.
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
	
	public synchronized void addSession(final Object key, final HttpSession session) {
		// the entry goes when the session ends (invalidated or expired)
		session.setAttribute("sessionPoolEntry", new HttpSessionBindingListener() {
			public void valueBound(HttpSessionBindingEvent event) {
			}

			public void valueUnbound(HttpSessionBindingEvent event) {
				removeSession(key, session);
			}
		});
		// re-adding a key replaces the older session.
		sessions.put(key, session);
	}

	protected synchronized void removeSession(Object key, HttpSession session) {
		// the identity check stops an old session's unbinding from removing a newer session under
		// the same key.
		if (sessions.get(key) == session)
			sessions.remove(key);
	}
	
	public synchronized HttpSession getSession(Object key) {
		// null if the key was never added or its session has ended.
		return (HttpSession)sessions.get(key);
	}

}
