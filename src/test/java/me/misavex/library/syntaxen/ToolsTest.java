/*
 * Tests the helpers that J and BookManager wrap. It covers a preferences round trip with first-run
 * defaults, DES text keyed by the sum of two numbers, Base64 to UTF-8 text, and MD5 as
 * hexadecimal.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdario.library.BookManager;
import com.evdario.tool.DES;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ToolsTest extends ReaderTestBase {

    @Test
    public void preferencesComeBackAndFirstRunHasDefaults() throws Exception {
        startCover();
        // These are the first-run defaults, since resetJ zeroed the fields and no preferences
        // exist yet.
        assertTrue(J.fullScreen);
        assertEquals(18, J.textSize);
        assertEquals(1, J.styleIndex);

        J.textSize = 30;
        J.styleIndex = 5;
        J.fullScreen = false;
        J.currentBook = 1;
        J.currentChapter = 2;
        J.reads[1] = "2^0";
        J.bookmarks[3] = "1^2^0^[2]一般现在时";
        // After savePref the fields are overwritten, so getPref must bring back every one from
        // storage.
        J.savePref();

        J.textSize = 0;
        J.styleIndex = 0;
        J.fullScreen = true;
        J.currentBook = 0;
        J.currentChapter = 0;
        J.bookmarks = new String[10];
        J.getPref(context());
        assertEquals(30, J.textSize);
        assertEquals(5, J.styleIndex);
        assertFalse(J.fullScreen);
        assertEquals(1, J.currentBook);
        assertEquals(2, J.currentChapter);
        // There is one reads entry per book; book 0 never had a place, so it comes back as an
        // empty string, not null.
        assertArrayEquals(new String[] {"", "2^0"}, J.reads);
        assertEquals("1^2^0^[2]一般现在时", J.bookmarks[3]);
        assertEquals("", J.bookmarks[0]);
    }

    @Test
    public void desTextDecryptsWithTheKeyOfIdPlusCid() throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The key is getKey of 12 + 3456 = 3468.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES.getKey(12 + 3456), "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("主语 subject".getBytes(StandardCharsets.UTF_8))) {
            // The hex is upper case; decrypt parses either case.
            hex.append(String.format("%02X", b));
        }
        assertEquals("主语 subject", BookManager.getDes(12, 3456, hex.toString()));
        // 3000 + 468 is also 3468, so the same key decrypts: only the sum counts.
        assertEquals("主语 subject", BookManager.getDes(3000, 468, hex.toString()));
        // Dropping the first two digits leaves 15 bytes, not a multiple of eight, so decryption
        // fails and getDes gives an empty string.
        assertEquals("", BookManager.getDes(3000, 468, hex.toString().substring(2)));
        // Input that is not hex, and empty input, also give an empty string.
        assertEquals("", BookManager.getDes(12, 3456, "not cipher text"));
        assertEquals("", BookManager.getDes(12, 3456, ""));
    }

    @Test
    public void base64GivesUtf8Text() {
        assertEquals("宾语 The Object", BookManager.getBase64("5a6+6K+tIFRoZSBPYmplY3Q="));
        assertEquals("ab", BookManager.getBase64("YWI="));
        assertEquals("", BookManager.getBase64(""));
    }

    @Test
    public void md5OfAKnownString() {
        // This is the well-known MD5 digest of abc, in lower case.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", J.getMD5("abc"));
    }
}
