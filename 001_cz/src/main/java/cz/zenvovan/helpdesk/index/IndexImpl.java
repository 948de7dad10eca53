/*
 * Keeps keywords in a HashSet; searchFor scans all of them for a case-sensitive substring match
 * and wraps the matches as a KeywordEnum via HelpdeskFactory. The scope from init is stored and
 * returned but plays no part in searchFor.
 */
package cz.zenvovan.helpdesk.index;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Index keeping keywords in a set.
 */
public class IndexImpl implements Index {
	
	protected int scope;
	
	protected Collection keywords = new HashSet();

	public IndexImpl() { }

	/**
	 * See {@link Index#init(int)}.
	 */
	public void init( int factor) {
		this.scope = factor;
	}

	public int getScope() { return this.scope; }
	
	public void addKeyword( Keyword keyword) {
		this.keywords.add( keyword);
	}
	
	public KeywordEnum searchFor( String pattern) {
		Collection coll = new HashSet();
		for (Iterator iter=this.keywords.iterator(); iter.hasNext();) {
			Keyword keyword = (Keyword) iter.next();
			// An empty pattern matches every keyword, since indexOf returns 0.
			if (keyword.getString().indexOf( pattern)!=-1) {
				coll.add( keyword);
			}
		}
		return (KeywordEnum) HelpdeskFactory.newInstance().newObject( "cz.zenvovan.helpdesk.index.KeywordEnum", coll);
	}
}
