package cz.zenvovan.jobpool.beans;

/**
 * Konstanty pouzivane v logice
 * 
 */
public class Constants
{
	/** Klic uzivatele */
	public final static String USER_KEY = "user";
	/** Klic pristupoveho seznamu uzivatele (<i>cz.zenvovan.jobpool.beans.AccessList</i>) */
	public final static String ACCESS_KEY = "access";
	
	/**
	 * Key string like USER_KEY and ACCESS_KEY. Anything reading it by literal must use this exact
	 * value.
	 */
	public static final String CUSTOMER = "customers";
}
