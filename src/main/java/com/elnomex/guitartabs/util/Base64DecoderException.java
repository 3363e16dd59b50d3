package com.elnomex.guitartabs.util;

/**
 * Thrown by Base64.decode when the text is not valid base64.
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
