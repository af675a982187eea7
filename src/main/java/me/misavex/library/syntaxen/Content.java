/*
 * Shows the current book's table of contents as an expandable list and moves the reader to the
 * chapter, cover or shelf screens. onCreate prepares the window and title, then initListView calls
 * doAdapter, which loads the contents through J.readContentXML and splits the rows of J.content
 * into group labels and per-group child labels. ExpandableAdapter reads those labels straight from
 * the activity's fields. A child click turns its group and child position back into a row index in
 * J.content, stores it in J.currentChapter and opens Chapter. Shared state lives in static fields
 * of J: the book list, current book and chapter, the full-screen flag and this activity itself.
 */
package me.misavex.library.syntaxen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Content extends Activity {
   private ExpandableListView expandableListView;
   /**
    * Label of each group row in the order it appears in J.content; index i here matches index i in
    * childArray.
    */
   private List<String> groupArray;
   /**
    * One list of child labels per group, filled by doAdapter and read by the adapter by group
    * position, then child position.
    */
   private List<List<String>> childArray;
   /**
    * These values serve as options-menu item ids; DIALOG_QUIT is never tested by name but reaches
    * the final else branch of onOptionsItemSelected, which shows the exit prompt.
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
      // Window features must be requested before setContentView, so this order is required.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (J.fullScreen) {
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN );
      }
      setContentView(R.layout.contentexpand);
      // Stores this activity in a static field of J, where code outside this class can reach it.
      J.uuContent = this;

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
      // Column 1 of the current book's row is the title; J.currentBook must be a valid index into
      // J.books.
      tvTitle.setText(J.books[J.currentBook][1]);
      // 获取列表框
      expandableListView = (ExpandableListView) findViewById(R.id.expandList);
      // Runs after expandableListView is assigned, because doAdapter and the click listener both
      // use it.
      initListView();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back is consumed (result stays true) and replaced by navigation: to the shelf when more
       // than one book exists, otherwise to the cover. Both targets finish this activity; all
       // other keys get the default handling.
       boolean result=true;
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
    // Requests the orientation opposite to the current one; if the configuration reports neither
    // landscape nor portrait, nothing is requested.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  };
  private void showCover(){
        Intent intent = new Intent();
        intent.setClass(Content.this, Cover.class);
        startActivity(intent);
        // Finishing removes the contents screen from the back stack, so Back from the cover does
        // not return here.
        Content.this.finish();        
  };
   private void showShelf(){
       Intent intent = new Intent();
       intent.setClass(Content.this, Shelf.class);
       startActivity(intent);
       Content.this.finish();
   };
   /**
    * Unlike showCover and showShelf, this keeps the activity open, so Back from Chapter returns to
    * the contents.
    */
   private void showChapter(){
        Intent intent = new Intent();
        intent.setClass(Content.this, Chapter.class);
        startActivity(intent);
   };

   private void initListView() {
       // If loading fails, no adapter is set, but the click listener is still attached.
       doAdapter();
       expandableListView.setOnChildClickListener(
               new ExpandableListView.OnChildClickListener() {
                 @Override
                 public boolean onChildClick(ExpandableListView parent, View v,
                       int groupPosition, int childPosition, long id) {
                    // Turns the clicked group and child position into a row index of J.content.
                    // idx always equals i when tested, and igroup counts group rows (column 2 is
                    // "0") seen so far, so the first non-group row reached once group
                    // groupPosition has been entered is that group's first child. Example: rows
                    // G,c,c,G,c,c and a click on group 1, child 1: the second G makes igroup 2 at
                    // i=3, row 4 passes the test, and the result is 4 + 1 = 5, the row of that
                    // child.
                    int idx = 0;
                    int igroup = 0;
                     for (int i = 0; i < J.content.length; i++) {
                         if (J.content[i][2].equals("0")) {
                             igroup++;
                         } else if (igroup > groupPosition) {
                             // Group rows are counted too, so this is a row index into J.content,
                             // not a count of chapters.
                             J.currentChapter = idx + childPosition;
                             break;
                         }
                         idx++;
                     }
                     // Any exception from starting Chapter is swallowed, leaving the user on the
                     // contents list.
                     try {
                         showChapter();
                     } catch (Exception ex) {
                     }
                     // Returning false tells ExpandableListView the click was not handled here.
                     return false;
                 }
              });
   }

   private void doAdapter() {
       // Only the null check uses the returned list; the groups are built from J.content, which
       // must already hold the loaded rows.
       List itemsContent = J.readContentXML(this);

       if (itemsContent == null) {

           // On failure groupArray and childArray stay unset and no adapter is attached.
           J.showMessage(this, "信息提示", "读取图书目录出错，请重试！");
       } else {
           groupArray = new ArrayList<String>();
           childArray = new ArrayList<List<String>>();

           List<String> child = null;

           // Each row whose column 2 is "0" opens a new group labelled by column 5; every other
           // row adds its column 5 label to the group opened last. Example: flags 0,1,1,0,1 give
           // two groups with children [row 1, row 2] and [row 4].
           for (int i = 0; i < J.content.length; i++) {
               if (J.content[i][2].equals("0")) {
                   groupArray.add(J.content[i][5]);
                   // A group's child list is stored only when the next group starts, or after the
                   // loop for the last one, which keeps childArray aligned index for index with
                   // groupArray.
                   if (child != null) {
                       childArray.add(child);
                   }
                   child = new ArrayList<String>();

               } else {
                   child.add(J.content[i][5]);
               }
           }
           if (child != null) {
               childArray.add(child);
           }

           // The adapter reads groupArray and childArray directly, so both must be complete before
           // it is attached.
           ExpandableAdapter  adapterExpandable = new ExpandableAdapter(this);
                             expandableListView.setAdapter(adapterExpandable);
       }
   }

@Override
protected Dialog onCreateDialog(int id) {
    return super.onCreateDialog(id);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // The third argument is the sort order: cover (Menu.NONE, which is 0) comes first and quit (3)
    // comes last.
    menu.add(Menu.NONE, DIALOG_COVER, Menu.NONE, R.string.go_cover).setIcon(
            R.drawable.icon_home);
    // The shelf entry appears only when there is more than one book, matching the Back key rule.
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
        // Reached by DIALOG_QUIT and by any id not matched above.
        J.showExit(this);
    }
    return super.onOptionsItemSelected(item);
}

   /**
    * Adapter over the enclosing activity's groupArray and childArray; it keeps no copy, so it
    * shows them as doAdapter last left them.
    */
   public class ExpandableAdapter extends BaseExpandableListAdapter {

      Activity activity; /* 存放上下文 */

      public ExpandableAdapter(Activity act) {
         activity = act;

      }

      /* 返回指定位置的子节点数据 */
      @Override
      public Object getChild(int groupPosition, int childPosition) {
         String key = childArray.get(groupPosition).get(childPosition);

         return key;
      }

      /* 每个子节点的ID */
      @Override
      public long getChildId(int groupPosition, int childPosition) {
         // Ids are plain positions and hasStableIds returns false, so they are not promised to
         // survive a change to the data.
         return childPosition;
      }

      @Override
      public int getChildrenCount(int groupPosition) {
         int count = childArray.get(groupPosition).size();

         return count;
      }

      /* 绘新子节点视图 */
      @Override
      public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
         // convertView is ignored; every call builds a new TextView through getGenericView.
         String key = childArray.get(groupPosition).get(childPosition);

         return getGenericView(key);
      }

      /* 返回指定位置的父节点数据 */
      @Override
      public Object getGroup(int groupPosition) {
         return groupArray.get(groupPosition);
      }

      /* 获得父节点数目 */
      @Override
      public int getGroupCount() {
         return groupArray.size();
      }

      /* 返回指定ID的父节点ID */
      @Override
      public long getGroupId(int groupPosition) {
         return groupPosition;
      }

      @Override
      public boolean hasStableIds() {
         return false;
      }

      /* 绘新父节点视图 */
      @Override
      public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
         String key = groupArray.get(groupPosition);

         return getGenericView(key);
      }

      @Override
      public boolean isChildSelectable(int groupPosition, int childPosition) {
         return true;
      }

      /* 绘图函数 */
      public TextView getGenericView(String key) {
         // Layout parameters for the ExpandableListView
         AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
               ViewGroup.LayoutParams.FILL_PARENT, 64);

         // Width fills the parent. Height is fixed at 64 and left padding at 36, both raw pixel
         // values as LayoutParams and setPadding take them.
         TextView text = new TextView(activity);

         text.setLayoutParams(lp);
         // Center the text vertically
         text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         // Set the text left/padding
         text.setPadding(36, 0, 0, 0);
         text.setText(key);

         return text;
      }

   }  
}
