/*
 * Shows one chapter of the current book in a scrolling text view and lets the reader page down,
 * move to the next chapter, jump to a page, and change text size, colors, orientation and full
 * screen, as well as keep bookmarks, with chosen values written back through J.savePref. The book
 * index, chapter index, scroll offset, style and text size are read from fields of J, and showText
 * redraws the title, body and read button from them after each change. The read button either
 * switches between two text fields of the chapter or plays an MP3. A local file plays at once;
 * otherwise a worker thread picks a reachable URL, mUpdateResults starts DownloadFileAsync, and a
 * completed download calls doReadMP3 again to play the saved file. One second after creation a
 * Timer posts a message to uHandler, which adds the ad view on the main thread.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdView;

/**
 * Stores itself in J.uuChapter during onCreate, and all of its reading state is kept in fields of
 * J rather than in this instance.
 */
public class Chapter extends Activity {
	/**
	 * These ids serve as menu item ids and dialog ids at once: onPrepareOptionsMenu adds items
	 * with them, onOptionsItemSelected dispatches on them, and only DIALOG_TEXTSIZE,
	 * DIALOG_REMOVEAD and DIALOG_DOWNLOAD_PROGRESS are passed to showDialog and built in
	 * onCreateDialog.
	 */
	private static final int DIALOG_QUIT = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_TEXTSIZE = 3;
	private static final int DIALOG_BOOKMARK = 4;
	private static final int DIALOG_SELECTPAGE = 5;
	private static final int DIALOG_COVER = 6;
	private static final int DIALOG_SHELF = 7;
	private static final int DIALOG_CONTENT = 8;
	private static final int DIALOG_SCREEN = 9;
	private static final int DIALOG_FULLSCREEN = 10;
	private static final int DIALOG_STYLE = 11;
	private static final int DIALOG_POINT = 12;
	private static final int DIALOG_REMOVEAD = 13;
	/**
	 * Row picked in the remove-ad dialog, or -1 until one is picked; being static, it is shared by
	 * every instance of the screen.
	 */
	private static int adRemoveType = -1;

	// ////////////arrays///////////////////
	private int selectedBookmark = 0;
	/**
	 * Bookmark table built by showBookmarks: row 0 holds the book, row 1 the chapter, row 2 the
	 * scroll offset and row 3 the label, with one column per entry of J.bookmarks. The dialog
	 * buttons read it after showBookmarks has returned.
	 */
	private String[][] bms = null;
	/**
	 * Fields of the loaded chapter. showText treats it as blank when index 0 and index 2 are both
	 * empty, and it shows index 2 or index 3 depending on J.isC.
	 */
	private String[] chapter;

	// ////////control///////////////////
	private TextView textView;
	private LinearLayout container;
	private TextView textPage, title;
	private ProgressBar chapterPB;
	private ScrollView scrollView;
	private Button btnMenu;
	private Button btnNext;
	private Button btnDown;
	private Button btnRead;

	private ProgressDialog mProgressDialog;

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Pending style row while the style dialog is open. It is copied into J.styleIndex only by the
	 * set button, so Cancel leaves the style unchanged.
	 */
	private int intS = 0;
	/**
	 * mp3File is the local path built in doReadMP3, and mp3Url is set by findUsefulUrl on the
	 * worker thread. mUpdateResults reads both after it has been posted to the main thread.
	 */
	private String mp3Url, mp3File;

