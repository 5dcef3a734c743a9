/*
 * Hosts the main screen: four tab fragments (shelf, store, search, mine), created on first use and
 * shown one at a time, plus a delete button for editing the shelf. Tab clicks, local broadcasts
 * and onNewIntent all switch tabs through showFragmentAt, which refuses to switch while the delete
 * button is visible. On create it opens the shelf when offline or the store when online, restores
 * saved login values into SystemInfo, and applies online config that can hide the store tab.
 * Leaving needs two back presses within 1500 ms.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.fragment.GuGuBookShelfFragment;
import com.iflytek.ggread.fragment.GuGuBookStoreFragment;
import com.iflytek.ggread.fragment.GuGuSearchFragment;
import com.iflytek.ggread.fragment.GuGuUserCenterFragment;
import com.iflytek.ggread.recommend.RecommendAppManager;
import com.iflytek.ggread.service.BookUpdate;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;

public class GuGuMainActivity extends GuGuBaseActivity
  implements View.OnClickListener
{
  /**
   * Tab indices; onClick uses a tab's position in navigatorLayout as the index, so the tab views
   * must sit in this order.
   */
  public static final int FRAG_BOOK_SHELF = 0;
  public static final int FRAG_BOOK_STORE = 1;
  public static final int FRAG_MY = 3;
  public static final int FRAG_SEARCH = 2;
  TextView btnDeleteBook;
  private Animation enterAnim;
  /**
   * True for 1500 ms after a first back press; the handler's delayed message clears it.
   */
  boolean exist;
  Toast existToast;
  private Animation exitAnim;
  /**
   * Last requested tab, recorded even when showFragmentAt returns early.
   */
  private int mCurrentFragmentIndex = 0;
  /**
   * Fragments created so far, keyed by tab index; each is added to the container once.
   */
  private SparseArray<Fragment> fragments = new SparseArray<>();
  private boolean isResume;
  private LinearLayout navigatorLayout;
  boolean showBookStore = true;
  /**
   * Registered in onStart and unregistered in onDestroy; a store request falls back to search when
   * the store tab is hidden.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE".equals(action))
      {
        if (GuGuMainActivity.this.showBookStore)
          GuGuMainActivity.this.showFragmentAt(FRAG_BOOK_STORE);
        else
          GuGuMainActivity.this.showFragmentAt(FRAG_SEARCH);
      }
      else if ("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN".equals(action))
      {
        // Show and hide both toggle, so the result depends on the button's current visibility.
        GuGuMainActivity.this.toggleDeleteBtn();
      }
      else if ("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN".equals(action))
      {
        GuGuMainActivity.this.toggleDeleteBtn();
      }
      else if ("com.iflytek.ggread.ACTION_SELECT_BOOKS".equals(action))
      {
        // The selected count labels the button, which is disabled at 0.
        int i = intent.getIntExtra("selectedBookNumber", 0);
        GuGuMainActivity.this.btnDeleteBook.setText(GuGuMainActivity.this.getString(R.string.book_delete, i));
        GuGuMainActivity.this.btnDeleteBook.setEnabled(i != 0);
      }
    }
  };
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      GuGuMainActivity.this.exist = false;
    }
  };

  /**
   * Reports a page view for the current tab only while resumed; other indices report nothing.
   */
  private void flowerCollect()
  {
    if (this.isResume)
      switch (this.mCurrentFragmentIndex)
      {
      default:
        return;
      case FRAG_BOOK_SHELF:
        BookPageHelper.onClick("PAGE_BOOK_SHELF");
        return;
      case FRAG_BOOK_STORE:
        BookPageHelper.onClick("PAGE_BOOK_STORE");
        return;
      case FRAG_SEARCH:
        BookPageHelper.onClick("PAGE_BOOK_SEARCH");
        return;
      case FRAG_MY:
        BookPageHelper.onClick("PAGE_MINE");
        return;
      }
  }

  /**
   * Visibility changes only when each animation ends, so during the exit animation the button is
   * still visible and tab switching stays blocked.
   */
  private void initAnim()
  {
    this.exitAnim = AnimationUtils.loadAnimation(this, R.anim.book_shelf_delete_btn_exit);
    this.exitAnim.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        GuGuMainActivity.this.btnDeleteBook.setVisibility(View.GONE);
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    this.enterAnim = AnimationUtils.loadAnimation(this, R.anim.book_shelf_delete_btn_enter);
    this.enterAnim.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        GuGuMainActivity.this.btnDeleteBook.setVisibility(View.VISIBLE);
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
  }

  /**
   * Creates a tab's fragment on first request and adds it to the container; later requests reuse
   * the stored one.
   */
  private void prepareFragments(int index)
  {
    Fragment fragment = this.fragments.get(index);
    if (fragment == null)
    {
      if (index == FRAG_BOOK_SHELF)
        fragment = new GuGuBookShelfFragment();
      else if (index == FRAG_BOOK_STORE)
        fragment = new GuGuBookStoreFragment();
      else if (index == FRAG_SEARCH)
        fragment = GuGuSearchFragment.newInstance(VersionInfo.PLUGIN_CONTENT_SEARCH_URL);
      else if (index == FRAG_MY)
        fragment = new GuGuUserCenterFragment();
      this.fragments.put(index, fragment);
      getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
    }
  }

  public static void startClearTop(Activity activity)
  {
    Intent intent = new Intent(activity, GuGuMainActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP together with FLAG_ACTIVITY_SINGLE_TOP reuses an existing instance,
    // which then gets onNewIntent.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent);
  }

  /**
   * When an existing instance is reused, onNewIntent opens the tab named by the index extra.
   */
  public static void startClearTop(Activity activity, int index)
  {
    Intent intent = new Intent(activity, GuGuMainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("fragmentIndex", index);
    activity.startActivity(intent);
  }

  // The online config decides per channel whether the book store tab is shown
  final void showBookStoreOrNot()
  {
    try
    {
      int minVersionCode = Integer.parseInt(FlowerCollector.getOnlineParams(this, "show_bookstore_versionCode"));
      if (IflyHelper.getVersionCode() >= minVersionCode)
      {
        String str = FlowerCollector.getOnlineParams(this, "show_bookstore_" + IflyHelper.getChannel());
        if (!TextUtils.isEmpty(str))
        {
          if (Boolean.parseBoolean(str))
          {
            this.showBookStore = true;
            findViewById(R.id.tab2).setVisibility(View.VISIBLE);
            showFragmentAt(FRAG_BOOK_STORE);
          }
          else
          {
            this.showBookStore = false;
            findViewById(R.id.tab2).setVisibility(View.GONE);
            showFragmentAt(FRAG_SEARCH);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Switches tabs: refreshes books for the shelf, marks the matching navigator child selected,
   * then in one transaction hides every other created fragment, shows the target and reports the
   * page view.
   */
  final void showFragmentAt(int index)
  {
    this.mCurrentFragmentIndex = index;
    if (this.btnDeleteBook.getVisibility() == View.VISIBLE)
      return;
    if (index == FRAG_BOOK_SHELF)
      updateBook();
    prepareFragments(index);
    for (int i = 0; i < this.navigatorLayout.getChildCount(); i++)
      this.navigatorLayout.getChildAt(i).setSelected(index == i);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    for (int j = 0; j < this.fragments.size(); j++)
    {
      int k = this.fragments.keyAt(j);
      if (index == k)
        continue;
      transaction.hide(this.fragments.get(k));
    }
    transaction.show(this.fragments.get(index));
    transaction.commit();
    flowerCollect();
  }

  /**
   * Chooses exit or enter from the current visibility; entering resets the label to a count of 0.
   */
  final void toggleDeleteBtn()
  {
    if (this.btnDeleteBook.getVisibility() == View.VISIBLE)
    {
      this.btnDeleteBook.startAnimation(this.exitAnim);
    }
    else
    {
      this.btnDeleteBook.setText(getString(R.string.book_delete, 0));
      this.btnDeleteBook.startAnimation(this.enterAnim);
    }
  }

  private void updateBook()
  {
    if (IflyHelper.isConnectNetwork(this.context))
      new BookUpdate().proc();
  }

  public void onBackPressed()
  {
    // A second back press within 1500 ms finishes the activity and ends the process with
    // System.exit(0). Otherwise a long toast (LENGTH_LONG) warns first.
    if (this.exist)
    {
      this.exist = false;
      this.existToast.cancel();
      finish();
      System.exit(0);
    }
    else
    {
      // The toast is built once and reused, so the second press cancels the same one.
      if (this.existToast == null)
        this.existToast = Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_LONG);
      this.exist = true;
      Message message = this.handler.obtainMessage();
      this.handler.sendMessageDelayed(message, 1500L);
      this.existToast.show();
    }
  }

  public void onClick(View view)
  {
    int i = view.getId();
    // Only the four tabs and the delete button react; other ids are ignored.
    if ((i != R.id.tab1) && (i != R.id.tab2) && (i != R.id.tab3) && (i != R.id.tab4))
    {
      if (i == R.id.btn_book_delete)
      {
        Intent intent = new Intent("com.iflytek.ggread.ACTION_DELETE_BOOK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      }
      return;
    }
    showFragmentAt(this.navigatorLayout.indexOfChild(view));
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gugu_activity_main);
    this.navigatorLayout = ((LinearLayout)findViewById(R.id.tabLayout));
    this.btnDeleteBook = ((TextView)findViewById(R.id.btn_book_delete));
    this.btnDeleteBook.setOnClickListener(this);
    // Offline starts on the shelf; online starts on the store and also requests recommendation
    // data.
    if (!IflyHelper.isConnectNetwork(this.context))
    {
      showFragmentAt(FRAG_BOOK_SHELF);
    }
    else
    {
      showFragmentAt(FRAG_BOOK_STORE);
      RecommendAppManager.getIntence(this.context).getRecommendData();
    }
    // showFragmentAt above reads only the button's visibility, so the animations can be loaded
    // afterwards.
    initAnim();
    IflySetting setting = IflySetting.getInstance();
    // A failure while reading stops the remaining assignments, leaving any earlier ones in place.
    try
    {
      SystemInfo.pluginUserlID = setting.getString("pluginUserlID");
      SystemInfo.userAccount = setting.getString("userAccount");
      SystemInfo.pluginToken = setting.getString("pluginToken");
      SystemInfo.loginType = setting.getSetting("loginType", 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    updateBook();
    // The check runs once now on the config already at hand and again when the online update
    // finishes.
    FlowerCollector.updateOnlineConfig(this, new FlowerCollector.FlowerCollectorListener()
    {
      public void onUpdateFinished()
      {
        GuGuMainActivity.this.showBookStoreOrNot();
      }
    });
    showBookStoreOrNot();
  }

  public void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    super.onDestroy();
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Without an index extra, as from the one-argument startClearTop, the shelf opens.
    showFragmentAt(intent.getIntExtra("fragmentIndex", FRAG_BOOK_SHELF));
  }

  public void onPause()
  {
    super.onPause();
    BookPageHelper.onEnd();
    FlowerCollector.onPause(this);
    // isResume gates flowerCollect, so tab switches while paused report nothing.
    this.isResume = false;
  }

  public void onResume()
  {
    super.onResume();
    this.isResume = true;
    FlowerCollector.onResume(this);
    flowerCollect();
  }

  protected void onStart()
  {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE");
    filter.addAction("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN");
    filter.addAction("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN");
    filter.addAction("com.iflytek.ggread.ACTION_SELECT_BOOKS");
    // Unregistering first keeps a single registration when onStart runs again after onStop.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, filter);
  }
}
