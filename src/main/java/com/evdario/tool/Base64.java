/*
 * Turns Base64 text into a string: decode packs the six bits of each alphabet character into an
 * accumulator and writes out a byte whenever eight or more bits are waiting.
 */
package com.evdario.tool;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * Decodes Base64 text over the alphabet in Shared.chars, up to the first Shared.pad, and
     * returns it as UTF-8 text. Characters outside the alphabet, such as line breaks, are skipped.
     */
    public static String decode(String base64) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < base64.length() && base64.charAt(i) != Shared.pad; i++) {
            int value = Shared.chars.indexOf(base64.charAt(i));
            if (value < 0) {
                continue;
            }
            bits = (bits << 6) | value;
            count += 6;
            // Three characters before the pad, as in YWI=, make count go to 6, then 12 less 8 is
            // 4, then 10 less 8 is 2. That writes two bytes and drops the last two bits.
            if (count >= 8) {
                count -= 8;
                // ByteArrayOutputStream.write keeps only the low eight bits, so the older bits
                // still held above them do no harm.
                out.write(bits >> count);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
