/*
 * Shows the app's start screen and sends the reader on from it. About a second after onCreate, a
 * Timer task posts message 2 to mHandler. On the main thread, loadTopic then loads the book list
 * and saved preferences into J's static fields, picks the shelf or content button, and swaps the
 * progress bar for the button panel. The buttons open the shelf, the table of contents, the
 * last-read chapter or a bookmarked chapter; each starts another activity and finishes this one.
 * The menu toggles full screen, shows the about dialog or asks to quit, and Back also asks to
 * quit.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdManager;

public class Cover extends Activity {
	private static final int DIALOG_QUIT = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_FULLSCREEN = 3;
	private Button btnBooks;
	private Button btnContent;
	private ProgressBar coverPB;
	private LinearLayout coverPanel;
	private PopupWindow popupWindow;
	private String[][] bms = null;
	private int selectedBookmark = 0;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The saved setting, with getPref's default, since getPref has not run on a first start.
		if (getSharedPreferences(J.PREFS_NAME, MODE_PRIVATE).getBoolean("fullScreen", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cover);
		
		// Registers this activity in J, so J.savePref can use it as the preferences Context,
		// playMedia(int) can use it for resources, and J.exit can finish it.
		J.uuCover = this;
		coverPB = (ProgressBar) findViewById(R.id.progressBarCover);
		coverPanel = (LinearLayout) findViewById(R.id.PanelCover);

		Button btnQuit = (Button) findViewById(R.id.ButtonQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				J.showExit(Cover.this);
			}
		});
		
		Button btnBookmarks = (Button) findViewById(R.id.ButtonBookmarks);
		btnBookmarks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBookmarks();
			}
		});
		
		Button btnLastTime = (Button) findViewById(R.id.ButtonLasttime);
		btnLastTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLastTime();
			}
		});
		
		btnContent = (Button) findViewById(R.id.ButtonContent);
		btnContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showContent();
			}
		});

		btnBooks = (Button) findViewById(R.id.ButtonBooks);
		btnBooks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShelf();
			}
		});
		
		Button btnMenu = (Button) findViewById(R.id.menuBtnCover);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cover.this.openOptionsMenu();
			}
		});

		// getSysVersion parses the SDK level string, so the ad setup runs only on level 4 or
		// later.
		if (J.getSysVersion() >= 4) {
			AdManager.init(Cover.this, "YOUR_APP_ID", "YOUR_APP_SECRET",
					30, false);
		}

		// The TimerTask runs on the timer's thread, so initData only posts message 2 and ends the
		// timer. loadTopic then touches the views on the main thread, about one second after
		// creation.
		timer = new Timer();
		timer.schedule(new initData(), 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit confirmation instead of closing the activity; returning true
		// consumes the key, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			J.showExit(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// popupWindow is only set once showPopupWindow has run, so dismiss can throw here; the
		// catch lets super.onDestroy still run in finally.
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		} finally {
			super.onDestroy();
		}
	}

	/**
	 * J.fullScreen holds the current state. When it is true, the window leaves full screen by
	 * forcing the status bar on and clearing FLAG_FULLSCREEN; otherwise it does the reverse. Each
	 * branch clears the opposite flag, so only one of the two stays set. The state is then flipped
	 * and all preferences are written through J.savePref.
	 */
	private void fullScreen() {
		if (J.fullScreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		J.fullScreen = !J.fullScreen;
		J.savePref();
	}

	/**
	 * Shows a 100 by 50 pixel bubble below the books button at zero offset. It runs only through
	 * message 1 of mHandler, and the window is kept in popupWindow so onDestroy can dismiss it.
	 */
	private void showPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.overlay_pop, null);

		int width = 100;
		int height = 50;
		popupWindow = new PopupWindow(contentView, width, height);
		((TextView) contentView.findViewById(R.id.bubbleTitle))
				.setText("bubbleTitle");
		popupWindow.showAsDropDown(btnBooks, 0, 0);
	}

	/**
	 * Books and preferences load only while J.books is null, so later calls reuse them. getPref
	 * must follow readBooksXML because it sizes J.reads from J.books.length.
	 */
	private void loadTopic() {
		if (J.books == null) {
			J.readBooksXML(this);
			J.getPref(this);
		}
		
		// With more than one book the shelf button shows; with one book or none the content button
		// shows instead.
		if (J.books.length > 1) {
			btnBooks.setVisibility(View.VISIBLE);
			btnContent.setVisibility(View.GONE);
		} else {
			btnBooks.setVisibility(View.GONE);
			btnContent.setVisibility(View.VISIBLE);
		}

		coverPB.setVisibility(View.GONE);
		coverPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each of these show methods starts its activity and then finishes this one, so Back from the
	 * new screen does not come back to the cover.
	 */
	private void showShelf() {
		Intent intent = new Intent();
		intent.setClass(this, Shelf.class);
		startActivity(intent);
		finish();
	}

	private void showContent() {
		Intent intent = new Intent();
		intent.setClass(this, Content.class);
		// REORDER_TO_FRONT brings an existing Content instance forward instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	private void showChapter() {
		Intent intent = new Intent();
		intent.setClass(this, Chapter.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reopens the position that getPref restored into J.currentBook and J.currentChapter;
	 * readContentXML fills J.content for that book before Chapter starts.
	 */
	private void showLastTime() {
		coverPB.setVisibility(View.VISIBLE);
		coverPanel.setVisibility(View.GONE);
		J.readContentXML(Cover.this);
		showChapter();
	}
	
	/**
	 * Opens a bookmark only when all three fields are non-null and non-empty. They are parsed into
	 * J's current book, chapter and word before the content is read, so the files loaded match the
	 * bookmark. A parse failure is caught and no chapter opens.
	 */
	private void openBookmark(String book, String chapter, String word) {
		if (book != null && chapter != null && word != null && !"".equals(book) && !"".equals(chapter) && !"".equals(word)) {
			try {
				coverPB.setVisibility(View.VISIBLE);
				coverPanel.setVisibility(View.GONE);
				J.currentBook = Integer.parseInt(book); 
				J.currentChapter = Integer.parseInt(chapter); 
				J.currentWord = Integer.parseInt(word); 
				J.readContentXML(Cover.this);
				showChapter();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Splits each slot of J.bookmarks on '^' into the four rows of bms. For example, the slot
	 * "1^3^12^Intro" at index i gives book "1", chapter "3", word "12" and title "Intro" in column
	 * i. Empty slots get zeros and an empty title, which shows as a blank choice.
	 */
	private void showBookmarks() {
		// Any exception while building or showing the list is swallowed, and no dialog appears.
		try {
			selectedBookmark = 0;
			// rows: book, chapter, word, title
			bms = new String[4][J.bookmarks.length];
			for (int i = 0; i < J.bookmarks.length; i++) {
				if (J.bookmarks[i] != null && J.bookmarks[i].length() >= 1) {
					String[] bm = J.bookmarks[i].split("\\^");
					for (int j = 0; j < bm.length; j++) {
						bms[j][i] = bm[j];
					}
				} else {
					bms[0][i] = "0";bms[1][i] = "0";bms[2][i] = "0";bms[3][i] = "";
				}
			}
			
			// Preselects the first slot that has a title; if none has one, the selection stays at
			// 0.
			for (int i = 0; i < J.bookmarks.length; i++) {
				if (bms[3][i] != null && bms[3][i].length() > 0) {
					selectedBookmark = i;
					break;
				}
			}
			AlertDialog alertDialog = new AlertDialog.Builder(Cover.this)
					.setIcon(R.drawable.icon_bookmark)
					.setTitle(R.string.bm_list)
					.setSingleChoiceItems(bms[3], selectedBookmark,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only records the choice; the read button acts on it.
									selectedBookmark = which;						
								}
							})
					.setPositiveButton(R.string.bm_read,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A blank title marks an unused slot, so the read button then
									// just closes the dialog.
									if (bms[3][selectedBookmark].length() > 0) {
										dialog.dismiss();
										openBookmark(bms[0][selectedBookmark], bms[1][selectedBookmark], bms[2][selectedBookmark]);
									} else {
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			alertDialog.show();  
			
			return;
		} catch (Exception e) {

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids reuse the DIALOG_ constants. The first item's label depends on the J.fullScreen
		// state at the time the menu is built.
		menu.add(Menu.NONE, DIALOG_FULLSCREEN, 0, J.fullScreen ? R.string.app_screen1
				: R.string.app_screen2).setIcon(R.drawable.icon_setup);
		menu.add(Menu.NONE, DIALOG_ABOUT, 1, R.string.app_aboutus).setIcon(R.drawable.icon_us);
		menu.add(Menu.NONE, DIALOG_QUIT, 2, R.string.app_quit).setIcon(R.drawable.icon_close);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than full screen or quit, which here is only the about item, opens the
		// about dialog.
		if (item.getItemId() == DIALOG_FULLSCREEN) {
			fullScreen();
		} else if (item.getItemId() == DIALOG_QUIT) {
			J.showExit(this);
		} else {
			J.showAbout(this);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The handler is created with the activity on the main thread, so messages sent from the
	 * timer's thread are handled there, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPopupWindow();
				break;
			case 2:
				loadTopic();
				break;
			}
		}
	};

	/**
	 * Posts message 1, so the popup is built on the main thread.
	 */
	private class initPopupWindow extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Posts message 2 for loadTopic; onCreate schedules it once.
	 */
	private class initData extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
			// The only task is done, so the timer's thread may end.
			timer.cancel();
		}
	}
}
