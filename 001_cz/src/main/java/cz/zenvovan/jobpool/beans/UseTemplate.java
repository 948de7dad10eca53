/*
 * Links one template to one pool, holding a use flag and four booleans for which kinds of viewer
 * see it. The Jobpool object can be attached besides its id.
 */
package cz.zenvovan.jobpool.beans;

public class UseTemplate {
	private int templateId;
	private int poolId;
	private Jobpool pool;
	private boolean use;
    private boolean showServiceManager;
    private boolean showDeveloper;
    private boolean showCustomer;
    private boolean showCustomerManager;
	
	
	/**
	 * Assigns templateId directly, so unlike setTemplateId this leaves use false even for a
	 * nonzero id.
	 */
	public UseTemplate(int templateId, int poolId) {
		super();
		this.poolId = poolId;
		this.templateId = templateId;
	}

	public UseTemplate(int poolId) {
		super();
		this.poolId = poolId;
	}

	public UseTemplate() {
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
		// A nonzero id switches use on, but setting zero does not clear it; a caller that wants
		// use off must call setUse(false).
		if (templateId != 0)
			use = true;
	}

	public int getPoolId() {
		return poolId;
	}

	public void setPoolId(int poolId) {
		this.poolId = poolId;
	}

	public boolean isShowServiceManager() {
		return showServiceManager;
	}

	public void setShowServiceManager(boolean showServiceManager) {
		this.showServiceManager = showServiceManager;
	}

	public boolean isShowDeveloper() {
		return showDeveloper;
	}

	public void setShowDeveloper(boolean showDeveloper) {
		this.showDeveloper = showDeveloper;
	}

	public boolean isShowCustomer() {
		return showCustomer;
	}

	public void setShowCustomer(boolean showCustomer) {
		this.showCustomer = showCustomer;
	}

	public boolean isShowCustomerManager() {
		return showCustomerManager;
	}

	public void setShowCustomerManager(boolean showCustomerManager) {
		this.showCustomerManager = showCustomerManager;
	}

	public boolean isUse() {
		return use;
	}

	public void setUse(boolean use) {
		this.use = use;
	}

	public Jobpool getPool() {
		return pool;
	}

	public void setPool(Jobpool pool) {
		this.pool = pool;
	}
}
