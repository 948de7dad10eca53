package com.mivoza.search.face;

import java.io.IOException;

/**
 * getDocument may read from the index, hence the IOException.
 */
public interface SearchResults {

	/**
	 * @return count of results
	 */
	int getCount();
	/**
	 * @param index   document index
	 * @return Returns the document.
	 */
	TpDocument getDocument(int index) throws IOException;

	/**
	 * Orders the search results.
	 */
	void orderBy();

}
