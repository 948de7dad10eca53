package cz.zenvovan.helpdesk.middle;

/**
 * Interface pro Test
 */
public interface Test extends AbstractComponent {

}
