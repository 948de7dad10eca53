package com.mivoza.search.face;

/**
 * Fields of an interface are implicitly public static final.
 */
public interface TpDocument {
    /**
     * FileIndexer stores the category as a decimal string, for example 4 as "4". Changing a value
     * here stops already indexed documents from matching it.
     */
    final int CATEGORY_UNSPECIFIED = -1;
    final int CATEGORY_TASK = 2;
    final int CATEGORY_COMMENT = 4;
    final int CATEGORY_DIRECTORY = 8;
    
    /**
	 * @return Returns the customer id.
	 */
    Integer getIdCustomer();
	/**
	 * @param idCustomer The customer id to set.
	 */
    void setIdCustomer(Integer idCustomer);
	/**
	 * @return Returns the id.
	 */
    int getId();
	/**
	 * @param id The id to set.
	 */
    void setId(int id);
	
	/**
	 * @return Returns the text.
	 */
    String getText();
	/**
	 * @param text The text to set.
	 */
    void setText(String text);

    /**
     * @return highlitedText
     */
    String getHighlightedText();

	/**
	 * @param category The category to set.
	 */
    void setCategory(int category);
	/**
	 * @return Returns the category id.
	 */
    int getCategory();
	
	/**
	 * @return Returns the score.
	 */
    int getScore();
	
}
