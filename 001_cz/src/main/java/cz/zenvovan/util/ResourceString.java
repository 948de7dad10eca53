/*
 * Looks up message keys in the application's resource bundle for a language and returns the text
 * passed through Article.toHtml.
 */
package cz.zenvovan.util;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.ixnorix.Article;

public class ResourceString {

    /**
     * Session
     */
    protected HttpSession session;
    /**
     * Language
     */
    protected String lang;

    public ResourceString(HttpSession session, String lang) {
        this(session);
        this.lang = lang;
    }

    public ResourceString(HttpSession session) {
        this.session = session;
    }

    /**
     * Uses the language given to the two-argument constructor; with the one-argument constructor
     * it is null.
     */
    public String translate(String name) {
        return translate(name, lang);
    }

    /**
     * Any failure, such as a missing bundle or key or a null language, is printed and returns
     * "-Error-" instead of throwing.
     */
    public String translate(String name, String lang) {
        try {
            ResourceBundle res = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale(lang));
            String value = res.getString(name);
            if (value == null) {
                value = "[" + name + "]";
            }
            return Article.toHtml(value);
        } catch (Exception e) {
            e.printStackTrace();
            return "-Error-";
        }
    }
}
