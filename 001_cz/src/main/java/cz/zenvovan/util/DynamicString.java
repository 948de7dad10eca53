package cz.zenvovan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ixnorix.CEStringComparator;

/**
 * Pomocny nastroj na manipulaci s retezci.
 */
public class DynamicString {

	public DynamicString(String value) {
		setString(value);
	}

	/** Vytvori aktivni DynamicString pro dane cislo. **/
	public DynamicString(int n) {
		setString(String.valueOf(n));
	}

	/** Vytvori aktivni DynamicString pro dane cislo. **/
	public DynamicString(long n) {
		setString(String.valueOf(n));
	}

	/** Vytvori aktivni DynamicString pro dane cislo. **/
	public DynamicString(float n) {
		setString(String.valueOf(n));
	}

	/** Vytvori aktivni DynamicString pro dane cislo. **/
	public DynamicString(double n) {
		setString(String.valueOf(n));
	}

	/** Nastavi aktualni retezec. **/
	public void setString(String value) { this.value = value; }

	/** Nastavi, zda je tato instance DynamicString aktivni. **/
	public void setActive(boolean active) { this.active = active; }

	/** Zda je tato instance DynamicString aktivni. **/
	public boolean isActive() { return active; }

	/** Vraci retezec tohoto DynamicStringu. **/
	public String toString() { return value; }

	/** Aktualni delka retezce. **/
	public int length() { return value.length(); }

	/** Vraci znak na zadane indexu v aktualnim retezci. **/
	public char charAt(int i) { return value.charAt(i); }

	/** Pridej hodnotu existujicimu retezci. **/
	public DynamicString append(Object value) {
		this.value += value.toString();
		return this;
	}

	/**
	 * Nahrazuj podretezce.
	 * @param pattern vzor
	 * @param chain text, ktere se ma doplnit na misto textu odpovidajiciho vzoru
	 */
	public String replace(String pattern, String chain) {
		// Matches are replaced left to right without overlap. For example, "aaa" with "aa"
		// replaced by "b" gives "ba".
		int i1 = 0;
		LazyStringBuffer sb = new LazyStringBuffer();
		while (true) {
			int i2 = value.indexOf(pattern,i1);
			if (i2==-1) {
				sb.append(value.substring(i1));
				break;
			} else {
				sb.append(value.substring(i1,i2));
				sb.append(chain);
				i1 = i2+pattern.length();
			}
		}
		return sb.toString();
	}

	public static boolean isAlphanumeric(char c) {
		return ((c>='0'&&c<='9') || (c>='A'&&c<='Z') || (c>='a'&&c<='z'));
	}

	/** Porovnej tento DynamicString s danym objektem. Je pouzit vychozi CEStringComparator. **/
	public int compare(Object o) {
		// The comparator is static, so all instances share it, and it is created on the first
		// call.
		if (comparator==null) comparator = new CEStringComparator();
		return comparator.compare(value,o.toString());
	}

	/** Porovnej tento DynamicString s danym objektem. Je pouzit univerzalni comparator. **/
	public int univCompare(Object o) {
		if (univComparator==null) univComparator = new CEStringComparator(null,6);
		return univComparator.compare(value,o.toString());
	}

	/** Porovna dva DynamicStringy. **/
	public boolean equals(Object o) {
		return value.equals(o.toString());
	}

	protected String value;
	protected boolean active = true;

	protected static CEStringComparator comparator;
	protected static CEStringComparator univComparator;

	public static void main(String[] args) {
		// test replace()
		System.out.println(replace("","&&&","||",true));
	}

	/**
	 * Implode.
	 */
	public static String implodeList(List v) {
		if (v==null || v.size()==0) return "";
		String s = v.get(0).toString();
		// Backslashes are doubled before colons are escaped, so the backslashes added for colons
		// are not doubled again. For example, "a:b" becomes "a\:b" and "c\" becomes "c\\".
		s = replace(s,"\\","\\\\", true);
		s = replace(s,":","\\:",true);
		StringBuffer imp = new StringBuffer().append(s);
		for (int i=1; i<v.size(); i++) {
			s = v.get(i).toString();
			s = replace(s,"\\","\\\\", true);
			s = replace(s,":","\\:",true);
			imp.append(':').append(s);
		}
		return imp.toString();
	}

	/**
	 * Implode.
	 */
	public static String implodeCollection(Collection c, String separator) {
		List l = new ArrayList();
		l.addAll(c);
		return implodeList(l,separator);
	}

	/**
	 * Implode.
	 */
	public static String implodeList(List v, String separator) {
		// Unlike the one-argument form, a null list is not accepted here.
		if (v.size()==0) return "";
		String s = v.get(0).toString();
		s = replace(s,"\\","\\\\",true);
		// Escaping backslashes before separators keeps the encoding reversible by explodeList.
		s = replace(s,separator,"\\"+separator,true);
		StringBuffer imp = new StringBuffer().append(s);
		for (int i=1; i<v.size(); i++) {
			s = v.get(i).toString();
			s = replace(s,"\\","\\\\",true);
			s = replace(s,separator,"\\"+separator,true);
			imp.append(separator).append(s);
		}
		return imp.toString();
	}

	/**
	 * Nahrazovac v retezcich.
	 */
	public static String replace(String s1, String s2, String s3, boolean all) {
		StringBuffer sb = new StringBuffer();
		int off1 = 0, off2 = 0;
		off2 = s1.indexOf(s2);
		while (off2!=-1) {
			sb.append(s1.substring(off1,off2));
			sb.append(s3);
			off1 = off2+s2.length();
			// With all set to false, only the first occurrence is replaced.
			if (!all) break;
			off2 = s1.indexOf(s2,off1);
		}
		sb.append(s1.substring(off1));
		return sb.toString();
	}

	/**
	 * Explode.
	 */
	public static List explodeList(String s) {
		return explodeList(s,':');
	}

	/**
	 * Explode.
	 */
	public static List explodeList(String s, char separator) {
		ArrayList v = new ArrayList();
		// An empty string gives an empty list, not a list with one empty element.
		if (s.equals("")) return v;
		int off2 = s.indexOf(separator);
		while (true) {
			if (off2==-1) {
				s = replace(s,"\\\\","\\",true);
				v.add(s);
				return v;
			} else if (isEscaped(s,off2)) {
				// The backslash before an escaped separator is removed, and the search continues
				// after that separator.
				s = s.substring(0,off2-1)+separator+s.substring(off2+1);
				off2 = s.indexOf(separator,off2);
			} else {
				// Each finished piece has its doubled backslashes turned back into single ones.
				String temp = replace(s.substring(0,off2),"\\\\","\\",true);
				v.add(temp);
				s = s.substring(off2+1);
				off2= s.indexOf(separator);
			}
		}
	}

	/** Zda je znak na danem indexu uvozen lichym poctem zpetnych lomitek. **/
	private static boolean isEscaped(String s, int off) {
		int n = 0;
		while (off-n>0 && s.charAt(off-n-1)=='\\') n++;
		return n%2==1;
	}

}
