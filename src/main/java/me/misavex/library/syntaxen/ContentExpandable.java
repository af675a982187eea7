/*
 * Shows the current book's table of contents as an expandable list and sends the reader to the
 * chapter, cover or shelf screens. onCreate sets up the window and title, then initListView has
 * doAdapter load the contents through J.readContentXML and split the rows of J.content into group
 * labels and matching lists of child labels, which the inner ExpandableAdapter reads from this
 * activity's fields. A child click is mapped back to a row index in J.content, saved in
 * J.currentChapter, and Chapter is opened. State is shared through static fields of J; unlike
 * Content, this activity does not store itself in J.uuContent.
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

public class ContentExpandable extends Activity {
   private ExpandableListView expandableListView;
   /**
    * Group labels in J.content order; position i pairs with childArray position i.
    */
   private List<String> groupArray;
   /**
    * Child labels for each group, built by doAdapter and indexed by the adapter first by group,
    * then by child.
    */
   private List<List<String>> childArray;
   /**
    * Used as options-menu item ids; DIALOG_QUIT is handled only by falling into the last else
    * branch of onOptionsItemSelected.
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
      // Has to come before setContentView, which is why the window is configured first.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (J.fullScreen) {
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN );
      }
      setContentView(R.layout.contentexpand);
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
      // The book title is column 1 of row J.currentBook of J.books, which must be in range.
      tvTitle.setText(J.books[J.currentBook][1]);
      // 获取列表框
      expandableListView = (ExpandableListView) findViewById(R.id.expandList);
      // expandableListView has to be found first; both the adapter setup and the click listener
      // use it.
      initListView();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back is swallowed (true is returned) and replaced by a move to the shelf when there are
       // several books, or to the cover when there is one; either way this activity finishes.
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
    // Flips between landscape and portrait by requesting the other one; any other reported
    // orientation leaves the request unchanged.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  };
  private void showCover(){
        Intent intent = new Intent();
        intent.setClass(ContentExpandable.this, Cover.class);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack once the cover is shown.
        ContentExpandable.this.finish();
  };
   private void showShelf(){
       Intent intent = new Intent();
       intent.setClass(ContentExpandable.this, Shelf.class);
       startActivity(intent);
       ContentExpandable.this.finish();
   };
   /**
    * This activity is not finished here, so returning from Chapter with Back comes back to the
    * contents.
    */
   private void showChapter(){
        Intent intent = new Intent();
        intent.setClass(ContentExpandable.this, Chapter.class);
        startActivity(intent);
   };

   private void initListView() {
       // When the contents cannot be read, no adapter is set, yet the listener below is still
       // registered.
       doAdapter();
       expandableListView.setOnChildClickListener(
               new ExpandableListView.OnChildClickListener() {
                 @Override
                 public boolean onChildClick(ExpandableListView parent, View v,
                       int groupPosition, int childPosition, long id) {
                   // Maps group and child position to a row of J.content. Because idx is
                   // incremented on every pass it equals i at each test, while igroup counts rows
                   // flagged "0" so far; the test first passes on the first child row of group
                   // groupPosition. Example: rows G,c,G,c,c,c and a click on group 1, child 2:
                   // igroup reaches 2 at i=2, row 3 passes, and currentChapter becomes 3 + 2 = 5.
                   int idx = 0;
                   int igroup = 0;
                     for (int i = 0; i < J.content.length; i++) {
                         if (J.content[i][2].equals("0")) {
                             igroup++;
                         } else if (igroup > groupPosition) {
                             // Group rows take part in the count, so the value is a J.content row
                             // index rather than a chapter number.
                             J.currentChapter = idx + childPosition;
                             break;
                         }
                         idx++;
                     }
                     // Exceptions from starting Chapter are discarded, so a failed launch leaves
                     // the list showing.
                     try {
                         showChapter();
                     } catch (Exception ex) {
                     }
                     // false reports the click as not handled to ExpandableListView.
                     return false;
                 }
              });
   }


   private void doAdapter() {
       // The returned list only decides success; group and child labels come from J.content, which
       // must already be loaded.
       List itemsContent = J.readContentXML(this);
       if (itemsContent == null) {
           // With an unreadable contents file the arrays stay unset and the list gets no adapter.
           J.showMessage(this, "信息提示", "读取图书目录出错，请重试！");
       } else {
           groupArray = new ArrayList<String>();
           childArray = new ArrayList<List<String>>();

           List<String> child = null;

           // Rows flagged "0" in column 2 begin a group labelled with column 5; any other row
           // appends its column 5 label to the newest group. Example: flags 0,1,0,1,1 give groups
           // with children [row 1] and [row 3, row 4].
           for (int i = 0; i < J.content.length; i++) {
               if (J.content[i][2].equals("0")) {
                   groupArray.add(J.content[i][5]);
                   // The finished child list is added when the next group opens, and the last one
                   // after the loop, so the two arrays stay the same length.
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

           // The adapter uses groupArray and childArray directly, so both are complete before it
           // is attached.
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
       // The third argument sets sort order: cover uses Menu.NONE (0), so it leads, and quit with
       // 3 comes last.
       menu.add(Menu.NONE, DIALOG_COVER, Menu.NONE, R.string.go_cover).setIcon(
               R.drawable.icon_home);
       // A shelf entry is offered only with more than one book, the same rule the Back key uses.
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
           // Opens Chapter at the chapter already stored in J.currentChapter.
           showChapter();
       } else if (item.getItemId() == DIALOG_ABOUT) {
           J.showAbout(this);
       } else {
           // DIALOG_QUIT and any unmatched id land here and show the exit prompt.
           J.showExit(this);
       }
       return super.onOptionsItemSelected(item);
   }

   /**
    * Reads the enclosing activity's groupArray and childArray live, without copying them.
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
          // Positions serve as ids, and hasStableIds returns false, so ids may change when the
          // data changes.
          return childPosition;
      }

      /* 返回子节点数据的数目 */
      @Override
      public int getChildrenCount(int groupPosition) {
          int count = childArray.get(groupPosition).size();

          return count;
      }

      /* 绘新子节点视图 */
      @Override
      public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
          // convertView is not reused; a fresh TextView is built for each child.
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

      /* 绘图函数, 根据key绘图 */
      public TextView getGenericView(String key) {
          // Layout parameters for the ExpandableListView
          AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 64);

          // Fills the parent's width with a fixed height of 64 and left padding of 36, both in raw
          // pixels.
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
