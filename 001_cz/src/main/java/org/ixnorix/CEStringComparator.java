package org.ixnorix;

import java.util.Comparator;

import cz.zenvovan.util.Datum;
import cz.zenvovan.util.DatumTime;
/**
<p>
Comparator of strings with a specific lexicographic order for the languages
CZ and SK (language is specified by {@link #CZ} or {@link #SK} in the constructor).
The order of the characters is given by {@link #auxChars}.

<p>
A comparator created with another comparator and a sorting mode converts the values
according to the mode:
<ul>
<li> names, the first word is skipped ({@link #NAMES}),
<li> dates ({@link #DATE}) and date-times ({@link #DATETIME}),
<li> numbers, integers ({@link #INTEGER}) and reals ({@link #DOUBLE}),
<li> automatic detection of the type of data, numbers, date-times, dates
 ({@link #AUTO}).
</ul>
Values that are compared as strings are passed to the linked comparator:
<p>
<pre>
CEStringComparator sc=new CEStringComparator(new CEStringComparator(),sortName);
</pre>

<p>
There are also static helpers:
<ul>
<li> toLowerCase(s) and toUpperCase(s) for national characters,
<li> repair(s) - repairs national characters read as two UTF-8 bytes,
<li> toAscii(s) - converts national characters to ASCII equivalents,
<li> equalBegin(s1,s2) - length of the equal beginning of two strings,
<li> replace(text,pattern,fragment,global) - replaces a substring by another substring.
</ul>

<p>
The direction (multiplier is 1) can be reversed by {@link #setDescending}.
{@link #setCaseSensitive} can be used for changing sensitivity to case.
Method compare2 can be overridden in order to achieve more specific sorting.
 */

public class CEStringComparator implements Comparator {
public static final int CZ = 1;
public static final int SK = CZ + 1;
public static final int NAMES = 1;
public static final int DATE = 2;
public static final int DATETIME = 3;
public static final int INTEGER = 4;
public static final int DOUBLE = 5;
public static final int AUTO = 6;
protected int language;
protected boolean caseSensitive = false;
protected int sorting;
protected CEStringComparator comp;
protected int descending = 1;

/**
If true then strings which compare equal are never reported as equal.
*/
protected boolean distinct = false;
protected Listener listener;
protected static final String upperChars
=
 "AÁÄBCČDĎEÉĚFGHIÍJKLĹĽMNŇOÓÔPQRŔŘSŠTŤUÚŮVWXYÝZŽ";
protected static final String lowerChars
=
 "aáäbcčdďeéěfghiíjklĺľmnňoóôpqrŕřsštťuúůvwxyýzž";
protected static final String auxChars
=
 " !\"#$%&'()*+,-./0123456789:;<=>?@[\\]^_`{|}~AaÁáÄäBbCcČčDdĎďEeÉéĚěFfGgHhĦħIiÍíJjKkLlĹĺĽľMmNnŇňOoÓóÔôPpQqRrŔŕŘřSsŠšTtŤťUuÚúŮůVvWwXxYyÝýZzŽž";

/**
 * Characters of {@link #upperChars} followed by {@link #lowerChars}; used by toAscii.
 */
protected static final String allChars =
upperChars +
lowerChars;


public CEStringComparator() {
this(NAMES);
}

public CEStringComparator(CEStringComparator _comp, int s) {
if (_comp == null) _comp = new CEStringComparator();
comp = _comp;
sorting = s;
}


public CEStringComparator(int l) {
language = l;
}

/**
 * If true then the order of the comparison is reversed.
 */

public void setDescending(boolean d) {
descending = d ? -1 : 1;
}

/**
 * If true then data are sorted by exact characters.
 */
public void setCaseSensitive(boolean cs) {
caseSensitive = cs;
}


public int compare(Object s1, Object s2) {
if (listener != null) listener.notify(s1, s2, sorting);
return descending * compare2(s1, s2);
}


/**
 * @param b if true then strings which compare equal are never reported as equal
 */
public void setDistinct(boolean b) {
distinct = b;
}


public void addListener(Listener l) {
listener = l;
}

protected int compare2(Object s1, Object s2) {
String str1 = s1.toString();
String str2 = s2.toString();

if (comp == null) {
String s1a = str1;
String s2a = str2;
return compareStrings(str1, str2);
}
int sortingNow = sorting;
double d1=0,d2=0;
long l1=0,l2=0;
Datum dt1;
Datum dt2;
switch (sortingNow) {
case NAMES:
// skip the first word
int i = str1.indexOf(' ');
if (i != -1) str1 = str1.substring(i + 1);
i = str2.indexOf(' ');
if (i != -1) str2 = str2.substring(i + 1);
return comp.compare(str1, str2);
case DATE:
dt1 = new Datum(str1);
dt2 = new Datum(str2);
return dt1.compareTo(dt2);

case DATETIME:
DatumTime d1a = new DatumTime(str1);
DatumTime d2a = new DatumTime(str2);
return d1a.compareTo(d2a);
case DOUBLE:
try {
d1 = Double.parseDouble(str1);
}
catch (NumberFormatException ex) {
;
}
try {
d2 = Double.parseDouble(str2);
}
catch (NumberFormatException ex) {
;
}
return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
case INTEGER:
try {
l1 = Long.parseLong(str1);
}
catch (NumberFormatException ex) {
;
}
try {
l2 = Long.parseLong(str2);
}
catch (NumberFormatException ex) {
;
}
return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);

case AUTO:
try {
d1 = Double.parseDouble(str1);
d2 = Double.parseDouble(str2);
return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
}
catch (NumberFormatException ex) {
;
}
try {
l1 = Long.parseLong(str1);
l2 = Long.parseLong(str2);
return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);
}
catch (NumberFormatException ex) {
;
}
DatumTime dtt1 = new DatumTime(str1);
DatumTime dtt2 = new DatumTime(str2);
if (!dtt1.isError() && !dtt2.isError()) return dtt1.compareTo(dtt2);
dt1 = new Datum(str1);
dt2 = new Datum(str2);
if (!dt1.isError() && !dt2.isError()) return dt1.compareTo(dt2);
return comp.compare(str1, str2);
}
return comp.compare(str1, str2);
}

