/*
 * Writes a bare URL, not a full anchor, that re-sorts the job list. The target action comes from
 * the session's archiv flag, the order parameter from the type attribute, and any current filter
 * request parameter is carried over URL-encoded.
 */
package cz.zenvovan.jobpool.tags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.ResponseUtils;

public class SortLinkTag extends TagSupport {

	private String type = "1";

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param name
	 *            The type to set.
	 */
	public void setType(String name) {
		this.type = name;
	}

	public int doStartTag() throws JspException {

		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();

		// The session must hold an Integer under archiv. A value of 0 selects showJobpool.do, and
		// any other value selects showArchiv.do.
		Integer archiv = (Integer) request.getSession().getAttribute("archiv");

		String red = "";
		String filter = "";

		filter = request.getParameter("filter");
		if (filter != null) {
			try {
				red = red + "&filter=" + URLEncoder.encode(filter, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new JspException(e);
			}
		}

		String sort = "";
		if (archiv.intValue() == 0) {
			sort = "showJobpool.do";
		} else {
			sort = "showArchiv.do";
		}
		// For example, type 3, archiv 0 and filter "a b" give showJobpool.do?order=3&filter=a+b,
		// before encodeURL may add session tracking.
		sort = sort + "?order=" + type + red;

		sort = response.encodeURL(sort);

		ResponseUtils.write(pageContext, sort);

		return SKIP_BODY;
	}

}
