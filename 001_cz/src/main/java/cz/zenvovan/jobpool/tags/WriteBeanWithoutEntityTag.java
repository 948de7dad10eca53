/*
 * Prints a value reached from a scoped attribute through a dotted bean path such as items[2].name,
 * passing it through Utils.entity2String. doEndTag splits the bean attribute on dots into the
 * shared array s. It then reflectively calls the public no-argument method named by scope (page,
 * request or session). That method resolves the first segment as an attribute, optionally indexed
 * into a List, and hands the object to writeBean, which walks the remaining segments through
 * getters.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WriteBeanWithoutEntityTag extends TagSupport {

	String bean;
	String scope = "request";
	String[] s;

	public void setBean(String bean) {
		this.bean = bean;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public int doEndTag() throws JspException {

		Class cls = WriteBeanWithoutEntityTag.class;

		try {
			s = bean.split("\\.");
			// The scope value is used directly as a method name on this class. Any lookup or
			// resolution failure surfaces as a JspException wrapping the cause.
			Method meth = cls.getMethod(scope);
			meth.invoke(this);
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		return super.doEndTag();
	}

	public void writeBean(Object bean, String[] split) throws Exception {

		Pattern p = Pattern.compile("([a-z])");
		int l = split.length;

		// Segment 0 is skipped because the scope method already resolved it. In each later
		// segment, only the first lowercase letter is upper-cased, so "name" calls getName.
		for (int i = 1; i < l; i++) {
			StringBuffer sb = new StringBuffer();
			String str = getName(split[i]);
			Matcher m = p.matcher(str);
			if (m.find(0)) {
				m.appendReplacement(sb, m.group(1).toUpperCase());
			}
			str = m.appendTail(sb).toString();
			Method meth = bean.getClass().getMethod("get" + str);
			bean = meth.invoke(bean);
			// A getter that returns a List needs an [index] suffix on its segment to pick the
			// element passed to the next step.
			if (bean instanceof List) {
				bean = ((List) bean).get(getIndex(split[i]));
			}
		}

		// A null final value prints as an empty string.
		pageContext.getOut().print(
				bean == null ? "" : Utils.entity2String(String.valueOf(bean)));
	}

	/**
	 * Read data from session scope - list is allowed
	 **/
	public void session() throws Exception {
		Object o;
		if (s[0].endsWith("]")) {
			o = ((List) pageContext.getSession().getAttribute(getName(s[0])))
					.get(getIndex(s[0]));
		} else {
			o = pageContext.getSession().getAttribute(s[0]);
		}
		writeBean(o, s);
	}

	private String getName(String s) {
		if (s.indexOf("[") == -1) {
			return s;
		}
		return s.substring(0, s.indexOf("["));
	}

	/**
	 * Reads the text between the first [ and the last character. A literal number is used
	 * directly. Otherwise the text names a page attribute whose string form must parse as an int;
	 * for example, items[i] with page attribute i = 4 yields 4.
	 */
	private int getIndex(String s) {
		String index = s.substring(s.indexOf("[") + 1, s.length() - 1);
		try {
			return Integer.valueOf(index).intValue();
		} catch (Exception e) {
			return Integer.valueOf(
					String.valueOf(pageContext.getAttribute(index)))
					.intValue();
		}
	}

	/**
	 * Read data from page scope - list is allowed
	 **/
	public void page() throws Exception {
		Object o;
		if (s[0].endsWith("]")) {
			o = ((List) pageContext.getAttribute(getName(s[0])))
					.get(getIndex(s[0]));
		} else {
			o = pageContext.getAttribute(s[0]);
		}
		writeBean(o, s);
	}

	/**
	 * Read data from request scope - list is allowed
	 **/
	public void request() throws Exception {
		Object o;
		if (s[0].endsWith("]")) {
			o = ((List) pageContext.getRequest().getAttribute(getName(s[0])))
					.get(getIndex(s[0]));
		} else {
			o = pageContext.getRequest().getAttribute(s[0]);
		}
		writeBean(o, s);
	}
}