protected int compareStrings(String s1, String s2) {
if (!caseSensitive) {
s1 = toLowerCase(s1);
s2 = toLowerCase(s2);
}
int r = compareStrings2(s1, s2);
if (r == 0 && distinct) r = -1;
return r;
}

protected String substCh(String s) {
StringBuffer sb = new StringBuffer();

for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if (i + 1 < s.length()) {
char c2 = s.charAt(i + 1);
if (c2 != 'h' && c2 != 'H') {
sb.append(c);

} else {
if (c == 'C') sb.append('\u0126');
else {
if (c == 'c') sb.append('\u0127');
else sb.append(c);
}
}
} else {
sb.append(c);

}
}
return sb.toString();
}

protected int compareStrings2(String s1, String s2) {
//spec. case with chars ch
s1 = substCh(s1);
s2 = substCh(s2);
int l1 = s1.length();
int l2 = s2.length();
int len = l1 < l2 ? l1 : l2;
for (int i = 0; i < len; i++) {
char c1 = s1.charAt(i);
char c2 = s2.charAt(i);
if (c1 != c2) {
return compareChars(c1, c2);
}
}

return l1 == l2 ? 0 : (l1 < l2 ? -1 : 1);
}

protected int compareChars(char c1, char c2) {
int a1 = auxChars.indexOf(c1);
int a2 = auxChars.indexOf(c2);
// characters missing from the table (a1 == a2 == -1) go by their codes
return a1 == a2 ? Character.compare(c1, c2) : (a1 < a2 ? -1 : 1);
}

public static String getLowerChars() {
return CEStringComparator.lowerChars;
}

public static String getUpperChars() {
return CEStringComparator.upperChars;
}


public static String toLowerCase(String s) {
StringBuffer sb = new StringBuffer();
for (int i = 0; i < s.length(); i++) {
int j = upperChars.indexOf(s.charAt(i));
if (j == -1) sb.append(s.charAt(i));
else sb.append(lowerChars.charAt(j));
}
return sb.toString();
}

public static String toUpperCase(String s) {
StringBuffer sb = new StringBuffer();
for (int i = 0; i < s.length(); i++) {
int j = lowerChars.indexOf(s.charAt(i));
if (j == -1) sb.append(s.charAt(i));
else sb.append(upperChars.charAt(j));
}
return sb.toString();
}

/**
 * Repairs national characters which were read as two UTF-8 bytes
 * (first char 0xC3 to 0xC5) by joining each such pair into one character.
 */
public static String repair(String s) {
if (s == null) return null;
StringBuffer sb = new StringBuffer();
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if (c >= (char) 0xC3 && c <= (char) 0xC5 && i + 1 < s.length()) {
// each step of the first char above 0xC2 adds 64
int d = (c - 0xC2) * 4;
c = (char) (s.charAt(i + 1) + d * 16);
i++;
}
sb.append(c);
}
return sb.toString();
}

public static String toAscii(String s) {
StringBuffer sb = new StringBuffer();
for (int i = 0; i < s.length(); i++) {
sb.append(CEStringComparator.toAscii(s.charAt(i)));
}
return sb.toString();
}

public static char toAscii(char c) {
if (c <= 127) return c;
else {
int i = allChars.indexOf(c);
if (i == -1) return c;
while (allChars.charAt(i) > 127) {
i--;
}
return allChars.charAt(i);
}
}

/**
 * @return number of initial equal characters
 */
public static int equalBegin(String s1, String s2) {
int len = s1.length();
if (len > s2.length()) len = s2.length();
for (int i = 0; i < len; i++) {
if (s1.charAt(i) != s2.charAt(i)) return i;
}
return len;
}

/**
 * @param text string where to replace
 * @param global if true then all occurrences are replaced,
 * otherwise only the first occurrence is replaced
 * @return changed text
 */
public static String replace(String text, String pattern,
 String fragment, boolean global) {
StringBuffer sb = new StringBuffer();
int i = 0;
int j = text.indexOf(pattern);
while (j != -1) {
sb.append(text.substring(i, j));
sb.append(fragment);
i = j + pattern.length();
if (!global) break;
j = text.indexOf(pattern, i);
}
sb.append(text.substring(i));
return sb.toString();
}



public interface Listener {

/**
* Called by compare with the compared objects.
 * @param type mode of sorting
*/
void notify(Object c1, Object c2, int type);

}

}
