/*
 * Stand-in for the shrunk byte codec c.a.a.a.a.a_2 used by the share link: Base64 encoding,
 * handing on to commons-codec. Only the encoder; nothing decodes.
 */
package c.a.a.a.a;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 byte codec.
 */
public class a_2 {

    /**
     * The Base64 encoding of bytes (no line breaks).
     */
    public static byte[] a(byte[] bytes) {
        return Base64.encodeBase64(bytes);
    }
}
