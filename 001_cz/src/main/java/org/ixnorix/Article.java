package org.ixnorix;

/**
 * Static helpers for the texts of articles: text to HTML, removing of tags,
 * compacting of line breaks.
 */
public class Article {

/**
 * Text to HTML: its tags are kept, line breaks become &lt;br&gt; and national
 * characters become numeric entities.
 */
public static String toHtml(String s) {
return convert(s, true, true);
}

/**
 * Text to HTML with no tags of its own: &amp;, &lt;, &gt; and &quot; become
 * entities, national characters numeric entities.
 * @param br if true then line breaks become &lt;br&gt;
 */
public static String toHtmlNoTags(String s, boolean br) {
return convert(s, false, br);
}

/**
 * The check for codes above 127 comes before the tags test, so national characters become entities
 * even when tags are kept. For example, 'é' (233) becomes "&#233;".
 */
protected static String convert(String s, boolean tags, boolean br) {
StringBuffer sb = new StringBuffer();
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if (c == '\r') {
// "\r\n" and a lone '\r' both count as a single line break, so Windows text gives one <br>, not
// two.
if (i + 1 < s.length() && s.charAt(i + 1) == '\n') i++;
c = '\n';
}
// With br false a '\n' falls through the other tests and is kept as it is.
if (c == '\n' && br) sb.append("<br>\n");
else if (c > 127) sb.append("&#").append((int) c).append(';');
else if (tags) sb.append(c);
else if (c == '&') sb.append("&amp;");
else if (c == '<') sb.append("&lt;");
else if (c == '>') sb.append("&gt;");
else if (c == '"') sb.append("&quot;");
else sb.append(c);
}
return sb.toString();
}

/**
 * Removes the tags (all from &lt; to the next &gt;) of the text.
 */
public static String removeTags(String s) {
StringBuffer sb = new StringBuffer();
boolean inTag = false;
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
// A '>' outside a tag is kept. An unclosed '<' drops all the text after it.
if (c == '<') inTag = true;
else if (c == '>' && inTag) inTag = false;
else if (!inTag) sb.append(c);
}
return sb.toString();
}

/**
 * Line breaks become '\n' and more than one empty line in a row becomes one empty line.
 */
public static String compactLineBreaks(String s) {
// Three or more breaks, with only spaces or tabs between them, collapse to "\n\n". So "a\n\n\nb"
// becomes "a\n\nb", while "a\n\nb" stays as it is.
return s.replaceAll("\r\n?", "\n").replaceAll("\n[ \t]*(\n[ \t]*)+\n", "\n\n");
}

}