	/**
	 * Created along with the activity on the main thread, so runnables that the worker in
	 * doReadMP3 posts to it run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar and full-screen flag must be set before setContentView, because window
		// features can no longer be requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (J.fullScreen) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.chapter);
		J.uuChapter = this;
		chapterPB = (ProgressBar) findViewById(R.id.progressBarChapter);
		chapterPB.setVisibility(View.INVISIBLE);
		scrollView = (ScrollView) this.findViewById(R.id.ScrollViewChapter);
		title = (TextView) this.findViewById(R.id.ChapterTitle);
		textView = (TextView) this.findViewById(R.id.ChapterView);

		// setTextSize(float) takes scaled pixels, so J.textSize is in sp.
		textView.setTextSize(J.textSize);

		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDown();
			}
		});
		textPage = (TextView) this.findViewById(R.id.ChapterPage);
		// The page label counts chapters from one: with currentChapter 4 and 12 entries in
		// J.content it reads 5/12.
		textPage.setText("第" + ((J.currentChapter + 1)) + "/"
				+ J.content.length + "页");
		// This needs scrollView and textView, which are found above. Calling it earlier would
		// dereference null fields.
		changeStyle();
		btnMenu = (Button) this.findViewById(R.id.menuBtnChapter);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Chapter.this.openOptionsMenu();
			}
		});
		btnNext = (Button) this.findViewById(R.id.ChapterNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextChapter();
			}
		});
		btnDown = (Button) this.findViewById(R.id.ChapterDown);
		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDown();
			}
		});
		btnRead = (Button) this.findViewById(R.id.readBtn);
		btnRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A field 4 ending in .mp3, ignoring case and surrounding spaces, plays audio; any
				// other non-blank value toggles the text. showText hides this button when the
				// field is blank.
				if (J.content[J.currentChapter][4].trim().toLowerCase()
						.endsWith(".mp3"))
					doReadMP3();
				else
					doChangeText();
			}
		});
		// The chapter is loaded here because onResume runs next and draws it with showText.
		chapter = J.readChapterXML(this);
		timer = new Timer();
		// initData fires once after 1000 ms on the timer thread. The ad view is then added by
		// uHandler, because views may only be touched on the main thread.
		timer.schedule(new initData(), 1000);
	}

	/**
	 * Copies the URL in aurl[0] to the file path in aurl[1] while a horizontal progress dialog is
	 * shown. doInBackground returns null on success or the exception text on failure, and
	 * onPostExecute acts on that value.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog with this id builds the dialog in onCreateDialog and sets
			// mProgressDialog there, and onProgressUpdate needs that field.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {

				URL url = new URL(aurl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				int lengthOfFile = connection.getContentLength();

				input = new BufferedInputStream(connection.getInputStream());
				output = new FileOutputStream(aurl[1]);

				// read fills up to 1024 bytes and returns how many it read, or -1 at end of
				// stream.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total*100 cannot overflow before the division. 512 of
					// 2048 bytes gives 25. Without a known length (-1 or 0) no progress is shown.
					if (lengthOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
					// Only count bytes are written, because the last read may fill the buffer only
					// partly.
					output.write(data, 0, count);
				}

				output.flush();
			} catch (Exception e) {
				// A failed download leaves no partial file, and the error goes to onPostExecute.
				System.out.println(e);
				new File(aurl[1]).delete();
				return e.toString();
			} finally {
				// Both streams are closed on success and on failure, and any error while closing
				// is ignored.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e) {
				}
			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			// Each string was formatted from an int between 0 and 100, which matches the default
			// maximum of 100 on ProgressDialog.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String error) {
			// error is null after a complete download; otherwise there is nothing to play.
			if (error == null)
				doReadMP3();
			else
				J.showMessage(Chapter.this, null, getString(R.string.msg_nomp3));
			// On success, doReadMP3 now finds the file on disk and plays it rather than starting
			// another download.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	@Override
	protected void onResume() {
		// Redraws the title, text and read button each time the screen comes back, since these
		// fields can change while it is hidden.
		showText();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Handling the back button */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the contents screen and finishes this one instead of taking the default back
		// action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Requests the orientation opposite to the current one. A configuration that is neither
	 * landscape nor portrait matches neither branch and nothing changes.
	 */
	private void screen() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * The ad view is added only when J.getSysVersion() is at least 4. Any exception leaves the ad
	 * area empty. This runs from uHandler on the main thread.
	 */
	private void initAdContainer() {
		try {
			container = (LinearLayout) findViewById(R.id.ad);
			if (J.getSysVersion() >= 4) {
				AdView adview = new AdView(this);
				container.addView(adview, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (Exception ex) {
		}
	}

	private void pageDown() {
		 // Scrolls one screen less one text line, so the last visible line becomes the top line.
		 // With a height of 800 and a line height of 40 it moves 760; ScrollView stops at the end
		 // of the content.
		 scrollView.scrollBy(0,scrollView.getHeight()-textView.getLineHeight());
	}

	/**
	 * Flips J.isC, which showText uses to pick the title field, the text field and the button
	 * icon.
	 */
	private void doChangeText() {
		J.isC = !J.isC;
		showText();
	}

	/**
	 * Acts as a toggle. A playing player is stopped. Otherwise an existing local file is played,
	 * an offline device gets a message, and an online device searches for a URL and downloads it.
	 */
	private void doReadMP3() {
		if (J.myMediaPlayer == null)
			J.myMediaPlayer = new MediaPlayer();
		// Example: with book field 3 equal to 7 and chapter field 0 equal to 12, the path is
		// J.MP3_PATH followed by b7/12.mp3.
		mp3File = J.MP3_PATH + "b" + J.books[J.currentBook][3] + "/"
				+ J.content[J.currentChapter][0] + ".mp3";
		if (J.myMediaPlayer.isPlaying()) {
			J.myMediaPlayer.stop();
		} else if (new File(mp3File).exists()) {
			J.playMedia(mp3File);
		} else if (!J.isConnected(this)) {
			J.showMessage(this, null, getString(R.string.msg_notconnect));
		} else {
			// findUsefulUrl blocks on the network, so it runs on its own thread and hands the
			// result to mUpdateResults on the main thread.
			new Thread() {
				public void run() {
					mp3Url = findUsefulUrl();
					mHandler.post(mUpdateResults);
				}
			}.start();
		}
		// showText sets the read button's icon from the player's state.
		showText();
	}

	/**
	 * Field 4 may hold several URLs separated by spaces. The search starts at a random index,
	 * checks each URL from there to the end, then wraps to the ones before it, and returns the
	 * first one J.urlExists accepts. It returns null when none pass or the field is blank. With 3
	 * URLs and a start of 2, the order is 2, 0, 1. It is called only from the worker thread in
	 * doReadMP3, since every check may block.
	 */
	private String findUsefulUrl() {
		String url = null;
		if (!"".equals(J.content[J.currentChapter][4].trim())) {
			String[] urls = J.content[J.currentChapter][4].split(" ");
			// 如果有定义MP3，则随机读取一个可以连接的文件。
			int ui = (int) (Math.random() * urls.length);
			for (int i = ui; i < urls.length; i++) {
				url = urls[i].trim();
				if (J.urlExists(url)) {
					break;
				} else
					url = null;
			}
			// The wrap-around pass covers the indices skipped by the random start.
			if (url == null) {
				for (int i = 0; i < ui; i++) {
					url = urls[i].trim();
					if (J.urlExists(url)) {
						break;
					} else
						url = null;
				}
			}
		}
		return url;
	}

	/**
	 * Leaves or enters full screen according to the current J.fullScreen, then flips and saves the
	 * flag. onCreate reads it again on the next start, and the menu label reads it each time the
	 * menu opens.
	 */
	private void fullScreen() {
		if (J.fullScreen) {
			WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
			// Clears only the full-screen bit and keeps the other window flags.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setAttributes(attrs);
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		J.fullScreen = !J.fullScreen;
		J.savePref();

	}

	/**
	 * The rows of ss match the cases of changeStyle by index, from 0 to 6. The current
	 * J.styleIndex is preselected.
	 */
	private void setupStyle() {

		String[] ss = { "背景亮灰，文字纯黑", "背景纯白，文字纯黑", "背景纯黑，文字纯白",
				"背景淡黄，文字纯黑", "背景纯黑，文字亮灰", "背景深蓝，文字金黄", "背景浅绿，文字纯黑" };

		intS = J.styleIndex;
		Dialog dialogz = new AlertDialog.Builder(this).setIcon(
				R.drawable.icon_font).setTitle(R.string.str_style)
				.setSingleChoiceItems(ss, J.styleIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						intS = i;
					}
				}).setPositiveButton(R.string.str_setupbtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								J.styleIndex = intS;
								changeStyle();
								J.savePref();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();

							}
						}).create();
		dialogz.show();

	}

