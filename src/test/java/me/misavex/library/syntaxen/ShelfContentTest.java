/*
 * Covers the shelf and contents screens in their several forms. Shelf, ShelfList and ShelfGallery
 * share checkShelf, and Content and ContentExpandable share checkContents. ContentList, a one-book
 * cover, a bad contents file and the shared menu ids each get their own test. Every test starts
 * the cover first so J.books and the preferences are loaded. After each click, started or
 * getNextStartedActivity uses up the intent before the next check.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShelfContentTest extends ReaderTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lists both books, opens Content for a book with no saved place, Chapter for one with one. */
    private static void checkShelf(Activity shelf, AdapterView<ListAdapter> list) {
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // ShelfAdapter cells are built from an image and a title that ends in a newline; the other
        // adapters use text1 for the one-based number and text2 for the title.
        if (adapter instanceof ShelfAdapter) {
            ViewGroup cell = (ViewGroup) adapter.getView(1, null, list);
            assertNotNull(((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap());
            assertEquals("英语时态简表\n", ((TextView) cell.getChildAt(1)).getText().toString());
        } else {
            View row = adapter.getView(1, null, list);
            assertEquals("2.", text(row, R.id.text1));
            assertEquals("英语时态简表", text(row, R.id.text2));
        }
        // Book 0 is given a saved place of chapter 3, word 40; book 1 has none, so it opens its
        // contents.
        J.reads[0] = "3^40";
        list.performItemClick(null, 1, 1);
        assertEquals(1, J.currentBook);
        // started consumes that intent, so the check below sees only the next one.
        started(shelf, Content.class);

        // Book 0 goes straight to Chapter at the saved place after loading its seven contents
        // rows.
        list.performItemClick(null, 0, 0);
        assertEquals(0, J.currentBook);
        assertEquals(3, J.currentChapter);
        assertEquals(40, J.currentWord);
        assertEquals(7, J.content.length);
        assertEquals(Chapter.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void booksButtonOpensShelf() throws Exception {
        Cover cover = startCover();
        cover.findViewById(R.id.ButtonBooks).performClick();
        Shelf shelf = started(cover, Shelf.class);
        checkShelf(shelf, shelf.findViewById(R.id.ListViewBooks));
    }

    @Test
    public void shelfListWorksAsShelf() throws Exception {
        startCover();
        ShelfList shelf = Robolectric.buildActivity(ShelfList.class).setup().get();
        checkShelf(shelf, shelf.findViewById(R.id.ListViewBooks));
    }

    @Test
    public void shelfGalleryShowsCovers() throws Exception {
        startCover();
        ShelfGallery shelf = Robolectric.buildActivity(ShelfGallery.class).setup().get();
        checkShelf(shelf, shelf.findViewById(R.id.gridview));
    }

    /** Headings become groups; a child opens its row of J.content, headings counted. */
    private static void checkContents(Activity content) {
        assertEquals("英语句法入门", text(content.getWindow().getDecorView(), R.id.TextViewBook));
        ExpandableListView list = content.findViewById(R.id.expandList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Rows 0 and 4 are headings and become the two groups; rows 1 to 3 and 5 to 6 are their
        // children.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("第二部分 句子类型", adapter.getGroup(1));
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("复合句", adapter.getChild(1, 1));
        list.expandGroup(1);
        // With only group 1 expanded, the flat positions are 0 for group 0, 1 for group 1, 2 for
        // its first child and 3 for its second. So position 3 is contents row 6, since headings
        // are counted.
        list.performItemClick(null, 3, 3);
        assertEquals(6, J.currentChapter);
        started(content, Chapter.class);
    }

    @Test
    public void contentShowsExpandableContents() throws Exception {
        startCover();
        checkContents(Robolectric.buildActivity(Content.class).setup().get());
    }

    @Test
    public void contentExpandableWorksAsContent() throws Exception {
        startCover();
        checkContents(Robolectric.buildActivity(ContentExpandable.class).setup().get());
    }

    @Test
    public void unreadableContentsShowTheMessage() throws Exception {
        startCover();
        // Field 3 of book 0 is changed to 9, which makes its contents unreadable: no adapter is
        // set and an error dialog shows.
        J.books[0][3] = "9";
        Content content = Robolectric.buildActivity(Content.class).setup().get();
        assertNull(((ExpandableListView) content.findViewById(R.id.expandList)).getExpandableListAdapter());
        assertEquals("读取图书目录出错，请重试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void contentListMarksTheCurrentChapter() throws Exception {
        startCover();
        // Chapter 2 gets the => mark in place of its number; the other rows, headings included,
        // show their one-based number.
        J.currentChapter = 2;
        ContentList content = Robolectric.buildActivity(ContentList.class).setup().get();
        AdapterView<ListAdapter> list = content.findViewById(R.id.ListViewContents);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1.", text(row, R.id.text1));
        assertEquals("第一部分 句子成分", text(row, R.id.text2));
        assertEquals("=>", text(list.getAdapter().getView(2, null, list), R.id.text1));
        // List positions equal contents rows, so position 4 sets chapter 4.
        list.performItemClick(null, 4, 4);
        assertEquals(4, J.currentChapter);
        started(content, Chapter.class);
    }

    @Test
    public void oneBookCoverOpensContent() throws Exception {
        // J.books is filled with a single book before the cover starts, and the cover then offers
        // the contents button instead of the shelf.
        J.books = new String[][] {{"1", "英语句法入门", "", "1", "b1/cover.png", "2"}};
        Cover cover = startCover();
        assertEquals(View.GONE, cover.findViewById(R.id.ButtonBooks).getVisibility());
        cover.findViewById(R.id.ButtonContent).performClick();
        checkContents(started(cover, Content.class));
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void back(Activity screen, Class<?> to) {
        // Back is handled: it starts the given screen and finishes the current one.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(to.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Menu ids shared by the six screens: 1 quit, 2 about, 3 cover; then orientation, shelf and last place. */
    @Test
    public void menusAndBackRouteAlike() throws Exception {
        Cover cover = startCover();
        cover.findViewById(R.id.ButtonQuit).performClick();
        assertEquals("确认退出", dialogTitle());
        // Clearing the latest dialog makes sure the next title check sees the dialog that Back
        // opens, not the one the quit button left.
        ShadowAlertDialog.reset();
        cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确认退出", dialogTitle());
        shadowOf(cover).clickMenuItem(2);
        assertEquals("关于", dialogTitle());

        Class<?>[] screens = {Shelf.class, ShelfList.class, ShelfGallery.class, Content.class, ContentList.class, ContentExpandable.class};
        for (int i = 0; i < screens.length; i++) {
            // Indexes 3 to 5 are the contents screens. Their menus add shelf and last place and
            // move orientation from item 4 to item 5.
            boolean content = i >= 3;
            Activity screen = (Activity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            shadowOf(screen).clickMenuItem(content ? 5 : 4);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
            shadowOf(screen).clickMenuItem(2);
            assertEquals("关于", dialogTitle());
            shadowOf(screen).clickMenuItem(1);
            assertEquals("确认退出", dialogTitle());
            if (content) {
                // Contents screens reach Chapter through last-place item 6 and Shelf through item
                // 4.
                shadowOf(screen).clickMenuItem(6);
                assertEquals(Chapter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
                shadowOf(screen).clickMenuItem(4);
                assertEquals(Shelf.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
            shadowOf(screen).clickMenuItem(3);
            assertEquals(Cover.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Back leads one level up: shelf screens go to Cover, contents screens to Shelf.
            back(screen, content ? Shelf.class : Cover.class);
        }
    }
}
