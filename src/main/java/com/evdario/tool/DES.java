/*
 * Decrypts hexadecimal DES text into UTF-8 strings with a key that getKey builds from a number.
 * Construct a DES with that key, then call decrypt once for each cipher text.
 */
package com.evdario.tool;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode with PKCS5 padding, as the chapter files use it: the cipher text is written as
 * hexadecimal, the plain text is UTF-8.
 */
public class DES {
    private final SecretKeySpec key;

    public DES(byte[] key) {
        this.key = new SecretKeySpec(key, "DES");
    }

    /**
     * The 8-byte key for a number: its bytes, most significant first.
     */
    public static byte[] getKey(long number) {
        // The bytes are big-endian, so 3468, which is 0x0D8C, gives six zero bytes followed by
        // 0x0D and 0x8C.
        return ByteBuffer.allocate(8).putLong(number).array();
    }

    public String decrypt(String hex) throws Exception {
        // Each pair of hex digits becomes one byte. An odd trailing digit is dropped, and a pair
        // that is not hex makes parseInt throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // doFinal throws when the data is not a whole number of eight-byte blocks or the padding
        // does not check out.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
