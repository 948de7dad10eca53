package cz.zenvovan.jobpool.logic.utils;

import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.SessionPool;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.marktime.utils.TripleDES;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Login of a user into the session, and the remember-me cookie.
 */
public class LoginUtils {
	/** name of the remember-me cookie */
	public static final String COOKIE_NAME = "autologin";

	/**
	 * @return true if the session has a logged user, or the remember-me cookie logs one in
	 */
	public static boolean isAnyLogged(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		if (session.getAttribute("user") != null && session.getAttribute("access") != null)
			return true;

		Cookie cookie = Utils.getCookieMap(request.getCookies()).get(COOKIE_NAME);
		if (cookie == null || Utils.isEmpty(cookie.getValue()))
			return false;
		String decoded = TripleDES.decode(cookie.getValue());
		if (decoded == null)
			return false;
		String[] parts = decoded.split("\n", -1);
		if (parts.length != 3)
			return false;

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		Customer c = null;
		int customerId = 0;
		if (!Utils.isEmpty(parts[2])) {
			c = TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(parts[2]);
			if (c == null)
				return false;
			customerId = c.getId();
		}
		// the cookie holds the stored hash of the password, not the password
		int id = us.checkUsernameHash(customerId, parts[0], parts[1]);
		if (id <= 0)
			return false;
		return login(request, response, us.getUser(id), c);
	}

	/**
	 * Puts the user, his access list, his customer and his language into the session and
	 * registers the session in the session pool.
	 * @param customer the customer of the login code, or null; the user's customer is read
	 *        again with the check of its licence hash
	 * @return false if the licence of the user's customer is not valid or has expired
	 */
	public static boolean login(HttpServletRequest request, HttpServletResponse response, User user, Customer customer) {
		if (user == null)
			return false;
		// the licence is read with its hash check: a licence with a wrong hash has expired (date 0);
		// a customer without an expiry date (first run, registration) has the smallest limits
		Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
		Customer c = cs.getCustomer(user.getCustomerId());
		if (c == null || (c.getExpirationDate() != null && c.getExpirationDate().longValue() < System.currentTimeMillis()))
			return false;

		HttpSession session = request.getSession();
		session.setAttribute("user", user);
		session.setAttribute("access", TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(user.getId()));
		session.setAttribute("customer", c);

		Locale loc;
		if (user.getLangid() == 2)
			loc = new Locale("cs", "CZ");
		else if (user.getLangid() == 3)
			loc = new Locale("de", "DE");
		else
			loc = new Locale("en", "EN");
		session.setAttribute("org.apache.struts.action.LOCALE", loc);

		SessionPool.getSessionPool(session).addSession(user.getUsername(), session);
		return true;
	}

	/**
	 * @param seconds lifetime of the cookie
	 * @return the remember-me cookie with the encoded login: the username, the hash of the password
	 *         as the user table stores it, and the customer code; scripts of the page can't read it
	 */
	public static Cookie createCookie(String username, String password, String code, int seconds) {
		String value = TripleDES.encode(Utils.null2Empty(username) + "\n" + Utils.generatePassword(Utils.null2Empty(password)) + "\n" + Utils.null2Empty(code));
		Cookie cookie = new Cookie(COOKIE_NAME, value);
		cookie.setPath("/");
		cookie.setHttpOnly(true);
		cookie.setMaxAge(seconds);
		return cookie;
	}

	/**
	 * @return the cookie that removes the remember-me cookie
	 */
	public static Cookie deleteCookie() {
		Cookie cookie = new Cookie(COOKIE_NAME, "");
		cookie.setPath("/");
		cookie.setMaxAge(0);
		return cookie;
	}
}
