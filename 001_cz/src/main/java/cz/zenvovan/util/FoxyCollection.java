/*
 * Wraps a collection and builds intersections as new wrappers. The intersection keeps this
 * collection's iteration order and duplicates, and tests membership with the other collection's
 * contains().
 */
package cz.zenvovan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Kolekce s moznosti urcovat prunik s jinou kolekci.
 */
public class FoxyCollection {

	protected Collection coll;

	public FoxyCollection(Collection c) {
		coll = c;
	}


	public Collection getCollection() {
		return coll;
	}


  public FoxyCollection intersect(FoxyCollection coll) {
  	return intersect(coll.getCollection());
	}


  /**
   * Elements of this collection that the argument also contains are copied into a new ArrayList,
   * and neither input is changed.
   */
  public FoxyCollection intersect(Collection coll2) {
  	Collection result = new ArrayList();
  	Iterator iter = coll.iterator();
  	while (iter.hasNext()) {
  		Object obj = iter.next();
  		if (coll2.contains(obj)) {
  			result.add(obj);
			}
  	}
  	return new FoxyCollection(result);
	}


	/**
	 * Prints the common elements 2 and 3, in the order the HashSet iterates them.
	 */
	public static void main(String[] args) {
    Collection coll1 = new HashSet();
    coll1.add("1");
    coll1.add("2");
    coll1.add("3");
    Collection coll2 = new HashSet();
    coll2.add("4");
    coll2.add("2");
    coll2.add("3");
    System.out.println(new FoxyCollection(coll1).intersect(coll2).getCollection());
  }


}
