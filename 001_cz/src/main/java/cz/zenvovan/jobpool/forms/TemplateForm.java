/*
 * Holds a template's editable data as a Struts form bean and converts it to and from a Template
 * bean. The using map holds a UseTemplate per key; Struts fills it by calling setUse and the
 * setShow setters with int arrays, each of which only switches flags on. getTemplateBean copies
 * the plain fields and keeps only the entries whose use flag is set. validate requires a name and,
 * for a new template with id 0, some source. On any error it swaps using for the full table from
 * TaskpoolLowLevelDomain for the logged user's customer.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.UseTemplate;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class TemplateForm extends ActionForm {
	
	private int id;
	/**
	 * Starts as an empty string, which validate rejects just as it rejects null.
	 */
	private String name="";
	private int customerId;
	private String sourceText;
	protected FormFile sourceFile;
	private String format;

	private boolean inDetail;
	private boolean inOverview;
	/**
	 * Starts empty and only ever grows through the array setters; nothing in this class removes an
	 * entry or sets a flag back to false.
	 */
	private Map<Integer, UseTemplate> using=new HashMap<Integer, UseTemplate>();
	private boolean changeSourceText; // true, kdyz se v edit formulari nastavi, ze chce zmenit source podle textu
	private int status;
	private String encoding;
	
	/**
	 * format gets its html default only here, because reset is empty and leaves every field as it
	 * stands.
	 */
	public TemplateForm() {
		format="html";
	}
	
	/* (non-Javadoc)
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
	}

	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the sourceText.
	 */
	public String getSourceText() {
		return sourceText;
	}
	/**
	 * @param source The sourceText to set.
	 */
	public void setSourceText(String source) {
		this.sourceText = source;
	}
	/**
	 * @return Returns the inDetail.
	 */
	public boolean isInDetail() {
		return inDetail;
	}
	/**
	 * @param inDetail The inDetail to set.
	 */
	public void setInDetail(boolean inDetail) {
		this.inDetail = inDetail;
	}
	/**
	 * @return Returns the inOverview.
	 */
	public boolean isInOverview() {
		return inOverview;
	}
	/**
	 * @param inOverview The inOverview to set.
	 */
	public void setInOverview(boolean inOverview) {
		this.inOverview = inOverview;
	}
	/**
	 * @return Returns the using.
	 */
	public Map<Integer, UseTemplate> getUsing() {
		return using;
	}	
	
	/**
	 * Returns a new sorted list, so the map itself is never reordered; entries compare by pool
	 * name ignoring case, so pools named beta and Alpha come out as Alpha then beta. Every entry
	 * needs a pool with a name, since the comparator reads it.
	 */
	public Collection<UseTemplate> getUsingList() {		
		List<UseTemplate> usingList=new ArrayList<UseTemplate>(using.values());
		Collections.sort(usingList, new Comparator<UseTemplate>() {
			public int compare(UseTemplate o1, UseTemplate o2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getPool().getName(), o2.getPool().getName());
			}
		});
		return usingList;
	}
	
	/**
	 * @param newUsing The using to set.
	 */
	public void setUsing(Map<Integer, UseTemplate> newUsing) {
		using=newUsing;
	}

	public FormFile getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(FormFile sourceFile) {
		this.sourceFile = sourceFile;
	}

	public boolean isChangeSourceText() {
		return changeSourceText;
	}

	public void setChangeSourceText(boolean changeSourceText) {
		this.changeSourceText = changeSourceText;
	}

	/**
	 * For each id, creates a UseTemplate with that id if the map has none, then sets its use flag;
	 * a repeated id just sets the same flag again. The four setShow setters below follow the same
	 * pattern for their own flag, so the order in which Struts calls them makes no difference.
	 */
	public void setUse(int[] use) {
		for( int u : use ) {
			UseTemplate ut = using.get(u);
			if( ut==null ) {
				ut=new UseTemplate(u);
				using.put(u, ut);				
			}
			ut.setUse(true);
		}
	}
	
	public void setShowServiceManager(int[] use) {
		for( int u : use ) {
			UseTemplate ut = using.get(u);
			if( ut==null ) {
				ut=new UseTemplate(u);
				using.put(u, ut);				
			}
			ut.setShowServiceManager(true);
		}
	}
	
	public void setShowDeveloper(int[] use) {
		for( int u : use ) {
			UseTemplate ut = using.get(u);
			if( ut==null ) {
				ut=new UseTemplate(u);
				using.put(u, ut);				
			}
			ut.setShowDeveloper(true);
		}
	}
	
	public void setShowCustomer(int[] use) {
		for( int u : use ) {
			UseTemplate ut = using.get(u);
			if( ut==null ) {
				ut=new UseTemplate(u);
				using.put(u, ut);				
			}
			ut.setShowCustomer(true);
		}
	}
	
	public void setShowCustomerManager(int[] use) {
		for( int u : use ) {
			UseTemplate ut = using.get(u);
			if( ut==null ) {
				ut=new UseTemplate(u);
				using.put(u, ut);				
			}
			ut.setShowCustomerManager(true);
		}
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * Builds a fresh Template from the fields; sourceText, sourceFile and changeSourceText are not
	 * copied. Entries without the use flag are dropped even if a show flag is set on them.
	 */
	public Template getTemplateBean() {
		Template template=new Template();
		template.setCustomerId(customerId);
		template.setId(id);
		template.setInDetail(inDetail);
		template.setInOverview(inOverview);
		template.setName(name);
		template.setFormat(getFormat());
		template.setStatus(getStatus());
		template.setEncoding(getEncoding());
		for( UseTemplate ut: using.values() ) if( ut.isUse() ) template.getUsing().add(ut);
		return template;
	}
	
	/**
	 * The reverse copy leaves using, sourceText, sourceFile and changeSourceText unchanged.
	 */
	public void setTemplateBean(Template template) {
		setCustomerId(template.getCustomerId());
		setId(template.getId());
		setInDetail(template.isInDetail());
		setInOverview(template.isInOverview());
		setName(template.getName());
		setFormat(template.getFormat());
		setStatus(template.getStatus());
		setEncoding(template.getEncoding());
		
	}

	public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		ActionErrors errors=new ActionErrors();
		if( name==null || name.equals("") ) {
			errors.add("name", new ActionError("error.templates.noName"));
		}
		// Source is required only for a new template: it passes with an uploaded file larger than
		// 0 bytes, or with changeSourceText true and a non-empty sourceText. When id is not 0 this
		// check is skipped, so an edit may keep the existing source.
		if( id==0 && ((sourceFile==null||sourceFile.getFileSize()<=0)&&(!changeSourceText||sourceText.length()<=0)) ) errors.add("source", new ActionError("error.templates.noSource"));
		if( errors.size()>0 ) {
			// add access tables
			User logged=(User)httpServletRequest.getSession().getAttribute("user");
			// This replaces the submitted map, so flags ticked in the request are not kept on the
			// form shown again; it relies on a User stored in the session under user.
			setUsing(TaskpoolLowLevelDomain.getInstance().getTemplates().getUsingFull(id, logged.getCustomerId()));
		}
		return errors;
	}

}
