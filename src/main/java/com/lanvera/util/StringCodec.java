package com.lanvera.util;

/**
 * Encodes strings with the bundled byte codec.
 */
public class StringCodec {

	/**
	 * Both conversions use the platform default charset.
	 */
	public static String convert(String baseConverted) {
		return new String(c.a.a.a.a.a_2.a(baseConverted.getBytes()));
	}
}
