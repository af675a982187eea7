/*
 * Checks the first start: Cover, launched the way the launcher does it, reads the two-book list
 * into J.books. Once loading ends it shows the books button and hides the single-book contents
 * button and the progress bar.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class CoverTest extends ReaderTestBase {

    /** The README's start command: Cover starts from the launch intent and loads both books. */
    @Test
    public void coverStartsAndLoadsTheBooks() throws Exception {
        Cover cover = startCover();
        assertEquals(2, J.books.length);
        assertEquals("英语句法入门", J.books[0][1]);
        assertEquals("2", J.books[1][3]);
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ButtonBooks).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.ButtonContent).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.progressBarCover).getVisibility());
    }
}
