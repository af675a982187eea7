/*
 * Hashes the UTF-8 bytes of a string with MD5 and spells the sixteen-byte digest out as
 * hexadecimal.
 */
package com.evdario.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 digest of the UTF-8 bytes of source, as 32 lower-case hexadecimal digits.
     */
    public String getMD5ofStr(String source) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as unsigned and pads it, so -1 becomes ff and 10 becomes 0a,
                // and every byte takes exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
