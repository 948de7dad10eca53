package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;

import javax.servlet.http.HttpSession;

/**
 * Base class for all Predicates requiring access to session attributes
 * 
 * 
 */
public abstract class PredicateWithSession extends AbstractEmbeddedPredicate {

	/**
	 * Reads the session stored on the grammar under 'tomcatSession'. It must be set before proof
	 * runs.
	 */
	public HttpSession getSession() {
		return (HttpSession) getGrammar().getAttribute("tomcatSession");
	}
}
