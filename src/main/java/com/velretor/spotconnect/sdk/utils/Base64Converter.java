package com.velretor.spotconnect.sdk.utils;

import android.util.Base64;

/**
 * Base64 for the HTTP Basic authorization header.
 */
public class Base64Converter {

	/**
	 * Returns the Base64 of the UTF-8 bytes of text, on one line (a header value).
	 */
	public String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
