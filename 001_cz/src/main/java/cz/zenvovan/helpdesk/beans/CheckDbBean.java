/*
 * Wraps a code and a message, and logs the message once in the constructor: at fatal level for a
 * negative code, info for zero and debug for a positive code.
 */
package cz.zenvovan.helpdesk.beans;

import org.apache.log4j.Logger;

public class CheckDbBean {
	private int code;
	private String message;
	private Logger log = Logger.getLogger(CheckDbBean.class);
	public CheckDbBean(int code, String message) {
		if(code < 0){
			log.fatal(message);
		}else if(code == 0){
			log.info(message);
		}else{
			log.debug(message);
		}
		this.code = code;
		this.message = message;
	}
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
}
