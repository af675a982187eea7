/*
 * Shared setup for the reader tests. J keeps the app state in static fields that survive from one
 * test to the next, so resetJ clears them first. The helpers start Cover the way the launcher does
 * and wait in real time for its background loading.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resets J's static state before each test and starts screens as the app itself does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {

    @Before
    public void resetJ() {
        J.books = null;
        J.content = null;
        J.reads = null;
        // Ten empty slots; getPref turns the unset ones into empty strings, as ToolsTest checks.
        J.bookmarks = new String[10];
        J.currentBook = 0;
        J.currentChapter = 0;
        J.currentWord = 0;
        J.isC = true;
        J.fullScreen = false;
        J.textSize = 0;
        J.styleIndex = 0;
        J.myMediaPlayer = null;
        J.uuCover = null;
        J.uuShelf = null;
        J.uuContent = null;
        J.uuChapter = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts Cover from the launch intent and waits, in real time, until its panel shows. */
    static Cover startCover() throws InterruptedException {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Fails early if the manifest launches anything other than Cover.
        assertEquals(Cover.class.getName(), launch.getComponent().getClassName());
        Cover cover = Robolectric.buildActivity(Cover.class, launch).setup().get();
        // Every test needs the finished state in which PanelCover shows.
        waitFor(cover, R.id.PanelCover);
        return cover;
    }

    /** Sleeps and runs the main looper until done holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make ten seconds. On timeout it just returns, and the caller's own
        // assert reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits until the view shows. */
    static void waitFor(Activity activity, int id) throws InterruptedException {
        waitUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
        // Repeats the check so that a timeout fails the test here.
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    static void idle() {
        // Runs every task now queued on the main looper, including those posted from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that from started the given screen next and starts it with that intent. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent carries over any extras the app put on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
