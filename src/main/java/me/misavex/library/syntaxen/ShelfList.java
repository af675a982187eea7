/*
 * Shows the book shelf as a numbered list and opens the chosen book where the reader left off. A
 * row tap sets J.currentBook and parses the saved "chapter^word" entry into J.currentChapter and
 * J.currentWord. It then opens Chapter when a chapter is saved, or Content otherwise. The Back key
 * and the Home menu item return to Cover. Each screen change finishes this activity, so it does
 * not stay on the back stack.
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

public class ShelfList extends Activity{
	/**
	 * These constants are used only as options menu item ids, which onOptionsItemSelected matches
	 * against.
	 */
	private static final int	DIALOG_QUIT			= 1;
	private static final int	DIALOG_ABOUT		= 2;
	private static final int	DIALOG_COVER		= 3;
	private static final int	DIALOG_SCREEN		= 4;
	
	private ListView	listView;
	private ListAdapter adapterList; 
	private	List 		itemsContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(J.fullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.shelf_list);
		
		Button btnMenu=(Button)findViewById(R.id.menuBtnShelf);
		btnMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		listView=(ListView)findViewById(R.id.ListViewBooks);
		initListView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		// Back is consumed by returning true, and goes to Cover instead of closing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showCover();
			exit = true;
		}else
			exit = super.onKeyDown(keyCode, event);
		return exit;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void screen(){
		Configuration config = getResources().getConfiguration();
	    // Flips the orientation, landscape to portrait and portrait to landscape; any other
	    // orientation value leaves the request unchanged.
	    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	}
	
	private void showCover(){
		Intent intent=new Intent();
		intent.setClass(this, Cover.class);
		startActivity(intent);
		finish();
	}
	
	private void showContent(){
		Intent intent=new Intent();
		intent.setClass(this, Content.class);
		// REORDER_TO_FRONT brings an existing Content activity forward rather than stacking a new
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	private void showChapter(){
		J.readContentXML(this);
		Intent intent=new Intent();
		intent.setClass(this, Chapter.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Get bitmap from Assets
	 */
	private Bitmap getBitmapFromAsset(String fileName) throws IOException{
        AssetManager assetManager = getAssets();
        InputStream inputStream = assetManager.open(fileName);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap;
    }
	
	private void initListView(){
		doAdapter();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	
            	// The position indexes J.books and J.reads directly, so both arrays must keep the
            	// same row order that doAdapter used to build the list.
            	J.currentBook = position;
            	
            	// saved reading position is stored as "chapter^word"
            	try {
	            	if(J.reads[position].length()>0){
		            	// For example, "3^120" gives chapter 3 and word 120. An entry without '^'
		            	// makes cs[1] throw, which the catch below turns into chapter 0, word 0.
		            	String[] cs = J.reads[position].split("\\^");
		            	J.currentChapter = Integer.parseInt(cs[0]);
		            	J.currentWord = Integer.parseInt(cs[1]);
	            	}else{
		    			J.currentChapter = 0;
		    			J.currentWord = 0;
	            	}
            	} catch (Exception e) {
            		// A malformed entry counts as no saved place.
            		J.currentChapter = 0;
            		J.currentWord = 0;
            	}
            	
            	// Chapter 0 means no saved place, so an entry such as "0^50" still opens Content
            	// and its word offset is not used.
            	if(J.currentChapter>0)
            		showChapter();
            	else
            		showContent();
            }
        });
	}
	
	@SuppressWarnings("unchecked")
	private void doAdapter(){
		itemsContent = new ArrayList();
		Map mapContent;
		
		// Each row's "icon" is a 1-based label such as "1." for index 0, and its "text" is column
		// 1 of that book's entry.
		for(int i = 0; i < J.books.length; i++){
			mapContent = new HashMap();
			mapContent.put("text", J.books[i][1]);
			mapContent.put("icon", (i+1)+".");
			itemsContent.add(mapContent);
		}

		if(itemsContent == null)
			J.showMessage(this, "信息提示", "读取图书目录出错，请重试！");
		else{			
			// The key order "icon", "text" maps, by position, to R.id.text1 and R.id.text2 in
			// row_shelf.
			adapterList=new SimpleAdapter(this, itemsContent, R.layout.row_shelf, new String[] {"icon", "text" }, 
		                new int[] {R.id.text1, R.id.text2 });
			listView.setAdapter(adapterList);
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,DIALOG_COVER,0,R.string.go_cover).setIcon(R.drawable.icon_home);
		menu.add(0,DIALOG_SCREEN,1,R.string.app_screen).setIcon(R.drawable.icon_s);
		menu.add(0,DIALOG_ABOUT,2,R.string.app_aboutus).setIcon(R.drawable.icon_us);
		menu.add(0,DIALOG_QUIT,3,R.string.app_quit).setIcon(R.drawable.icon_close);
		
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == DIALOG_QUIT) {
        	J.showExit(this);
        }else if (item.getItemId() == DIALOG_ABOUT) {
        	J.showAbout(this);
        }else if (item.getItemId() == DIALOG_COVER) {
        	showCover();
        }else if (item.getItemId() == DIALOG_SCREEN) {
        	screen();
        }else {
        	J.showExit(this);
        }
        
        return super.onOptionsItemSelected(item);
    }
}
