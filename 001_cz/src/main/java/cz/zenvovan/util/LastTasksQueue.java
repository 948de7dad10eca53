/*
 * Keeps integer task ids with the most recently added at the front, with no repeats, and trims it
 * to MAX_SIZE after each addLast.
 */
package cz.zenvovan.util;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Fronta
 *
 * nahore == posledni (nahore zleva)
 */
public class LastTasksQueue extends LinkedList<Integer> {

	static public int MAX_SIZE = 10;
	
	public LastTasksQueue() {
	}
	
	/**
	 * Parses text such as "[3, 1, 2]" by dropping the first and last characters. Tokens are
	 * appended in order through super.addLast, without removing repeats or applying the size
	 * limit.
	 */
	public LastTasksQueue(String data) {
		data = data.substring(1, data.length()-1);
		StringTokenizer st = new StringTokenizer(data, ",", false);
		while (st.hasMoreTokens()) {
			super.addLast(Integer.parseInt(st.nextToken().trim()));
		}
	}

	/**
	 * An existing equal id is moved to the front, and the oldest entry at the end is dropped once
	 * the size exceeds MAX_SIZE.
	 */
	public void addLast(Integer integer) {
		super.remove(integer);
		super.addFirst(integer);
		if (super.size() > MAX_SIZE) {
			super.removeLast();
		}
	}
}
