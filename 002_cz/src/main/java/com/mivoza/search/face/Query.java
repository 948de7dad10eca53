package com.mivoza.search.face;

/**
 * The customer id is an Integer, so it can be left null.
 */
public interface Query {
	
	/**
	 * @return Returns the text.
	 */
	String getText();
	/**
	 * @param text The text to set.
	 */
	void setText(String text);
	
	/**
	 * @return Returns the customer id.
	 */
	Integer getIdCustomer();
	/**
	 * @param idCustomer The customer id to set.
	 */
	void setIdCustomer(Integer idCustomer);

	
}
