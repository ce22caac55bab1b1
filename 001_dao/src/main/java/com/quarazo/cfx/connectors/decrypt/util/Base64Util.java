package com.quarazo.cfx.connectors.decrypt.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {

	/**
	 * Decodes Base64 text, line breaks allowed, to a UTF-8 string.
	 */
	public static String decodeToString(String value) {
		return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
