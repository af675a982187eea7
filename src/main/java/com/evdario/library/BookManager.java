/*
 * Static helpers that turn stored strings back into text: getDes runs a DES object keyed by
 * DES.getKey(id + cid) over the input, and getBase64 hands the input to Base64.decode. Both return
 * an empty string for empty input without calling the decoder. getDes also returns an empty string
 * when decryption throws, after logging the exception.
 */
package com.evdario.library;

import com.evdario.tool.Base64;
import com.evdario.tool.DES;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BookManager {
    public static final int TYPE_BOOK_CN = 1;
    public static final int TYPE_BOOK_ENCN = 2;
    public static final int TYPE_BOOK_MP3 = 1000;
    public static final int TYPE_BOOK_GALLERY = 100;
    public static final int TYPE_BOOK_HTML = 10000;
    public static final int COUNT_BOOK_PER_DIR = 500;
    public static final int COUNT_WORD_ENCRYPT = 200;

    public static String getDes(long id, long cid, String des) {
        String _des = "";
        if (des.length() != 0) {
            try {
                // The key depends only on the sum id + cid, so any two pairs with the same sum
                // share a key.
                DES objDES = new DES(DES.getKey(id + cid));
                _des = objDES.decrypt(des);
            } catch (Exception ex) {
                Logger.getLogger(BookManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return _des;
    }

    public static String getBase64(String base64) {
        String b = "";
        if (base64.length() == 0) {
            return b;
        } else {
              return Base64.decode(base64);
        }
    }
}
