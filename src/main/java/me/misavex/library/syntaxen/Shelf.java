/*
 * Shows a text list with one row per J.books entry and, on a tap, restores the saved reading place
 * from J.reads to open either Chapter or Content. onCreate sets up the window, stores itself in
 * J.uuShelf and binds the list through initListView and doAdapter. The menu button and the options
 * menu lead to Cover, an orientation toggle, J.showAbout or J.showExit, and Back goes to Cover.
 * Each of showCover, showContent and showChapter starts the next activity and then finishes this
 * one, so the shelf does not stay beneath it.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shelf extends Activity {
	private ListAdapter adapterList;
	/**
	 * Raw list of maps, one per J.books row, each holding the keys "icon" and "text" that the
	 * SimpleAdapter reads.
	 */
	private List itemsContent;
	private ListView listView;

	/**
	 * These four constants serve as menu item ids in onCreateOptionsMenu and
	 * onOptionsItemSelected; onCreateDialog only delegates and does not use them.
	 */
	private static final int DIALOG_QUIT = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_COVER = 3;
	private static final int DIALOG_SCREEN = 4;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title bar, like the full-screen flag, has to happen before setContentView,
		// because Android rejects requestWindowFeature once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 无边框全屏，注意必须在setContentView前
		if (J.fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.shelf_list);
		J.uuShelf = this;
		// 菜单
		Button btnMenu = (Button) findViewById(R.id.menuBtnShelf);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// 定位
		listView = (ListView)findViewById(R.id.ListViewBooks);
		// listView must be found first, because doAdapter inside initListView sets the adapter on
		// it.
		initListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the default finish does not run; showCover
			// navigates to Cover and finishes instead.
			bRet = true;
			showCover();
		}else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 切换横竖屏
	private void screen() {
		// 切换屏幕方向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)// 相反道理是一样的
		{
			// Only the two known orientations are flipped; any other reported value leaves the
			// requested orientation unchanged.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void showCover() {
		Intent intent = new Intent();
		intent.setClass(Shelf.this, Cover.class);
		startActivity(intent);
		this.finish();
	}
	private void showContent() {
		Intent intent = new Intent();
		intent.setClass(Shelf.this, Content.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 把这个Activity提到Activity栈顶
		startActivity(intent);
		this.finish();
	}
	private void showChapter() {
		// Only the Chapter route calls J.readContentXML before starting; showContent starts
		// Content directly.
		J.readContentXML(this);
		Intent intent = new Intent();
		intent.setClass(this, Chapter.class);
		startActivity(intent);
		this.finish();
	}

	// 读取图片
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		return bitmap;
	}

	private void initListView() {
		doAdapter();
		// 列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
				J.currentBook = index;
				// 取出读到的位置
				try {
					// An entry such as "3^120" splits on the caret into chapter 3 and word 120; an
					// empty entry, a missing second part or non-numeric text all end with both
					// values at 0.
					if (J.reads[index].length() > 0) {
						String[] word = J.reads[index].split("\\^");
						J.currentChapter = Integer.parseInt(word[0]);
						J.currentWord = Integer.parseInt(word[1]);
					} else {
						J.currentChapter = 0;
						J.currentWord = 0;
					}
				}catch(Exception e){
					// A malformed entry counts as no saved place.
					J.currentChapter = 0;
					J.currentWord = 0;
				}
				// A saved chapter above 0 resumes in Chapter; otherwise the book opens in Content.
				if (J.currentChapter > 0) {
					showChapter();
				} else {
					showContent();
				}
			}
		});
	}

	private void doAdapter() {
		// binding data
		itemsContent = new ArrayList();
		for (int i = 0; i < J.books.length; i++) {
			Map m = new HashMap<String, Object>();
			m.put("text", J.books[i][1]);
			// The "icon" value is the 1-based row number as text, so the third row gets "3.".
			m.put("icon", (i + 1) + ".");
			itemsContent.add(m);
		}
		if (itemsContent == null)
			J.showMessage(Shelf.this, "信息提示", "读取图书目录出错，请重试！");
		if (itemsContent != null) {
			// Keys map to views by position: "icon" fills R.id.text1 and "text" fills R.id.text2.
			adapterList = new SimpleAdapter(this, itemsContent, R.layout.row_shelf, new // ListItem的XML实现
					String[] { "icon", "text" }, new int[] { R.id.text1, R.id.text2 });
			listView.setAdapter(adapterList);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	// 主菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DIALOG_COVER, 0, R.string.go_cover).setIcon(R.drawable.icon_home);
		menu.add(0, DIALOG_SCREEN,1, R.string.app_screen).setIcon(R.drawable.icon_s);
		menu.add(0, DIALOG_ABOUT, 2, R.string.app_aboutus).setIcon(R.drawable.icon_us);
		menu.add(0, DIALOG_QUIT, 3, R.string.app_quit).setIcon(R.drawable.icon_close);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == DIALOG_COVER) {
			showCover();
		}else if (item.getItemId() == DIALOG_SCREEN) {
			screen();
		} else if (item.getItemId() == DIALOG_ABOUT) {
			// 显示对话框
			J.showAbout(this);
		}  else {
			// Every id other than the three checked above, including DIALOG_QUIT, ends in
			// J.showExit.
			J.showExit(this);
		}
		// The superclass result is returned whichever branch ran, so the handled item is not
		// reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

}
