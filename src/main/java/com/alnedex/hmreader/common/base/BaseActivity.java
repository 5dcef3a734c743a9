/*
 * Common base for screens. Activity-for-result requests get generated request codes, and their
 * callbacks wait in a SparseArray until onActivityResult finds and removes them. Log extras read
 * from the intent build the page path handed to the next screen. The player-state broadcast is
 * heard only between onResume and onPause, and the single loading dialog is created lazily and
 * dismissed in onDestroy.
 */
package com.alnedex.hmreader.common.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.BrightnessUtils;

/**
 * Base of the hmreader screens. It starts activities for a result with a callback
 * ({@link FragmentHost}), knows its page for the logs (its name, the page it was opened from and
 * the path of pages that led here, passed on to the next screen by {@link #getLogBundle()}), and
 * shows toasts and a loading dialog.
 */
public class BaseActivity extends AppCompatActivity implements FragmentHost {

    /** Extras naming the page that opened a screen and the path of pages before it. */
    public static final String EXTRA_SOURCE_PAGE = "source.page";
    /**
     * Holds page names joined by "|", oldest first; getPagePath appends this page to it.
     */
    public static final String EXTRA_PAGE_PATH = "page.path";

    /**
     * Generated request codes count up from here, one per call.
     */
    private static final int FIRST_REQUEST_CODE = 0x100;

    /**
     * Null until onCreate sets it to this instance.
     */
    protected BaseActivity activity;
    protected Context appContext;

    /**
     * Pending callbacks keyed by request code. An entry lives from startActivityForResult until
     * its result arrives.
     */
    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;
    private ProgressDialog loadingDialog;
    /**
     * Never null, because setPageUrl maps null to "".
     */
    private String pageUrl = "";

    private static final String ACTION_PLAYER_STATE = "action.player.state";

    /**
     * Registered in onResume and unregistered in onPause, so it fires only while this screen is in
     * front. A missing extra reads as state 0.
     */
    private final BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayerStateChanged(intent.getIntExtra("player.state", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
    }

    @Override
    public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
        // Every call uses up a code, even without a callback, so codes do not repeat within this
        // activity instance. With a null callback the result arrives but is dropped.
        int requestCode = nextRequestCode++;
        if (callback != null) {
            resultCallbacks.put(requestCode, callback);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests made any other way find no entry and pass through untouched.
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            // The entry is removed before the callback runs, so each result is delivered only
            // once.
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        }
    }

    /** The web address this page shows, for the logs ("" when it shows none). */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl == null ? "" : pageUrl;
    }

    /** This page's name in the logs. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** The page this one was opened from ("" when unknown). */
    public String getSourcePage() {
        // A null intent or a missing extra gives "".
        String page = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_SOURCE_PAGE);
        return page == null ? "" : page;
    }

    /** The pages that led here, this one last, joined by "|". */
    public String getPagePath() {
        String path = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PAGE_PATH);
        // Page names are simple class names. Opened with path "Main|Shelf", a ReaderActivity gets
        // "Main|Shelf|ReaderActivity"; with no path it gets just "ReaderActivity".
        return path == null || path.length() == 0 ? getPageName() : path + "|" + getPageName();
    }

    /** The extras that tell the next screen where it was opened from. */
    public Bundle getLogBundle() {
        Bundle bundle = new Bundle();
        // The next screen sees this page as its source and this path as its path, so its own
        // getPagePath appends one more name.
        bundle.putString(EXTRA_SOURCE_PAGE, getPageName());
        bundle.putString(EXTRA_PAGE_PATH, getPagePath());
        return bundle;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Created once and reused afterwards. It cannot be cancelled, so only dismissLoading
            // closes it.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Skipped while the activity is finishing, since its window is going away.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** An error message as a toast. */
    public void showError(Context context, String message) {
        // A null message shows nothing. The toast uses the given context rather than this
        // activity.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The log extras an order started from this page carries. */
    public Bundle initPayParams() {
        return getLogBundle();
    }

    /** With useSaved the window takes the brightness chosen in the reading menu, else the system's. */
    public void applyBrightness(boolean useSaved) {
        BrightnessUtils.setBrightness(getWindow(),
                useSaved ? BrightnessUtils.getSavedBrightness() : BrightnessUtils.SYSTEM_BRIGHTNESS);
    }

    /**
     * The player's state (from its "action.player.state" broadcast, extra "player.state") while this
     * page is in front.
     */
    protected void onPlayerStateChanged(int state) {
    }

    /** A chapter the player reached must be bought before it plays; pages that play override this. */
    protected void buyChapterAndPlay(Book book, TextChapter textChapter) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Local broadcasts stay within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerStateReceiver,
                new IntentFilter(ACTION_PLAYER_STATE));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration after super.onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerStateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction, so the dialog does not outlive its activity.
        dismissLoading();
        super.onDestroy();
    }
}
