/*
 * Declares a type with no methods, so implementing it imposes no obligations.
 */
package cz.zenvovan.helpdesk.middle;

public interface HelpdeskABCAction {


}
