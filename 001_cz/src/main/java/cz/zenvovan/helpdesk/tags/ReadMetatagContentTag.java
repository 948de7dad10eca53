package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.middle.AbstractComponent;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.ixnorix.Article;

/**
 * Retrieves metatag value and displays it in the page.
 */
public class ReadMetatagContentTag extends TagSupport
{
	/** Reference to the component */
	protected String ref;
	
	/** Metatag id */
	protected int metatagId;
	
	/** Condition parameter */
	protected String ifParam;
	
	/** Output on positive condition value */
	protected String thenParam;
	
	/** Output format */
	protected String format;
	
	/** Value to execute AND operation with the metatag value */
	protected Integer andValue;

	
	/**
	 * Sets condition
	 * @param p condition
	 */
	public void setIf(String p) 
	{ 
		this.ifParam = p; 
	}
	
	/**
	 * Sets positive condition value
	 * @param p value
	 */
	public void setThen(String p) 
	{ 
		this.thenParam = p; 
	}

	/**
	 * Sets reference to the component
	 * @param ref reference
	 */
	public void setRef(String ref)
	{
		this.ref = ref;
	}

    /**
     * Sets metatag id
     * @param metatag
     */
	public void setMetatag(String metatag)
	{
		this.metatagId = Integer.parseInt(metatag);
	}
	
	public void setFormat(String f) 
	{ 
		this.format = f; 
	}

	public void setAndValue(Integer andValue)
	{
		this.andValue = andValue;
	}
	
	/**
	 * Reads metatag and prints it or prints positive condition value if
	 * stored value matches the <b>ifParam</b>. 
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			// The component is looked up in the session under "HDComponent:" plus ref; a missing
			// or uninitialised component prints nothing.
			AbstractComponent component = (AbstractComponent) pageContext.getSession().getAttribute("HDComponent:" + this.ref);
			if (component != null && component.isInitialized()) {
				// Metatag id 0, which is also the default when no metatag is set, prints the
				// component id instead of a metatag.
				if (metatagId == 0)
				{
					pageContext.getOut().print(component.getComponentId());					
				}
				else
				{
					String value = component.getMetatag(metatagId);
					// Without an if condition the value itself is printed, and then may follow it
					// when andValue matches.
					if (ifParam == null)
					{
						if (format != null && format.equals("notags"))
						{
							value = Article.toHtmlNoTags(value, false);
						}
						pageContext.getOut().print(value);						
					}
					if (this.andValue != null)
					{
						// An empty value counts as a match; otherwise every bit of andValue must
						// be set, e.g. value "6" matches andValue 4 but not andValue 1. A
						// non-numeric value throws NumberFormatException, which is not caught
						// here.
						if (value.length() == 0 || ((Integer.parseInt(value) & this.andValue.intValue()) == this.andValue.intValue()))
						{
							pageContext.getOut().print(thenParam);
						}
					}
					else if (component.getMetatag(metatagId).equals(ifParam))
					{
						pageContext.getOut().print(thenParam);
					}
				}
			}
		}
		catch(IOException ioe) {
            ioe.printStackTrace();
            throw new JspException(ioe.toString());
        }
		return SKIP_BODY;
	}
	
	/**Data reset for repetive use.
	 * 
	 */
	public int doEndTag()
	{
		// andValue, ref and metatagId are not cleared here, so they keep their values if the
		// handler instance is reused.
		ifParam = null;
		thenParam = null;
		format = null;
		return SKIP_BODY;
	}
}
