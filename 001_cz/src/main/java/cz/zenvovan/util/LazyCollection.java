/*
 * Records add and remove requests as a queue of commands and applies them, in call order, to a
 * backing collection only when execute or iterator is called. The command list is shared state
 * that each replay empties. Iterator replays pending commands first, then returns the backing
 * collection's own iterator. Without a given collection, an ArrayList is created at the first
 * replay.
 */
package cz.zenvovan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LazyCollection {
	/**
	 * Pending commands in call order; execute empties the list after replaying it.
	 */
	protected List commands = new ArrayList();
	protected Collection coll;
	
	public LazyCollection() {
	}

	public LazyCollection(Collection coll) {
		this();
		this.coll = coll;
	}
	
	/**
	 * Prida objekt 
	 * @param obj objekt k pridani
	 * @return true
	 */
	public boolean add(Object obj) {
		commands.add(new Command(Command.ADD, obj));
		return true;		
	}

	/**
	 * Odstrani objekt 
	 * @param obj
	 * @return true
	 */
	public boolean remove(Object obj) {
		commands.add(new Command(Command.REMOVE, obj));
		return true;		
	}
	
	/**
	 * Provede prikazy nad danou kolekci
	 * @param coll kolekce
	 */
	public void execute(Collection coll) {
		// Replaces the backing collection; later calls to execute without an argument keep using
		// it.
		this.coll = coll;
		execute();
	}
	
	/**
	 * Provede prikazy nad defaultni kolekci
	 */	
	public void execute() {
		if (coll == null) {
			coll = new ArrayList();
		}
		// Order matters: adding then removing the same object leaves it absent, while removing
		// then adding leaves it present.
		Iterator iter = commands.iterator();
		while (iter.hasNext()) {
			Command command = (Command) iter.next();
			if (command.getAction() == Command.ADD) {
				coll.add(command.getContent());
			}
			if (command.getAction() == Command.REMOVE) {
				coll.remove(command.getContent());
			}
		}
		// Without clearing, the next execute or iterator call would apply the same commands a
		// second time.
		commands.clear();
	}

	/**
	 * Iterator pro prohlizeni prvku kolekce
	 * @return iterator
	 */	
	public Iterator iterator() {
		// Replaying first makes the iteration include every add and remove requested so far.
		execute();
		return coll.iterator();
	}


	public static void main(String[] args) {
		LazyCollection coll = new LazyCollection();
		coll.add(new DynamicString("1"));
		coll.add(new DynamicString("2"));
		coll.add(new DynamicString("3"));
		coll.add(new DynamicString("4"));
		
		coll.remove(new DynamicString("2"));
		
		Iterator iter = coll.iterator();
				
		while (iter.hasNext()) {
			System.out.println(iter.next());
		}
	}


	
	/**
	 * Pairs an action code, ADD or REMOVE, with the object it applies to.
	 */
	static class Command {
		public static final int ADD = 1;
		public static final int REMOVE = 2;
		protected int command;
		protected Object content;
		
		public Command(int action, Object obj) {
			this.command = action;
			this.content = obj;
		}
		
		public int getAction() {
			return command;
		}
		
		public Object getContent() {
			return content;
		}
	}
}
