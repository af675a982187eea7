/*
 * Drives the Chapter reader screen under Robolectric. Each test starts the cover, points J's
 * static book and chapter at a place, builds Chapter, then clicks its buttons, menu ids and
 * dialogs. It then checks the shown text, J's fields and the "book" preferences. The helpers all
 * work on the latest AlertDialog: a menu click opens it, answer or press fills and closes it, and
 * message reads whatever dialog followed. Book 0 has seven contents rows with headings counted,
 * which is where the page totals of 7 come from.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.youmi.android.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChapterTest extends ReaderTestBase {

    /**
     * currentBook is set before readContentXML and currentChapter after it, so the read cannot
     * overwrite the chapter the screen opens on.
     */
    private static Chapter open(int book, int chapter) throws Exception {
        startCover();
        J.currentBook = book;
        J.readContentXML(context());
        J.currentChapter = chapter;
        return Robolectric.buildActivity(Chapter.class).setup().get();
    }

    private static String text(Chapter c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("book", 0);
    }

    private static AlertDialog dialog() {
        // ShadowAlertDialog keeps only the most recently shown dialog, so every helper below acts
        // on whichever dialog the last click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's text field and presses its first button. */
    private static void answer(String input) {
        ((EditText) shadowOf(dialog()).getView()).setText(input);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * idle runs what the click left queued on the main looper before the caller asserts.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The menu's number dialog answers an out-of-range number and a non-number with its messages. */
    private static void rejects(Chapter c, int menu, String outOfRange, String notNumber) {
        shadowOf(c).clickMenuItem(menu);
        answer(outOfRange);
        assertEquals("请输入一个正确的数字。", message());
        // The menu is opened a second time so that the second answer goes to a fresh number
        // dialog, not to the message dialog the first answer produced.
        shadowOf(c).clickMenuItem(menu);
        answer(notNumber);
        assertEquals("请输入一个数字。", message());
    }

    @Test
    public void contentsOpenAChapterThatShowsItsTextAndSavesThePlace() throws Exception {
        startCover();
        Content content = Robolectric.buildActivity(Content.class).setup().get();
        ExpandableListView list = content.findViewById(R.id.expandList);
        list.expandGroup(0);
        // After group 0 is expanded, flat position 1 is its first child, which is contents row 1.
        list.performItemClick(null, 1, 1);
        Chapter c = started(content, Chapter.class);
        assertEquals("主语和谓语", text(c, R.id.ChapterTitle));
        assertTrue(text(c, R.id.ChapterView).startsWith("每个完整的英语句子都有主语和谓语。\n"));
        assertTrue(text(c, R.id.ChapterView).endsWith("记住：没有谓语动词，就不能成为完整的句子。\n本章完。"));
        // Pages count contents rows from one with headings included, so row 1 of seven rows shows
        // 2/7.
        assertEquals("第2/7页", text(c, R.id.ChapterPage));
        // Opening a chapter saves the place as chapter^word. Here that is 1^0, kept both in
        // J.reads for book 0 and as preference n0, and lastRead takes the chapter number.
        assertEquals("1^0", J.reads[0]);
        assertEquals("1^0", prefs().getString("n0", null));
        assertEquals(1, prefs().getInt("lastRead", -1));
    }

    @Test
    public void headingsAndMissingFilesAreSkipped() throws Exception {
        startCover();
        J.readContentXML(context());
        // Row 0 is a heading, and setting row 1's first field to 99 leaves that row without a
        // file. Chapter passes over both and opens row 2 as page 3/7.
        J.content[1][0] = "99";
        Chapter c = Robolectric.buildActivity(Chapter.class).setup().get();
        assertEquals("宾语", text(c, R.id.ChapterTitle));
        assertEquals("第3/7页", text(c, R.id.ChapterPage));
    }

    @Test
    public void nextWrapsToTheFirstChapterAndDownScrollsAScreenLessALine() throws Exception {
        Chapter c = open(0, 6);
        // Row 6 is the last of seven, so Next wraps past heading row 0 to row 1.
        assertEquals("复合句", text(c, R.id.ChapterTitle));
        c.findViewById(R.id.ChapterNext).performClick();
        assertEquals("主语和谓语", text(c, R.id.ChapterTitle));
        assertEquals("第2/7页", text(c, R.id.ChapterPage));

        // idle lets layout run, so both views have real heights for the step calculation.
        idle();
        ScrollView scroll = c.findViewById(R.id.ScrollViewChapter);
        TextView view = c.findViewById(R.id.ChapterView);
        // Down moves one screen less one text line, so the last line of the old screen stays in
        // view. For example, a 400-pixel view with 20-pixel lines scrolls 380.
        int step = scroll.getHeight() - view.getLineHeight();
        // The text must be over two screens tall, or the second scroll would stop at the bottom
        // and the 2 * step check would fail.
        assertTrue(step > 0 && view.getHeight() > 2 * scroll.getHeight());
        c.findViewById(R.id.ChapterDown).performClick();
        assertEquals(step, scroll.getScrollY());
        // Tapping the text itself scrolls down by the same step.
        view.performClick();
        assertEquals(2 * step, scroll.getScrollY());
    }

    @Test
    public void pageChoiceOpensOnlyAPageInRange() throws Exception {
        Chapter c = open(0, 1);
        // Menu 5 asks for a page counted from one, so page 6 opens row 5.
        shadowOf(c).clickMenuItem(5);
        answer("6");
        assertEquals(5, J.currentChapter);
        assertEquals("简单句", text(c, R.id.ChapterTitle));
        assertEquals("第6/7页", text(c, R.id.ChapterPage));

        // 8 is past the seven pages and "six" is not a number; both leave the chapter where it
        // was.
        rejects(c, 5, "8", "six");
        assertEquals(5, J.currentChapter);
        assertEquals("第6/7页", text(c, R.id.ChapterPage));
    }

    @Test
    public void textSizeFrom12To100IsAppliedAndSaved() throws Exception {
        Chapter c = open(0, 1);
        shadowOf(c).clickMenuItem(3);
        answer("24");
        assertEquals(24, J.textSize);
        assertEquals(24f, ((TextView) c.findViewById(R.id.ChapterView)).getTextSize(), 0.01f);
        // The size is already saved under textSize when the dialog closes.
        assertEquals(24, prefs().getInt("textSize", 0));
        rejects(c, 3, "101", "big");
        assertEquals(24, J.textSize);
    }

    @Test
    public void chosenStyleIsAppliedAndSaved() throws Exception {
        Chapter c = open(0, 1);
        shadowOf(c).clickMenuItem(11);
        // Menu 11 lists styles; picking item 5 and confirming sets that style's background and
        // text colours.
        dialog().getListView().performItemClick(null, 5, 5);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, J.styleIndex);
        assertEquals(5, prefs().getInt("styleIndex", 0));
        assertEquals(Color.parseColor("#ff324171"), ((ColorDrawable) c.findViewById(R.id.ScrollViewChapter).getBackground()).getColor());
        assertEquals(Color.parseColor("#fff6eb9c"), ((TextView) c.findViewById(R.id.ChapterView)).getCurrentTextColor());
    }

    private static boolean fullScreenFlag(android.app.Activity a) {
        // This tests the window flag rather than J.fullScreen, so it shows what the screen
        // actually applied.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void fullScreenFlipsOnChapterAndCover() throws Exception {
        Chapter c = open(0, 1);
        assertTrue(fullScreenFlag(c));
        // Menu 10 toggles full screen and saves it under fullScreen. Each getBoolean default is
        // the opposite of the expected value, so a missing key fails the check.
        shadowOf(c).clickMenuItem(10);
        assertFalse(fullScreenFlag(c));
        assertFalse(prefs().getBoolean("fullScreen", true));
        shadowOf(c).clickMenuItem(10);
        assertTrue(fullScreenFlag(c));
        assertTrue(prefs().getBoolean("fullScreen", false));

        // J.uuCover holds the Cover that open started, so the same toggle can be driven from its
        // menu 3.
        Cover cover = J.uuCover;
        shadowOf(cover).clickMenuItem(3);
        assertFalse(fullScreenFlag(cover));
        assertFalse(prefs().getBoolean("fullScreen", true));
        shadowOf(cover).clickMenuItem(3);
        assertTrue(fullScreenFlag(cover));
        // Turning full screen back on must also leave FLAG_FORCE_NOT_FULLSCREEN clear, because
        // that flag makes FLAG_FULLSCREEN be ignored.
        assertEquals(0, cover.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        assertTrue(J.fullScreen);
    }

    @Test
    public void orientationFlips() throws Exception {
        Chapter c = open(0, 1);
        shadowOf(c).clickMenuItem(9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.getRequestedOrientation());
        // The toggle reads the current configuration, not the requested orientation, so the
        // qualifier is switched to land before the second flip asks for portrait.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(c).clickMenuItem(9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.getRequestedOrientation());
    }

    @Test
    public void readButtonSwitchesLanguage() throws Exception {
        Chapter c = open(0, 2);
        View read = c.findViewById(R.id.readBtn);
        assertEquals(View.VISIBLE, read.getVisibility());
        // Row 2 has a second-language version, so the button shows, using the texte image while
        // Chinese is shown.
        assertEquals(R.drawable.texte, shadowOf(read.getBackground()).getCreatedFromResId());
        // A click turns J.isC off and swaps both title and text to English; the image becomes
        // textc, and a second click goes back.
        read.performClick();
        assertFalse(J.isC);
        assertEquals("The Object", text(c, R.id.ChapterTitle));
        assertTrue(text(c, R.id.ChapterView).startsWith("The object receives the action."));
        assertEquals(R.drawable.textc, shadowOf(read.getBackground()).getCreatedFromResId());
        read.performClick();
        assertEquals("宾语", text(c, R.id.ChapterTitle));
    }

    @Test
    public void bookmarksAreAddedAndOpenedInChapter() throws Exception {
        Chapter c = open(0, 1);
        // Row 1's field 5 feeds the bookmark label. Its ^ would clash with the ^ between bookmark
        // fields, so the saved label shows it as ~.
        J.content[1][5] = "主语^谓语";
        J.bookmarks[0] = "0^3^0^[1]定语和状语";
        // idle gives the views their layout, so Down has a height to scroll by and y is nonzero.
        idle();
        ScrollView scroll = c.findViewById(R.id.ScrollViewChapter);
        c.findViewById(R.id.ChapterDown).performClick();
        int y = scroll.getScrollY();
        assertTrue(y > 0);
        // Menu 4 lists the bookmark slots. Slot 2 with the positive button saves
        // book^chapter^scrollY^[book number from one]title there and as preference u2.
        shadowOf(c).clickMenuItem(4);
        dialog().getListView().performItemClick(null, 2, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0^1^" + y + "^[1]主语~谓语", J.bookmarks[2]);
        assertEquals("0^1^" + y + "^[1]主语~谓语", prefs().getString("u2", null));

        c.findViewById(R.id.ChapterNext).performClick();
        idle();
        shadowOf(c).clickMenuItem(4);
        dialog().getListView().performItemClick(null, 2, 2);
        // The neutral button reopens the bookmarked row 1 from row 2 and restores the saved scroll
        // position.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, J.currentChapter);
        assertEquals(y, scroll.getScrollY());

        shadowOf(c).clickMenuItem(4);
        dialog().getListView().performItemClick(null, 5, 5);
        // Slot 5 is empty, so opening it leaves the chapter unchanged.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, J.currentChapter);

        // A bookmark in book 1 makes Chapter switch books and reload the contents, which have two
        // rows, before showing row 1 as page 2/2.
        J.bookmarks[4] = "1^1^0^[2]一般现在时";
        shadowOf(c).clickMenuItem(4);
        dialog().getListView().performItemClick(null, 4, 4);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, J.currentBook);
        assertEquals(2, J.content.length);
        assertEquals("一般现在时", text(c, R.id.ChapterTitle));
        assertEquals("第2/2页", text(c, R.id.ChapterPage));
    }

    @Test
    public void coverOpensABookmark() throws Exception {
        Cover cover = startCover();
        J.bookmarks[1] = "1^1^0^[2]一般现在时";
        cover.findViewById(R.id.ButtonBookmarks).performClick();
        // Slot 1 is the only filled slot; the positive button opens it and starts Chapter there.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, J.currentBook);
        assertEquals(1, J.currentChapter);
        assertEquals("一般现在时", text(started(cover, Chapter.class), R.id.ChapterTitle));
    }

    @Test
    public void coverOpensTheLastPlace() throws Exception {
        // The preferences are written before the cover starts, so its load picks them up as the
        // last place.
        prefs().edit().putInt("lastBook", 1).putInt("lastRead", 1).commit();
        Cover cover = startCover();
        cover.findViewById(R.id.ButtonLasttime).performClick();
        assertEquals("一般现在时", text(started(cover, Chapter.class), R.id.ChapterTitle));
    }

    @Test
    public void menuBackAndAd() throws Exception {
        Chapter c = open(0, 1);
        LinearLayout ad = c.findViewById(R.id.ad);
        // The ad view arrives some time after setup, so the test waits for it in real time.
        waitUntil(() -> ad.getChildCount() > 0);
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // Menus 8, 7 and 6 start Content, Shelf and Cover, paired by index with the classes in to.
        int[] menu = {8, 7, 6};
        Class<?>[] to = {Content.class, Shelf.class, Cover.class};
        for (int i = 0; i < menu.length; i++) {
            shadowOf(c).clickMenuItem(menu[i]);
            assertEquals(to[i].getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(c).clickMenuItem(2);
        assertEquals("关于", shadowOf(dialog()).getTitle().toString());
        shadowOf(c).clickMenuItem(1);
        assertEquals("确认退出", shadowOf(dialog()).getTitle().toString());
        // Back is handled, returns true and starts Content.
        assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Content.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
