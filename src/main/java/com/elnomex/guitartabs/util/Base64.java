package com.elnomex.guitartabs.util;

/**
 * Decodes base64 text as sent by the web services, where the text may be wrapped over several
 * lines. A checked exception reports bad input, so the XML handlers can skip one field and carry
 * on parsing.
 */
public class Base64 {

	/**
	 * @param source - base64 text; line breaks and other white space are ignored
	 * @return the decoded bytes
	 * @throws Base64DecoderException if the text is not valid base64
	 */
	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("Bad base64 input: " + e.getMessage());
		}
	}
}
