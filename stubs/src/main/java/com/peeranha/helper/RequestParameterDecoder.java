// Stand-in for com.peeranha.helper.RequestParameterDecoder (Peeranha helper library, served by no registry):
// turns a request parameter back into the UTF-8 text the browser sent. A value read as ISO-8859-1 (a part of
// COS's MultipartParser) is decoded again as UTF-8; one the container already decoded as UTF-8 (Jetty's form
// parameters) is kept: it has a character beyond ISO-8859-1, or its ISO-8859-1 bytes are no UTF-8.
package com.peeranha.helper;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class RequestParameterDecoder {

	/**
	 * @param s parameter value, read as ISO-8859-1 or already decoded as UTF-8, may be null
	 * @return the text as the browser sent it, null for null
	 */
	public static String decode(String s) {
		if (s == null) return null;
		try {
			return Charset.forName("UTF-8").newDecoder().decode(Charset.forName("ISO-8859-1").newEncoder().encode(CharBuffer.wrap(s))).toString();
		} catch (CharacterCodingException e) {
			return s;
		}
	}
}
