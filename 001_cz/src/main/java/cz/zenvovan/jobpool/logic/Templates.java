package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.UseTemplate;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.TemplateForm;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The handling of the templates.
 */
@Transactional(readOnly = true, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
public interface Templates
{
	/**
	 * The interface default is read-only; every writing method overrides it with readOnly = false.
	 */
	public List<Template> getTemplatesByCustomerId(int id);
	
	public Template getTemplate(int id, int customerId);
	
	/**
	 * Returns the generated id, which is also set on the template.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public int insert(Template template);
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void update(Template template);
	
	/**
	 * Delete all templates by customer.
	 * @param customerId identifier of the customer
	 * @return number of the delete items
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public Integer deleteAll(int customerId);
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public boolean deleteTemplate(int id, int customerId);
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void insertUsing(UseTemplate useTemplate);
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void deleteUsing(int templateId);
	
	/**
	 * Returns the job pools that can use the template.
	 * @return the map of the job pool identifier to the details about usage of the template
	 */
	public Map<Integer, UseTemplate> getUsingFull(int templateId, int customerId);
	
	/**
     * Returns the list of available templates for a user according to parametrs given.
     * 
     * @param user one of the users for wich template is available.
     * @param poolId list of job pool identifiers that the applicable templates has to apply; 0 is added to it
     * @param idDetailTask if null or '0' when displayed with list of tasks, otherwise displayed with detail task
     * @return the list of the templates
     */
	public List<Template> getTemplateByUser(User user, List<Integer> poolId, String idDetailTask);
    
    /**
	 * Set status for the template to error
	 * @param template
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void setStatusError(Template template);
	
	/**
	 * Writes the template file for the form's id, so the id must already be assigned.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void createTemplateFile(TemplateForm form);
	
	/**
	 * Inserts when the form id is 0, otherwise updates; then writes the file.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void createTemplate(TemplateForm form);
	
	/**
	 * Creates a CSV template enabled for all current pools of the customer.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void createDefaultTemplate(int customerId);
}
