/*
 * Reads the stored component's metatag 53 as a task id, gets a FilterIndexScheduled from the
 * component's builder, marks it not indexed for that task, stores it, then closes it.
 */
package cz.zenvovan.helpdesk.middle;

/**
 * Po uložení komponenty naplánuje indexaci filtrů pro její úlohu
 *
 */
public class ComponentListenerForStore extends ComponentListener {
	
	public ComponentListenerForStore() {
		super(ComponentListener.STORED);
	}

	@Override
	public void perform(AbstractComponent comp) {
		int taskId = comp.getMetatagAsInt(53);
		FilterIndexScheduled fis = comp.getBuilder().getFilterIndexScheduled();
		fis.setTaskId(taskId);
		fis.setIndexed(false);
		fis.store();
		fis.close();
	}
}
