package cz.zenvovan.helpdesk.fix;

/**
 * Marker type for the change notices that data models hand to listeners.
 */
public interface ModelEvent {
}
