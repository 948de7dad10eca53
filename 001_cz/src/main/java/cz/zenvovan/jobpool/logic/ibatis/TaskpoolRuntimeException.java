package cz.zenvovan.jobpool.logic.ibatis;

import org.apache.log4j.Logger;

/**
 * Vyjimka, na kterou jsou prevedeny SQLException
 * 
 */
public class TaskpoolRuntimeException extends RuntimeException {

	static Logger log = Logger.getLogger(TaskpoolRuntimeException.class);

	/**
	 * vytvori novou vyjimku
	 */
	public TaskpoolRuntimeException() {
		super();
	}

	/**
	 * vytvori novou vyjimku s danou chybou
	 * 
	 * @param cause - chyba
	 */
	public TaskpoolRuntimeException(Throwable cause) {
		super(cause);
		// Logs the cause at creation, so every wrapped exception is logged here once.
		log.error("iBatis "+cause);
	}
}
