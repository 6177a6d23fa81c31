/*
 * Base64-encodes the text's bytes in the platform default charset; share links encode album ids
 * this way.
 */
package com.lanvera.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Encodes strings in Base64.
 */
public class StringCodec {

	public static String convert(String text) {
		return new String(Base64.encodeBase64(text.getBytes()));
	}
}
