/*
 * Decodes mail header text written as encoded words (=?charset?Q or B?payload?=), recursing over
 * several consecutive words, and returns other text unchanged.
 */
package cz.zenvovan.util;

import java.io.UnsupportedEncodingException;
import o5.aeiou.util.Base64;

public class MailDecoder {

    /**
     * If the text is coded, decode it, otherwise return the original text.
     */
    public String decode(String text) {
        if (text.startsWith("=?") && text.endsWith("?=")) {
            // end is the "?=" after the charset and encoding markers, so it marks the close of the
            // first word.
            int end = text.indexOf("?=", text.indexOf('?', text.indexOf('?', 2) + 1) + 1);
            if (end + 2 < text.length()) {
                String rest = text.substring(end + 2);
                // Text after the first word is decoded recursively when it starts a new word
                // (trimmed, so spaces between words are dropped); otherwise it is appended raw.
                return decode(text.substring(0, end + 2)) + (rest.trim().startsWith("=?") ? decode(rest.trim()) : rest);
            }
            try {
                int i = text.indexOf('?', 2);
                String code = text.substring(2, i);

                //------ reformat to java equivalent :-)
                if (code.toLowerCase().equals("iso-8859-2")) {
                    // Common charset names are mapped to Java names; others are passed through as
                    // given.
                    code = "ISO8859_2";
                } else if (code.toLowerCase().equals("iso-8859-1")) {
                    code = "ISO8859_1";
                } else if (code.toLowerCase().equals("win-1250")) {
                    code = "CP1250";
                } else if (code.toLowerCase().equals("utf-8")) {
                    code = "UTF8";
                }
                //------ end :)


                char type = text.charAt(i + 1);
                if (type == 'Q' || type == 'q') {
                    // Each input character yields at most one byte, so the text length is a safe
                    // bound.
                    byte[] bytes = new byte[text.length()];
                    int state = 0;
                    int pos = 0;
                    char c1 = 0;
                    char c2 = 0;

                    i = i + 3;
                    // Q payload: "_" becomes a space, "=XY" becomes the hex byte XY, and the loop
                    // stops before the closing "?=".
                    while (i < text.length() - 2) {
                        char c = text.charAt(i);

                        if (state == 0 && c == '=') {
                            state = 1;
                        } else if (state == 0 && c == '_') {
                            c = ' ';
                        } else if (state == 1) {
                            c1 = c;
                            state = 2;
                        } else if (state == 2) {
                            c2 = c;
                            state = 0;
                            c = (char) Integer.parseInt(c1 + "" + c2, 16);
                        }

                        if (state == 0) {
                            bytes[pos++] = (byte) c;
                        }
                        i++;
                    }
                    return new String(bytes, 0, pos, code);
                } else if (type == 'B' || type == 'b') {
                    String encoded = text.substring(i + 3, text.length() - 2);
                    byte[] bytes = Base64.decode(encoded);
                    return new String(bytes, code);
                } else {
                    // An unknown encoding letter returns the raw text wrapped as "![...]".
                    return "![" + text + "]";
                }
            } catch (UnsupportedEncodingException uns) {
                uns.printStackTrace();
                // An unsupported charset prints the stack trace and returns the undecoded text.
                return text;
            }
        }

        return text;
    }
}
