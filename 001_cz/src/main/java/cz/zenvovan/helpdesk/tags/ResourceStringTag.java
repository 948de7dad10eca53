package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.util.ResourceString;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Get translation from resource string
 */
public class ResourceStringTag extends TagSupport
{
	/**
	 * String name in resource string
	 */
	protected String name;

	/**
	 * Output format
	 */
	protected String format;

	/**
	 * Language version which shoud be returned
	 */
	protected String fixedLang;

	/**
	 * Sets name of the resource string to be rendered
	 * @param n name of resource string
	 */
	public void setName(String n)
	{
		name = n;
	}

	/**
	 * Sets format of the string
	 * @param f format of the string
	 */
	public void setFormat(String f)
	{
		format = f;
	}

	/**
	 * Sets prefered language version in which the reszource should be returned
	 * @param l language code
	 */
	public void setLang(String l)
	{
		fixedLang = l;
	}

	/**
	 * Translates sring resource and prints it
	 * @throws JspException
	 */
	public int doStartTag()
		throws JspException
	{
		// fixedLang stays null when no lang attribute is given, and it is passed to translate as
		// is.
		ResourceString rs = new ResourceString(null);
		String value = rs.translate(name, fixedLang);

		try
		{
			// Write failures are only printed, so this tag never fails the page.
			pageContext.getOut().print(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
