/*
 * Tests the read button's recording. A local HttpServer serves some bytes, and Chapter downloads
 * them under J.MP3_PATH and plays them through J.myMediaPlayer, swapping the button image as it
 * goes. A port with no listener must instead bring up msg_nomp3 and leave no file. The temporary
 * folder and the server belong to one test each, and stopServer shuts the server down afterwards.
 */
package me.misavex.library.syntaxen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Mp3Test extends ReaderTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null when a test starts no server, which stopServer checks.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens book one's chapter "宾语" with the given address in place of its other-language title. */
    private Chapter openWithAddress(String url) throws Exception {
        startCover();
        // The path gets a trailing slash because the download lands at b1/3.mp3 beneath it, as the
        // file checks expect.
        J.MP3_PATH = folder.getRoot().getPath() + "/";
        J.readContentXML(context());
        J.currentChapter = 2;
        // Row 2's field 4 becomes the address the read button downloads from.
        J.content[2][4] = url;
        return Robolectric.buildActivity(Chapter.class).setup().get();
    }

    @Test
    public void readButtonDownloadsAndPlaysTheRecording() throws Exception {
        byte[] mp3 = new byte[3000];
        mp3[0] = 'I';
        // Port 0 lets the system pick a free port, which getAddress then reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/3.mp3", exchange -> {
            // A length of -1 sends no body, so HEAD requests get headers only while GET gets all
            // 3000 bytes.
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : mp3.length);
            exchange.getResponseBody().write("HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : mp3);
            exchange.close();
        });
        server.start();
        Chapter c = openWithAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/3.mp3");
        File file = new File(folder.getRoot(), "b1/3.mp3");
        // ShadowMediaPlayer cannot prepare a data source it has no info for. This registers the
        // download path with a duration of 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View read = c.findViewById(R.id.readBtn);
        assertEquals(R.drawable.read1, shadowOf(read.getBackground()).getCreatedFromResId());

        read.performClick();
        // The download runs off the main thread, so the test polls until playback starts.
        waitUntil(() -> J.myMediaPlayer.isPlaying());
        assertArrayEquals(mp3, Files.readAllBytes(file.toPath()));
        assertTrue(J.myMediaPlayer.isPlaying());
        assertEquals(R.drawable.read2, shadowOf(read.getBackground()).getCreatedFromResId());

        // A second click stops playback and restores the first image.
        read.performClick();
        assertFalse(J.myMediaPlayer.isPlaying());
        assertEquals(R.drawable.read1, shadowOf(read.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noAnsweringAddressShowsTheMessage() throws Exception {
        int port;
        // The socket is closed at once, so the port was free a moment ago and nothing listens on
        // it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Chapter c = openWithAddress("http://127.0.0.1:" + port + "/3.mp3");
        c.findViewById(R.id.readBtn).performClick();
        String expected = c.getString(R.string.msg_nomp3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(J.myMediaPlayer.isPlaying());
        // The failed download leaves no file behind.
        assertFalse(new File(folder.getRoot(), "b1/3.mp3").exists());
    }
}
