/*
 * Stores rules in order and indexed by head name, with a Library of embedded predicates and named
 * attributes. extend adds a rule and records it in pending. rollback removes every pending rule
 * from both the list and the index, and commit only clears the record. fork shares all of this
 * state except the attributes, so rules added through either grammar appear in both.
 */
package de.belvotia.dscript;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class Grammar {
	protected Collection rules;
	protected Collection pending;
	protected Collection added;
	protected Collection emptyList;
	protected Map map;
	protected Library library;
	protected Transaction trans;
	protected Map props;

	public Grammar() {
		rules=new ArrayList();
		emptyList=new ArrayList();
		map=new HashMap();
		library=new Library(this);
		props=new HashMap();
	}
	
	public Grammar(Library lib) {
		rules=new ArrayList();
		emptyList=new ArrayList();
		map=new HashMap();
		library=lib;
		props=new HashMap();
	}
	
	public Grammar fork() {
		Grammar g=new Grammar(); 
		g.rules=rules;
		g.pending=pending;
		g.added=added;
		g.emptyList=emptyList;
		g.map=map;
		g.library=library;
		g.trans=trans;
		return g;
	}
	
	public void setAttribute(String name, Object val) {
		props.put(name,val);
	}
	
	public Object getAttribute(String name) {
		return props.get(name);
	}

	public Library getLibrary() {
		return library;
	}

	public void add(Rule rule) {
		rules.add(rule);
		// The index key is the head name alone, so heads with the same name but different arity
		// share one list.
		String key=rule.getHead().getName();
		Collection coll=(Collection) map.get(key);
		if(coll==null) map.put(key,coll=new ArrayList());
		coll.add(rule);
	}

	public void extend(Rule rule) {
		// Rules extended without synchronize are still recorded, so a later rollback removes them
		// too.
		if(pending==null) pending=new HashSet(); 
		pending.add(rule);
		add(rule);
	}
	
	/**
	 * Returns false while a transaction is open; otherwise it also replaces pending, so rules
	 * extended earlier are no longer rolled back.
	 */
	public synchronized boolean synchronize() {
		if(trans==null) {
			trans=new Transaction();
			pending=new HashSet();
			return true;
		}
		else return false;
	}
	
	public synchronized boolean rollback() {
		Iterator iter;
		
		if(pending!=null) {
			iter=pending.iterator();
			while(iter.hasNext()){
				Rule rule=(Rule) iter.next();
				rules.remove(rule);
				((Collection) map.get(rule.getHead().getName())).remove(rule);
			}
			pending=null;
			trans=null;
			return true;
		}
		else return false;
	}
	
	public synchronized boolean commit() {
		if(pending!=null) {
			pending=null;
			trans=null;
			return true;
		}
		else return false;
	}

	public Collection getRules() {
		return rules;
	}

	public Collection getRules(String key) {
		Collection coll;

		coll=(Collection) map.get(key);
		// The same emptyList instance is returned for every unknown name, so callers must not
		// modify the result.
		if(coll==null) return emptyList;
		return coll;
	}
}
