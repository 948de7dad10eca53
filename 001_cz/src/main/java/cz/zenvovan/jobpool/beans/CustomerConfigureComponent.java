package cz.zenvovan.jobpool.beans;

import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.helpdesk.middle.AbstractComponentImpl;

/**
 * Komponenta pro konfiguraci zakaznika.
 *
 */
public class CustomerConfigureComponent extends AbstractComponentImpl implements AbstractComponent {
	
}