	/**
	 * Maps J.styleIndex to a background for the scroll view and a color for the text. Any index
	 * outside 0 to 6 falls back to the same pair as case 1.
	 */
	private void changeStyle() {

		switch (J.styleIndex) {
		case 0:
			scrollView.setBackgroundColor(Color.LTGRAY);
			textView.setTextColor(Color.BLACK);
			break;
		case 1:
			scrollView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.BLACK);
			break;
		case 2:
			scrollView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(Color.WHITE);
			break;
		case 3:
			scrollView.setBackgroundColor(Color.parseColor("#fffef8d6"));
			textView.setTextColor(Color.BLACK);
			break;
		case 4:
			scrollView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(Color.LTGRAY);
			break;
		case 5:
			scrollView.setBackgroundColor(Color.parseColor("#ff324171"));
			textView.setTextColor(Color.parseColor("#fff6eb9c"));
			break;
		case 6:
			scrollView.setBackgroundColor(Color.parseColor("#ff8BAA88"));
			textView.setTextColor(Color.BLACK);
			break;
		default:
			scrollView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * Starts the cover screen and finishes both the contents screen (when J.uuContent is set) and
	 * this one, so neither stays on the back stack.
	 */
	private void showCover() {
		Intent intent = new Intent();
		intent.setClass(Chapter.this, Cover.class);
		this.startActivity(intent);
		if (J.uuContent != null)
			J.uuContent.finish();
		this.finish();
	}

	private void showShelf() {
		Intent intent = new Intent();
		intent.setClass(Chapter.this, Shelf.class);
		this.startActivity(intent);
		if (J.uuContent != null)
			J.uuContent.finish();
		this.finish();
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing contents activity in this task forward
	 * instead of stacking a new one, and this screen then finishes.
	 */
	private void showContent() {
		Intent intent = new Intent();
		intent.setClass(Chapter.this, Content.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Takes the book, chapter and scroll offset of a bookmark as decimal strings. A null or blank
	 * field returns with nothing changed. A parse error stops at the first bad field, and any
	 * field assigned before it keeps its new value.
	 */
	private void openBookmark(String sB, String sC, String sW) {
		if (sB == null || sC == null || sW == null || "".equals(sB)
				|| "".equals(sC) || "".equals(sW)) {
			return;
		}
		try {
			J.currentBook = Integer.parseInt(sB);
			J.currentChapter = Integer.parseInt(sC);
			J.currentWord = Integer.parseInt(sW);

			// The page label below uses the length of J.content, so the book's contents are read
			// before the chapter.
			J.readContentXML(this);

			if (J.uuContent != null)
				J.uuContent.finish();
			chapter = J.readChapterXML(this);
			showText();
			textPage.setText("第" + ((J.currentChapter + 1)) + "/"
					+ J.content.length + "页");
			scrollView.setVisibility(View.VISIBLE);
			// currentWord is used as the vertical scroll offset, once the new text is laid out.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, J.currentWord);
				}
			});

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Moves to the next chapter and wraps to the first after the last: with 12 chapters, index 11
	 * becomes 12 and then 0. The view is scrolled to the top first, so the new chapter starts at
	 * its beginning.
	 */
	private void nextChapter() {
		chapterPB.setVisibility(View.VISIBLE);
		scrollView.scrollTo(0, 0);
		J.currentChapter++;
		if (J.currentChapter >= J.content.length) {
			J.currentChapter = 0;
		}
		chapter = J.readChapterXML(this);
		showText();
		textPage.setText("第" + ((J.currentChapter + 1)) + "/"
				+ J.content.length + "页");
		chapterPB.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null chapter, or one whose fields 0 and 2 are blank, is skipped through nextChapter, which
	 * calls this method again for the following chapter. After drawing, progress is stored in
	 * J.reads for the current book as chapter^word and saved; chapter 5 with word 300 gives 5^300.
	 * Any exception is swallowed and the view keeps what it showed before.
	 */
	private void showText() {
		try {
			if (chapter == null
					|| ("".equals(chapter[0].trim()) && "".equals(chapter[2]
							.trim()))) {
				nextChapter();
				return;
			}
			if ("".equals(J.content[J.currentChapter][4].trim())) {
				btnRead.setVisibility(View.GONE);
			} else {
				btnRead.setVisibility(View.VISIBLE);
				if (J.content[J.currentChapter][4].trim().toLowerCase()
						.endsWith(".mp3"))
					if (J.myMediaPlayer != null && J.myMediaPlayer.isPlaying())
						btnRead.setBackgroundResource(R.drawable.read2);
					else
						btnRead.setBackgroundResource(R.drawable.read1);
				else if (J.isC)
					btnRead.setBackgroundResource(R.drawable.texte);
				else
					btnRead.setBackgroundResource(R.drawable.textc);
			}
			// J.isC chooses the pair of fields: title 5 with text 2, or title 4 with text 3.
			title.setText(J.isC ? J.content[J.currentChapter][5]
					: J.content[J.currentChapter][4]);
			textView.setText(J.isC ? chapter[2] : chapter[3]);
			// In this class J.currentWord is set only when a bookmark is added or opened, so
			// paging does not change the stored word.
			J.reads[J.currentBook] = J.currentChapter + "^" + J.currentWord;
			J.savePref();
		} catch (Exception ex) {

		}
	}

	/**
	 * The reader enters a page number counted from one. Values from 1 to J.content.length are
	 * stored as the index minus one, so 3 of 12 gives index 2 and the label 3/12. Anything else
	 * shows a message, and the dialog closes in every case.
	 */
	private void showPages() {
		final EditText pageEditText = new EditText(this);
		Dialog dialogz = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_page)
				.setTitle("页码从1到" + J.content.length + ":")
				.setView(pageEditText)
				.setPositiveButton(R.string.str_selectbtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									int intPage = Integer.parseInt(pageEditText
											.getText().toString().trim());
									if (intPage > 0
											&& intPage <= J.content.length) {
										J.currentChapter = intPage - 1;
										scrollView.scrollTo(0, 0);
										chapter = J.readChapterXML(Chapter.this);
										showText();
										textPage.setText("第"
												+ ((J.currentChapter + 1)) + "/"
												+ J.content.length + "页");
									} else {
										J.showMessage(Chapter.this, "提示信息",
												"请输入一个正确的数字。");
									}
								} catch (Exception ex) {
									J.showMessage(Chapter.this, "提示信息",
											"请输入一个数字。");
								}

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
		dialogz.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setMessage(this.getResources().getString(
							R.string.msg_download));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		case DIALOG_TEXTSIZE:
			final EditText pageEditText = new EditText(this);
			pageEditText.setText(J.textSize + "");
			Dialog dialogz = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon_font).setTitle(R.string.str_setupsize)
					.setView(pageEditText).setPositiveButton(
							R.string.str_setupbtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										int intSize = Integer
												.parseInt(pageEditText
														.getText().toString()
														.trim());
										// Sizes from 12 to 100 inclusive are accepted: 11 is
										// rejected and 100 is kept. An accepted size is applied at
										// once and saved.
										if (intSize >= 12 && intSize <= 100) {
											J.textSize = intSize;
											textView.setTextSize(J.textSize);
											J.savePref();
										} else {
											J.showMessage(Chapter.this, "提示信息",
													"请输入一个正确的数字。");
										}
									} catch (Exception ex) {
										J.showMessage(Chapter.this, "提示信息",
												"请输入一个数字。");
									}

									dialog.dismiss();
								}
							}).setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();

								}
							}).create();

			return dialogz;
		case DIALOG_REMOVEAD:
			// This dialog has only a Cancel button; picking a row just stores its index in
			// adRemoveType.
			String[] types = { "本次启动：20积分", "一天内：30积分", "一星期内：100积分", "30日内：300积分" };

			Dialog dialog2 = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon_setup).setTitle(R.string.str_removead)
					.setSingleChoiceItems(types, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							adRemoveType = i;
						}
					}).setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();

								}
							}).create();
			return dialog2;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Each entry of J.bookmarks is book^chapter^word^label, split on the caret into the columns of
	 * bms. A null or empty entry becomes 0, 0, 0 and an empty label. Errors are printed and no
	 * dialog is shown.
	 */
	private void showBookmarks() {
		try {
			selectedBookmark = 0;
			// There are four rows for the four fields and one column per bookmark slot.
			bms = new String[4][J.bookmarks.length];

			for (int i = 0; i < J.bookmarks.length; i++) {
				if (J.bookmarks[i] == null || J.bookmarks[i].length() < 1) {
					bms[0][i] = "0";
					bms[1][i] = "0";
					bms[2][i] = "0";
					bms[3][i] = "";
				} else {
					String[] abm;
					abm = J.bookmarks[i].split("\\^");
					for (int temp = 0; temp < abm.length; temp++) {
						bms[temp][i] = abm[temp];
					}
				}
			}

			// preselect the first empty slot
			for (int i = 0; i < J.bookmarks.length; i++) {
				// An empty label marks a free slot. If every slot is taken, the selection stays at
				// 0.
				if (bms[3][i].length() < 1) {
					selectedBookmark = i;
					break;
				}
			}
			Dialog dialogz = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon_bookmark)
					.setTitle(R.string.bm_list)
					.setSingleChoiceItems(bms[3],
							selectedBookmark,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									selectedBookmark = i;
								}
							})
					.setPositiveButton(R.string.bm_add,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String bookmark = "";
									try {
										// A missing text view, or a scroll view marked invisible,
										// gets an error message and leaves the slot unchanged.
										if (textView == null
												|| scrollView.getVisibility() == View.INVISIBLE) {
											J.showMessage(Chapter.this, "Error!",
													"Error!");
											return;
										}
										// The word is the current scroll offset. Example: book 0,
										// chapter 5, word 300 and title "A^B" give "0^5^300^[1]A~B".
										J.currentWord = scrollView.getScrollY();
										bookmark = (J.currentBook) + "^"
												+ (J.currentChapter) + "^"
												+ (J.currentWord) + "^["
												+ (J.currentBook + 1)
												+ "]"
												+ J.replace(
														J.content[J.currentChapter][5],
														"^", "~");
										// The selected slot is overwritten whether or not it held
										// a bookmark.
										J.bookmarks[selectedBookmark] = bookmark;
										J.savePref();
									} catch (Exception e) {
										J.showMessage(Chapter.this, "Error!",
												"Error!");
									}

									dialog.dismiss();
								}
							})
					.setNeutralButton(R.string.bm_read,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only slots with a label are opened. openBookmark rejects blank
									// fields itself.
									if (bms[3][selectedBookmark].length() > 0)
										openBookmark(bms[0][selectedBookmark],
												bms[1][selectedBookmark],
												bms[2][selectedBookmark]);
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
			dialogz.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * The menu is cleared and rebuilt each time it opens, so the full-screen label follows the
	 * current J.fullScreen and the shelf item appears only when there is more than one book. The
	 * third argument of add sets the order.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, DIALOG_BOOKMARK, 0, R.string.go_bookmark).setIcon(
				R.drawable.icon_bookmark);
		menu.add(0, DIALOG_SELECTPAGE, 1, R.string.go_page).setIcon(
				R.drawable.icon_page);
		menu.add(0, DIALOG_TEXTSIZE, 2, R.string.go_textsize).setIcon(
				R.drawable.icon_font);

		menu.add(0, DIALOG_SCREEN, 3, R.string.app_screen).setIcon(
				R.drawable.icon_s);
		menu.add(0, DIALOG_QUIT, 4, R.string.app_quit).setIcon(
				R.drawable.icon_close);
		menu.add(0, DIALOG_CONTENT, 5, R.string.go_content).setIcon(
				R.drawable.icon_content);
		if (J.books.length > 1) {
			menu.add(0, DIALOG_SHELF, 6, R.string.go_shelf).setIcon(
					R.drawable.icon_stack);
		}
		menu.add(0, DIALOG_COVER, 7, R.string.go_cover).setIcon(
				R.drawable.icon_home);

		menu.add(0, DIALOG_FULLSCREEN, 8,
				J.fullScreen ? R.string.app_screen1
						: R.string.app_screen2).setIcon(R.drawable.icon_setup);

		menu.add(0, DIALOG_STYLE, 9, R.string.str_style).setIcon(
				R.drawable.icon_setup);
		menu.add(0, DIALOG_ABOUT, 10, R.string.app_aboutus).setIcon(
				R.drawable.icon_us);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == DIALOG_TEXTSIZE) {
			showDialog(DIALOG_TEXTSIZE);
		} else if (item.getItemId() == DIALOG_BOOKMARK) {
			showBookmarks();
		} else if (item.getItemId() == DIALOG_SCREEN) {
			screen();
		} else if (item.getItemId() == DIALOG_COVER) {
			showCover();
		} else if (item.getItemId() == DIALOG_SHELF) {
			showShelf();
		} else if (item.getItemId() == DIALOG_CONTENT) {
			showContent();
		} else if (item.getItemId() == DIALOG_ABOUT) {
			J.showAbout(this);
		} else if (item.getItemId() == DIALOG_SELECTPAGE) {
			showPages();
		} else if (item.getItemId() == DIALOG_FULLSCREEN) {
			fullScreen();
		} else if (item.getItemId() == DIALOG_STYLE) {
			setupStyle();
		} else if (item.getItemId() == DIALOG_REMOVEAD) {
			showDialog(DIALOG_REMOVEAD);
		} else if (item.getItemId() != DIALOG_POINT) {
			J.showExit(this);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the Timer thread, posts message 2 to uHandler and ends the timer.
	 */
	private class initData extends TimerTask {

		public initData() {
		}

		// 定义任务
		public void run() {
			// The value 2 in what is the only code uHandler acts on.
			Message message = new Message();
			message.what = 2;
			uHandler.sendMessage(message);
			// The only task is done, so the timer's thread may end.
			timer.cancel();
		}
	}

	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may add views.
	 * Codes other than 2 are ignored.
	 */
	private Handler uHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				initAdContainer();
				break;
			default:
				;
			}
		}
	};

	/**
	 * Runs on the main thread after the URL search ends. A null URL shows a message; otherwise the
	 * parent folder of mp3File is created and the download starts, with the URL and path passed in
	 * the order doInBackground reads them.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (mp3Url == null) {
				J.showMessage(Chapter.this, null, getString(R.string.msg_nomp3));
			} else {
				J.createDir(new File(mp3File).getParent());
				new DownloadFileAsync().execute(mp3Url, mp3File);
			}
		}
	};

}
