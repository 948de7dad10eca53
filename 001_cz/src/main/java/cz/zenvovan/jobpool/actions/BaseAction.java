package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.highleveldomain.TaskpoolHighLevelDomain;

import org.apache.struts.action.Action;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Base of the actions that hand their work to the transactional high level domain.
 */
public abstract class BaseAction extends Action {

	/**
	 * @return the high level domain of the Spring context of this web application
	 */
	protected TaskpoolHighLevelDomain getTaskpoolHighLevelDomain() {
		// Throws IllegalStateException when no root context is registered. getBean by class needs
		// exactly one bean of that type.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext())
				.getBean(TaskpoolHighLevelDomain.class);
	}
}
