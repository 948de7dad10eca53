/*
 * Renders helpdesk data chosen by the type attribute. In doStartTag, type "test", "helpdeskPool"
 * or "helpdeskInquiry" picks which id collection the builder returns. doEndTag then walks those
 * ids and writes markup. Pools become three links: the pool editor, the extranet form with an
 * encoded id, and the pool's inquiry list. Inquiries are written as labelled fields, and only when
 * their metatag 9 equals the father attribute.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskInquiry;
import cz.zenvovan.helpdesk.servlet.HelpdeskView;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LinkEncoder;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * Tag <code>ComponentLoopTag</code> lists helpdesk pools or the
 * inquiries of a given pool, depending on the type.
 *
 */
public class ComponentLoopTag 
    extends BodyTagSupport {

	protected Collection ids;
    protected String type;
    protected int parent;

	private ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The "father" attribute is parsed to the int that inquiries are filtered by; text that is not
     * a number throws NumberFormatException.
     */
    public void setFather(String parent) {
        this.parent = Integer.parseInt(parent);
    }
    
    public int doStartTag()
        throws JspException {

		// The three checks are independent, and an unrecognized type assigns nothing to ids.
		if (type.equals("test")) ids = builder.getTestCollection();
		if (type.equals("helpdeskPool")) ids = builder.getHelpdeskPoolCollection();
		if (type.equals("helpdeskInquiry")) ids = builder.getHelpdeskInquiryCollection();
        // Buffering the body lets doEndTag produce the output after the body has been evaluated.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag()
        throws JspException {
		try {			
			Iterator iter = ids.iterator();
			while (iter.hasNext()) {
				int id = ((Integer)iter.next()).intValue();
				if (type.equals("helpdeskPool")) {
					// The editor link uses the jobpool id that belongs to this pool component,
					// while the extranet link uses the component id passed through
					// LinkEncoder.encodeId.
					int jpid = builder.getJobpoolByComponentPoolId(id);
					pageContext.getOut().print("<a href=\"editPool.jsp?jpid="+jpid+"\">Helpdesk "+id+"</a> ");
					pageContext.getOut().print("(<a href=\"../servlet/HelpdeskDynamic?eid="+LinkEncoder.encodeId(id)+"\">Extranet</a>) ");
					pageContext.getOut().print("(<a href=\"../helpdesk/poolInquiries.jsp?id="+id+"\">Inquiries</a>) ");
					pageContext.getOut().print("<br/><br/>");
				}
				if (type.equals("helpdeskInquiry")) {
					HelpdeskInquiry inquiry = builder.getHelpdeskInquiry(id);
					// The comparison is done on text, so father "5" matches an inquiry whose
					// metatag 9 is exactly "5".
					if (inquiry.getMetatag(9).equals(String.valueOf(parent))) {
						// The text fields go through HelpdeskView.escapeHtml; the two date
						// metatags are written as they are.
						pageContext.getOut().print("Name: "+HelpdeskView.escapeHtml(inquiry.getMetatag(7)));
						pageContext.getOut().print(", Email: "+HelpdeskView.escapeHtml(inquiry.getMetatag(8)));
						pageContext.getOut().print(", Phone: "+HelpdeskView.escapeHtml(inquiry.getMetatag(11)));
						pageContext.getOut().print(", Subject: "+HelpdeskView.escapeHtml(inquiry.getMetatag(12)));
						pageContext.getOut().print(", Description: "+HelpdeskView.escapeHtml(inquiry.getMetatag(13)));
						pageContext.getOut().print(", Attachment: "+HelpdeskView.escapeHtml(inquiry.getMetatag(14)));
						pageContext.getOut().print(", Date: "+inquiry.getMetatag(50));
						pageContext.getOut().print(", Date millis: "+inquiry.getMetatag(51));
						pageContext.getOut().print("<br/><br/>");
					}
				}
			}
	        return SKIP_BODY;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new JspException(ioe.toString());
		}
    }
}
