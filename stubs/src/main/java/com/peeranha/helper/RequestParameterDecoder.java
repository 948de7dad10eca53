// Stand-in for com.peeranha.helper.RequestParameterDecoder (Peeranha helper library, served by no registry):
// turns a request parameter that the container read as ISO-8859-1 back into the UTF-8 text the browser sent.
package com.peeranha.helper;

import java.io.UnsupportedEncodingException;

public class RequestParameterDecoder {

	/**
	 * @param s parameter value read as ISO-8859-1, may be null
	 * @return the value decoded as UTF-8, null for null
	 */
	public static String decode(String s) {
		if (s == null) return null;
		try {
			return new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
