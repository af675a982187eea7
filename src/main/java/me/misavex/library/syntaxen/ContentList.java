/*
 * Shows the current book's table of contents as a flat list and moves between the chapter, cover
 * and shelf screens. onCreate sets up the window and title, then initListView has doAdapter load
 * the items through J.readContentXML and bind them with a SimpleAdapter. A row click stores the
 * row position in J.currentChapter and opens Chapter. Shared state such as the book list, current
 * book and full-screen flag lives in static fields of J.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.TextView;

import java.util.List;

public class ContentList extends Activity {
    private ListView listView;
    private ListAdapter adapterList; 
    /**
     * Items returned by J.readContentXML and handed to the adapter as its data source.
     */
    private List itemsContent;
    /**
     * Options-menu item ids; DIALOG_QUIT reaches only the final else branch of
     * onOptionsItemSelected.
     */
    private static final int DIALOG_QUIT = 1;
    private static final int DIALOG_ABOUT = 2;
    private static final int DIALOG_COVER = 3;
    private static final int DIALOG_SHELF = 4;
    private static final int DIALOG_SCREEN = 5;
    private static final int DIALOG_LASTTIME = 6;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (J.fullScreen) {
          getWindow().setFlags(
                  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                  WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        setContentView(R.layout.content);
        Button btnMenu = (Button) findViewById(R.id.menuBtnContent);
        // 弹出菜单
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        // 显示书名
        TextView tvTitle = (TextView) findViewById(R.id.TextViewBook);
        // Column 1 of row J.currentBook in J.books is the title, so J.currentBook must be in
        // range.
        tvTitle.setText(J.books[J.currentBook][1]);
        // 获取列表框
        listView = (ListView) findViewById(R.id.ListViewContents);                
        // listView must already be assigned, since the adapter and the click listener are both
        // attached to it.
        initListView();
    }

     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into navigation: shelf when more than one book exists,
        // otherwise cover, each finishing this activity.
        boolean result = true;
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             if (J.books.length >1) {
                 showShelf();
             }else{
                 showCover();
             }
         }else {
           result =  super.onKeyDown(keyCode, event);
         }
         return result;
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

  private void screen(){
    // Requests the orientation opposite to the current one; any other orientation value requests
    // nothing.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  };
  private void showCover(){
        Intent intent = new Intent();
        intent.setClass(ContentList.this, Cover.class);
        startActivity(intent);
        // Finishing keeps the contents screen out of the back stack behind the cover.
        ContentList.this.finish();        
  };
   private void showShelf(){
       Intent intent = new Intent();
       intent.setClass(ContentList.this, Shelf.class);
       startActivity(intent);
       ContentList.this.finish();
   };
   /**
    * The activity stays open, so Back from Chapter returns to this list.
    */
   private void showChapter(){
        Intent intent = new Intent();
        intent.setClass(ContentList.this, Chapter.class);
        startActivity(intent);
   };

   private void initListView() {
       // The click listener is attached even when loading failed and no adapter was set.
       doAdapter();
       listView.setOnItemClickListener(new  AdapterView.OnItemClickListener (){           
           @Override
           public void onItemClick(AdapterView<?> arg0, View arg1,  
                            int position, long arg3) {
               // The row position in itemsContent becomes J.currentChapter unchanged.
               J.currentChapter = position;
               // Exceptions from starting Chapter are swallowed, so the list stays on screen.
               try {
                   showChapter();
               } catch (Exception ex) {
               }
           }        
       });

   }

   private void doAdapter() {
        itemsContent = J.readContentXML(this);
        if (itemsContent == null) {
            // On failure a message is shown and the list gets no adapter.
            J.showMessage(this, "信息提示", "读取图书目录出错，请重试！");
        } else {
            // SimpleAdapter binds each item's "icon" value to R.id.text1 and its "text" value to
            // R.id.text2 in R.layout.row, so the items must be maps keyed by those names.
            adapterList = new SimpleAdapter(this, itemsContent,//数据源
                  R.layout.row,// ListItem的XML实现

                  //动态数组与ListItem对应的子项        
                  new String[] { "icon", "text" },

                  //ListItem的XML文件里面的两个TextView ID
                  new int[] { R.id.text1, R.id.text2 });
            listView.setAdapter(adapterList);
        }
   }


    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, DIALOG_COVER, Menu.NONE, R.string.go_cover).setIcon(
                R.drawable.icon_home);
        // The shelf entry appears only with more than one book, matching the Back key rule.
        if(J.books.length >1){
            menu.add(Menu.NONE, DIALOG_SHELF, 1, R.string.go_shelf).setIcon(
                  R.drawable.icon_stack);
        }
        menu.add(Menu.NONE, DIALOG_LASTTIME, 1, R.string.go_lastime).setIcon(
              R.drawable.icon_bookmark);
        menu.add(Menu.NONE, DIALOG_SCREEN, 1, R.string.app_screen).setIcon(
              R.drawable.icon_s);
       menu.add(Menu.NONE, DIALOG_ABOUT, 2, R.string.app_aboutus).setIcon(
             R.drawable.icon_us);
        menu.add(Menu.NONE, DIALOG_QUIT, 3, R.string.app_quit).setIcon(
                R.drawable.icon_close);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == DIALOG_COVER) {
            showCover();
        } else if (item.getItemId() == DIALOG_SHELF) {
            showShelf();
         } else if (item.getItemId() == DIALOG_SCREEN) {
            screen();
        
        } else if (item.getItemId() == DIALOG_LASTTIME) {
            // Reopens Chapter at whatever J.currentChapter already holds.
            showChapter();
        } else if (item.getItemId() == DIALOG_ABOUT) {
            J.showAbout(this);
        } else {
            // DIALOG_QUIT and any unmatched id show the exit prompt.
            J.showExit(this);
        }
        return super.onOptionsItemSelected(item);
    }

}
