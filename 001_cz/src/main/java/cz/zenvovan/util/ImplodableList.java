/*
 * Collects objects in order and joins their string forms with a delimiter. A backslash goes before
 * each delimiter that occurs inside an element, so the joined text can be split back at unescaped
 * delimiters. Null elements are written as empty strings, and the default delimiter is ':'.
 */
package cz.zenvovan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImplodableList {

	public ImplodableList() {

	}


	public ImplodableList(Collection coll) {
		addAll(coll);
	}


  public void add(Object obj) {
  	list.add(obj);
	}


	public void addAll(Collection coll) {
		addAll(coll.iterator());
	}


	public void addAll(Iterator iter) {
		while (iter.hasNext()) {
			add(iter.next());
		}
	}


	public String toString() {
  	return toString(':');
	}


	/**
	 * Joins with commas and then wraps the result, so 1, 2 and 3 with "(" and ")" give "(1,2,3)".
	 */
	public String toString(String bra, String ket) {
  	return new StringBuffer().append(bra).append(toString(',')).append(ket).toString();
	}


	public String toString(char delim) {
		Iterator iter = list.iterator();
		StringBuffer sb = new StringBuffer();
		if (iter.hasNext()) {
			Object first = iter.next();
			if (first==null) first = "";
  		sb.append(encode(first.toString(),delim));
		}
		while (iter.hasNext()) {
			Object next = iter.next();
			if (next==null) next = "";
			sb.append(delim).append(encode(next.toString(),delim));
		}
		return sb.toString();
	}


	/**
	 * Only the delimiter gets a prefix, so "a:b" with ':' becomes "a\:b", while existing
	 * backslashes are copied unchanged.
	 */
	protected String encode(String s, char d) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); i++) {
			char ch = s.charAt(i);
			if (ch==d) {
				sb.append('\\');
			}
			sb.append(ch);
		}
		return sb.toString();
	}


	protected List list = new ArrayList();


	public static void main(String[] args) {
		Collection list = new ArrayList();
		list.add(new Integer(1));
		list.add(new Integer(2));
		list.add(new Integer(3));
		System.out.println(new ImplodableList(list).toString("(",")"));
	}


}
