/*
 * Declares a class with no fields or methods, so instances carry only Object's behaviour.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpdeskABCActionImpl {

}
