/*
 * Shows the same entries as a grid of cover images: onCreate decodes one bitmap per J.books row
 * from the asset named in column 4 and hands the array to ShelfAdapter. A tap restores the saved
 * place from J.reads and opens Chapter or Content. Back and the options menu go to Cover, toggle
 * orientation, or call J.showAbout or J.showExit. Each navigation method finishes this activity
 * after starting the next.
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
import android.widget.GridView;

import java.io.IOException;
import java.io.InputStream;

public class ShelfGallery extends Activity {
	/**
	 * These constants are menu item ids only; onCreateDialog just delegates to the superclass.
	 */
	private static final int DIALOG_QUIT = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_COVER = 3;
	private static final int DIALOG_SCREEN = 4;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title bar must come before setContentView, just as the full-screen flag
		// must.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 无边框全屏，注意必须在setContentView前
		if (J.fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.myshelf);
		// 菜单
		Button btnMenu = (Button) findViewById(R.id.menuBtnShelf);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// gallery
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// Sized to J.books, so ShelfAdapter reports exactly one cell per row.
		Bitmap[] mBitArray = new Bitmap[J.books.length];
		for (int i = 0; i < mBitArray.length; i++) {
			try {
				mBitArray[i] = this.getBitmapFromAsset(J.books[i][4]);
			} catch (IOException e) {
				// A missing asset leaves that slot null and the loop moves on, so the grid still
				// shows a cell for the entry.
				e.printStackTrace();
			}
		}
		gridview.setAdapter(new ShelfAdapter(this, mBitArray));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				J.currentBook = position;
				// 取出读到的位置
				try {
					// For example, "5^40" gives chapter 5 and word 40; empty, half-filled or
					// non-numeric entries leave both at 0 through the else branch or the catch.
					if (J.reads[position].length() > 0) {
						String[] word = J.reads[position].split("\\^");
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and replaced by a move to Cover, which also finishes this activity.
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
			// Only landscape and portrait are toggled; any other orientation value requests
			// nothing.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void showCover() {
		Intent intent = new Intent();
		intent.setClass(ShelfGallery.this, Cover.class);
		startActivity(intent);
		this.finish();
	}
	private void showContent() {
		Intent intent = new Intent();
		intent.setClass(ShelfGallery.this, Content.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 把这个Activity提到Activity栈顶
		startActivity(intent);
		this.finish();
	}
	private void showChapter() {
		// The Chapter route alone calls J.readContentXML before starting the next activity.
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
		// The stream is closed once decoded; decodeStream returns null rather than throwing when
		// the data cannot be decoded.
		istr.close();
		return bitmap;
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
			// Any id not matched above, DIALOG_QUIT included, leads to J.showExit.
			J.showExit(this);
		}
		return super.onOptionsItemSelected(item);
	}

}
