/*
 * Holds the reader's shared state in static fields, along with helpers the screens call.
 * readBooksXML fills books from the assets' books.xml. getPref then restores settings, reading
 * positions and ten bookmark slots from the "book" preferences, and savePref writes the same keys
 * back. readContentXML and readChapterXML read the asset files chosen by currentBook and
 * currentChapter, so those indexes must be set first. Other helpers show dialogs, play looping
 * audio, end the app, and do small string, date and network checks.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evdario.library.BookManager;
import com.evdario.tool.Base64;
import com.evdario.tool.MD5;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class J implements Serializable {

	private static final boolean splitWord = false;

	/**
	 * Display settings that getPref restores with defaults 1, 18 and true, and that savePref
	 * saves.
	 */
	protected static int styleIndex;
	protected static int textSize;
	protected static boolean fullScreen;

	protected static boolean isC = true;
	protected static final boolean isSingle = true;
	protected static String MP3_PATH = "/sdcard/MisaVex.me/";
	protected static MediaPlayer myMediaPlayer;

	/**
	 * Activities store themselves here. exit finishes whichever are set, and savePref and
	 * playMedia(int) use uuCover as their Context.
	 */
	protected static Cover uuCover;
	protected static Shelf uuShelf;
	protected static Content uuContent;
	protected static Chapter uuChapter;
	
	protected static String PREFS_NAME = "book";
	/**
	 * One row per item element of books.xml, holding its attributes a to f. Column 3 names the
	 * book's asset folder; for example, "1" gives the folder b1.
	 */
	protected static String[][] books = null;
	protected static int currentBook = 0;
	/**
	 * One row per chapter of the current book, filled by readContentXML. Column 0 names the
	 * chapter's file and column 5 holds its title.
	 */
	protected static String[][] content = null;
	protected static int currentChapter = 0;
	protected static int currentWord = 0;
	/**
	 * One string per book, saved under the keys n0, n1 and so on; getPref sizes it to
	 * J.books.length.
	 */
	protected static String[] reads = null;
	/**
	 * Ten slots saved under the keys u0 to u9. Cover reads each as book^chapter^word^title, with
	 * an empty string for an unused slot.
	 */
	protected static String[] bookmarks = new String[10];
	
	public static final int INT_PAGE_SIZE = 20;
	public static final int INT_PAGE_SIZE2 = 25;
	public static final String PATTERN_FORMAT_DATE = "yyyy-MM-dd HH:mm";
	public static final String PATTERN_FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	public static final String PATTERN_FORMAT_DATEONLY = "yyyy-MM-dd";
	/**
	 * 86,400,000 milliseconds.
	 */
	public static final long LONG_TIME_OF_A_DAY = 1000L * 60 * 60 * 24;
	
	/**
	 * Writes the settings and positions, then each reads entry as n plus its index and each
	 * bookmark as u plus its index, all in one commit. Any exception before commit, including a
	 * null reads or uuCover, means nothing is written.
	 */
	protected static void savePref() {
		try {
			SharedPreferences settings = uuCover.getSharedPreferences(J.PREFS_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("fullScreen", J.fullScreen);
			editor.putInt("textSize", J.textSize);
			editor.putInt("styleIndex", J.styleIndex);
			editor.putInt("lastBook", J.currentBook);
			editor.putInt("lastRead", J.currentChapter);
			editor.putInt("lastWord", J.currentWord);

			for (int i = 0; i < J.reads.length; i++) {
				editor.putString("n" + i, J.reads[i]);
			}
			for (int i = 0; i < J.bookmarks.length; i++) {
				editor.putString("u" + i, J.bookmarks[i]);
			}
			editor.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * Defaults apply to keys never saved: full screen on, text size 18, style 1, positions 0, and
	 * empty strings for reads and bookmarks. J.books must be loaded first. If it is null, the
	 * exception is swallowed after the settings are read, which leaves reads unset and bookmarks
	 * unchanged.
	 */
	protected static void getPref(Context context) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					J.PREFS_NAME, Context.MODE_PRIVATE);
			J.fullScreen = settings.getBoolean("fullScreen", true);
			J.textSize = settings.getInt("textSize", 18);
			J.styleIndex = settings.getInt("styleIndex", 1);
			J.currentBook = settings.getInt("lastBook", 0);
			J.currentChapter = settings.getInt("lastRead", 0);
			J.currentWord = settings.getInt("lastWord", 0);

			J.reads = new String[J.books.length];
			for (int i = 0; i < J.books.length; i++) {
				J.reads[i] = settings.getString("n" + i, "");
			}
			for (int i = 0; i < J.bookmarks.length; i++) {
				J.bookmarks[i] = settings.getString("u" + i, "");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Finishes each registered activity and stops any player; System.exit(0) then ends the
	 * process.
	 */
	protected static void exit(Context context) {
		if (uuChapter != null) uuChapter.finish();
		if (uuShelf != null) uuShelf.finish();
		if (uuContent != null) uuContent.finish();
		if (uuCover != null) uuCover.finish();
		if (myMediaPlayer != null) {
			myMediaPlayer.stop();
			myMediaPlayer = null;			
		}

		System.exit(0);
	}

	/**
	 * mkdirs also creates missing parent directories, and any failure is ignored.
	 */
	protected static void createDir(String dirPath) {
		try {
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Uses the shared player, so myMediaPlayer must already exist. MediaPlayer's states need
	 * reset, setDataSource, prepare and start in this order. Returns false on any failure,
	 * including a null player.
	 */
	protected static boolean playMedia(String filepath) {
		try {
			myMediaPlayer.reset();
			myMediaPlayer.setDataSource(filepath);

			myMediaPlayer.setLooping(true); // 设置是否循环播放
			myMediaPlayer.prepare(); // 缓冲
			myMediaPlayer.start(); // 开始
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A raw resource is a region inside the package file, so the descriptor's start offset and
	 * declared length pick out the sound. The descriptor is closed in finally whether or not
	 * playback started.
	 */
	protected static void playMedia(int res) {
		AssetFileDescriptor afd = uuCover.getResources().openRawResourceFd(res);
		try {
			myMediaPlayer.reset();
			myMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
		    myMediaPlayer.setLooping(true); // 设置是否循环播放
		    myMediaPlayer.prepare();
			myMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			//截获参数非法异常	            
		} catch (IllegalStateException e) {
			//截获IllegalStateException异常
		} catch (Exception e) {
			//截获一般异常
		} finally {
			try {
				afd.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A failure to open or parse returns early and leaves J.books as it was, which is null on
	 * first use.
	 */
	protected static void readBooksXML(Context context) {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(context.getResources().getAssets().open("books.xml"));
		} catch (IOException e) {
			return;
		} catch (SAXException e) {
			return;
		} catch (ParserConfigurationException e) {
			return;
		}

		Element elementTopic = document.getDocumentElement();
		NodeList nodesTopic = elementTopic.getElementsByTagName("item");
		// Six columns per row, one per attribute. A missing attribute reads as an empty string,
		// since DOM getAttribute returns that.
		J.books = new String[nodesTopic.getLength()][6];

		for (int i = 0; i < nodesTopic.getLength(); i++) {
			Element itemTopic = (Element) nodesTopic.item(i);
			J.books[i][0] = itemTopic.getAttribute("a");
			J.books[i][1] = itemTopic.getAttribute("b");
			J.books[i][2] = itemTopic.getAttribute("c");
			J.books[i][3] = itemTopic.getAttribute("d");
			J.books[i][4] = itemTopic.getAttribute("e");
			J.books[i][5] = itemTopic.getAttribute("f");
		}
	}
	
	/**
	 * Parses book.xml in the current book's folder into J.content and returns one map per item for
	 * a list. "text" is the item's text, and "icon" is "=>" for the current chapter or otherwise
	 * its 1-based number; with currentChapter 2, items 0 to 3 get "1.", "2.", "=>" and "4.".
	 */
	protected static List readContentXML(Context context) {
		// Stays null when the file cannot be opened or parsed, so callers may get null.
		List items = null;

		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			// J.books must be loaded and currentBook must index one of its rows.
			document = builder.parse(context.getResources().getAssets().open("b" + J.books[J.currentBook][3] + "/book.xml"));

			Element elementTopic = document.getDocumentElement();
			NodeList nodesTopic = elementTopic.getElementsByTagName("item");
			items = new ArrayList();
			J.content = new String[nodesTopic.getLength()][6];
			
			for (int i = 0; i < nodesTopic.getLength(); i++) {
				Node node = nodesTopic.item(i);
				String lessonTitle = getNodeValue(node);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", lessonTitle);
				if (i == J.currentChapter) {
					map.put("icon", "=>");
				} else {
					map.put("icon", String.valueOf(i + 1) + ".");
				}
				
				Element itemTopic = (Element) node;
				String s = itemTopic.getAttribute("e");
				J.content[i][0] = itemTopic.getAttribute("a");
				J.content[i][1] = itemTopic.getAttribute("b");
				J.content[i][2] = itemTopic.getAttribute("c");
				J.content[i][3] = itemTopic.getAttribute("d");
				// An attribute e that is absent, blank or the text "null" becomes "" and skips
				// Base64.decode.
				s = J.getDefaultString(s, "").trim();
				J.content[i][4] = "".equals(s) ? "" : Base64.decode(s);
				J.content[i][5] = lessonTitle;
				items.add(map);
			}
		} catch (IOException e) {
			// whatever was read so far is returned
		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		}

		return items;
	}

	/**
	 * Reads the current chapter's file, x followed by content[currentChapter][0] and .xml, into
	 * four strings. Elements 0 and 1 are the trimmed text of elements b and c. Element 2 joins
	 * BookManager.getDes of d with getBase64 of f, and element 3 does the same for e and g. The
	 * chapter id and the number in element a are the two longs given to getDes.
	 */
	protected static String[] readChapterXML(Context context) {
		String[] rtn = null;

		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(context.getResources().getAssets().open("b" + J.books[J.currentBook][3] + "/x" + J.content[J.currentChapter][0] + ".xml"));

			Element elementTopic = document.getDocumentElement();
			NodeList nodesTopic;
			Node node;
			
			nodesTopic = elementTopic.getElementsByTagName("a");
			node = nodesTopic.item(0);
			rtn = new String[4];
			// Long.parseLong throws NumberFormatException on non-numeric text, which these catch
			// clauses do not handle, so it reaches the caller.
			long key = Long.parseLong(J.getNodeValue(node).trim());
			
			nodesTopic = elementTopic.getElementsByTagName("b");
			node = nodesTopic.item(0);
			String b = J.getNodeValue(node).trim();
			rtn[0] = b;
			
			nodesTopic = elementTopic.getElementsByTagName("c");
			node = nodesTopic.item(0);
			String c = J.getNodeValue(node).trim();
			rtn[1] = c;
			
			nodesTopic = elementTopic.getElementsByTagName("d");
			node = nodesTopic.item(0);
			String d = BookManager.getDes(Long.parseLong(J.content[J.currentChapter][0]), key, J.getNodeValue(node));
			nodesTopic = elementTopic.getElementsByTagName("f");
			node = nodesTopic.item(0);
			d += BookManager.getBase64(J.getNodeValue(node));
			rtn[2] = d;
				
			nodesTopic = elementTopic.getElementsByTagName("e");
			node = nodesTopic.item(0);
			String e = BookManager.getDes(Long.parseLong(J.content[J.currentChapter][0]), key, J.getNodeValue(node));
			nodesTopic = elementTopic.getElementsByTagName("g");
			node = nodesTopic.item(0);
			e += BookManager.getBase64(J.getNodeValue(node));
			rtn[3] = e;
		} catch (IOException e) {
			// whatever was read so far is returned
		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		}

		return rtn;
	}

	/**
	 * Returns the value of the node's first child, which is its text when an element holds only
	 * text. A null node or an element with no children gives "".
	 */
	protected static String getNodeValue(Node node){
		String result="";
		try{
			result = node.getFirstChild().getNodeValue();
		}catch(Exception e){
			
		}
		return result;
	}
	
	protected static void showAbout(Context context) {
		Dialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.info)
		.setTitle(R.string.app_aboutus)
		.setMessage(R.string.msg_aboutus)
		.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * A null title falls back to a fixed default title.
	 */
	protected static void showMessage(Context context, String title, String msg) {
		Dialog dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.info)
		.setTitle(title == null ? "信息提示" : title)
		.setMessage(msg)
		.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * The confirm button calls J.exit, which ends the process; cancel only closes the dialog.
	 */
	protected static void showExit(final Context context) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.question)
				.setTitle("确认退出")
				.setMessage("你确认现在退出应用吗？")
				.setPositiveButton(R.string.str_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								J.exit(context);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed to an int, turning "4" into
	 * 4.
	 */
	public static int getSysVersion() {
		String sdkVersion = Build.VERSION.SDK;
		return Integer.parseInt(sdkVersion);
	}

	/**
	 * True only for an active network that reports itself available; no network or any exception
	 * gives false.
	 */
	public static boolean isConnected(Activity act) {
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	 
	/**
	 * Sends a HEAD request and counts only status 200 as existing. Turning off redirects is a
	 * static setting that also holds for later HttpURLConnections in the process, so a 301 or 302
	 * here returns false. Any exception, such as a malformed URL or no network, also gives false.
	 */
	public static boolean urlExists(String URLName) {
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection)(new URL(URLName).openConnection());
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);

		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getMD5(String source) {
		MD5 md5 = new MD5();
		return md5.getMD5ofStr(source);
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call, since one instance shared across threads is not
	 * safe to use.
	 */
	public static String formatDate(String pattern, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Blank means empty after trim; the literal text "null" also counts as missing.
	 */
	public static String getDefaultString(String src, String def) {
		if (src == null || src.trim().equals("") || src.equals("null"))
			return def;
		else
			return src;
	}

	/**
	 * Replaces each occurrence from left to right without rescanning inserted text.
	 * replace("a-b-c", "-", "+") appends "a+" and keeps "b-c", then appends "b+" and keeps "c",
	 * and returns "a+b+c". oldStr must be non-empty, because indexOf("") is always 0 and the loop
	 * would not end.
	 */
	public static String replace(String source, String oldStr, String newStr) {
		String target = "";
		int oldLength = oldStr.length();
		while (source.indexOf(oldStr) >= 0) {
			int index = source.indexOf(oldStr);
			target += source.substring(0, index) + newStr;
			source = source.substring(index + oldLength);
		}
		target += source;
		return target;
	}
}
