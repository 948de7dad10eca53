package o5.aeiou.taglib;

import com.easycar.taglib.Jam2DataTag;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.util.RecordComparator;

/**
 * An iterator tag that iterates through the Images element in a JAM2
 * space.
 * <P>
 * <table border=1 cellpadding="3" cellspacing="0" width="100%">
 * <tr><td valign="top"><code>cycle</code></td>
 * <td valign="top">the name of the cycle variable. This variable will be
 * defined using <code>setAttribute</code> at page level for the duration of
 * the loop.</td></tr>
 * <tr><td valign="top"><code>category</code></td>
 * <td valign="top">the request variable that contains the category name
 * to iterate through.</td></tr>
 * </table>
 * <P>Rendering the object can be done using <code>ec:getString</code>.
 */
public class IterateImagesTag extends Jam2DataTag {
	//---------------------------------------------- Protected instance members
	

	protected Iterator iter;
	protected String category;
	protected String cycle;

	//--------------------------------------------------------------- Properties
	
	public void setCycle(String value) {
		cycle = value;
	}
	
	public void setCategory(String value) {
		category = value;
	}
	
	//------------------------------------------------------ Superclass override
	
	public int doStartTag() throws JspException {
		try {
			ServletContext application = pageContext.getServletContext();
			String telespace = application.getInitParameter("JamTelespace");
			HttpSession ses = pageContext.getSession();
			String lang = (String)ses.getAttribute("ec:Lang");
			// category names a request parameter whose value is the category to list. An absent
			// parameter gives null here.
			String icat = pageContext.getRequest().getParameter(category);
			RecordSetEngine rset = getEngine(telespace, "Images");
			rset.forceTransaction();
			try {
				// Only records whose Category field matches icat are read, as Long ids resolved to
				// records below.
				Collection records = rset.getCollectionWithField("Category", icat);
				iter = records.iterator();

				// Images are listed in Order field sequence. A TreeSet keeps only one of any
				// images the comparator ranks as equal.
				Collection sorter = new TreeSet(new RecordComparator("Order", -1));

				// iterate over the keys
				while (iter.hasNext()) {
					Long id = (Long)iter.next();
					sorter.add(rset.getRecord(id));
				}

				iter = sorter.iterator();
				boolean isnext = iter.hasNext();
				if (isnext) {
					Object obj = iter.next();
					pageContext.setAttribute("ec.Record:" + cycle, obj);
				}
				// Committing before the body is fine because every record is already held in the
				// sorted set.
				rset.commitTransaction();
				return isnext ? EVAL_BODY_INCLUDE : SKIP_BODY;
			} catch (Exception ex2) {
				rset.rollbackTransaction();
				ex2.printStackTrace();
			}
		} catch (RecordSetException ex) {
			ex.printStackTrace();
		}
		// Reached only after a failure, so an error renders nothing rather than throwing.
		return SKIP_BODY;
	}
	
	public int doAfterBody() {
		if (iter.hasNext()) {
			Object obj = iter.next();
			pageContext.setAttribute("ec.Record:" + cycle, obj);
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
	}
}
