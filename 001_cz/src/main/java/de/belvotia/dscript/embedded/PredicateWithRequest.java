package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for all Predicates requiring access to request attributes
 * 
 * 
 */
public abstract class PredicateWithRequest extends AbstractEmbeddedPredicate {

	/**
	 * Reads the request stored on the grammar under 'tomcatRequest'. It must be set there before
	 * proof runs.
	 */
	public HttpServletRequest getRequest() {
		return (HttpServletRequest) getGrammar().getAttribute("tomcatRequest");
	}

}
