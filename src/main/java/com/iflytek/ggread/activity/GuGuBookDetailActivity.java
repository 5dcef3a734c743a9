/*
 * Hosts one web page in a CustomWebView with a title bar and pull-to-refresh. onCreate reads the
 * page URL, title and flags from the extras, configures the web view, and asks PageDownloader to
 * fetch the URL. The result returns through mPageDownloader, is wrapped as MSG_PAGE_LOAD_MSG and
 * sent through Dispatch to mUIHandler, which hides the loading dialog and loads the returned local
 * file. The back key and the title back button call the page's goBack script when the web view's
 * canGoBack is false.
 */
package com.iflytek.ggread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;
import com.obvelia.PushService;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 提供显示一个页面的容器
 */
public class GuGuBookDetailActivity extends GuGuBaseActivity implements GuGuTitleView.OnTitleViewClickListener, GuGuOnReloadListener, CustomWebView.CustomWebViewDelegate {
    /**
     * Also the Dispatch key returned by mUIHandler.getKey, so messages sent with it reach
     * mUIHandler.
     */
    private static final String TAG = GuGuBookDetailActivity.class.getSimpleName();
    /**
     * Kept so onClickReload can download the same page again.
     */
    private String url;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onCreate when the pending request URL is the login template; closing the page then
     * stores relogin and restarts the push service as configured.
     */
    public boolean isLogin;
    /**
     * 下载页面结果消息
     */
    private static final int MSG_PAGE_LOAD_MSG = 10300;
    /**
     * Only obj is used: it is passed on as a String, which mUIHandler treats as a local file path
     * and ignores when null.
     */
    IObserver mPageDownloader = new IObserver() {
        @Override
        public void onResultMsg(int what, int arg1, int arg2, Object obj) {
            sendPageLoadMsg((String) obj);
        }
    };

    /**
     * 发送页面下载结果消息
     *
     * @param err 结果信息
     */
    final void sendPageLoadMsg(String err) {
        // Sent with zero delay through Dispatch, tagged with TAG and bound to mUIHandler, so the
        // result is handled on the UI thread.
        Message atMsg = new Message();
        atMsg.what = MSG_PAGE_LOAD_MSG;
        atMsg.obj = err;
        Dispatch.getInstance().sendMessageDelayedUiThread(atMsg, 0, TAG, mUIHandler);
    }

    /**
     * Page load callbacks from the web view; onFailure and onPageLoadFinished go through
     * runOnUiThread before touching the toast, dialog or refresh spinner.
     */
    PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler() {
        @Override
        public void onStart() {
            showLoadingDialog(true);
        }

        @Override
        public void onPageNotFound() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onLoading(int getSize, int totalSize, int percent) {
        }

        @Override
        public void onFailure(final String err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GuGuBookDetailActivity.this, err, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onPageLoadFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    // Also stops the spinner started by a pull-to-refresh.
                    swipeRefreshLayout.setRefreshing(false);

                }
            });

        }
    };

    /**
     * Events raised by the web view through the delegate set in onCreate; action values other than
     * 1 and 2 are ignored.
     */
    @Override
    public void CustomWebViewEvent(CustomWebView webView, int action) {
        switch (action) {
            case 1: { // close the page
                if(isLogin){
                    SharedPreferences sp = getSharedPreferences("relogin",MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("relogin",true);
                    editor.apply();

                    //检测Push开关是否开启
                    Intent intent = new Intent(this, PushService.class);
                    // The push service is always stopped, then started again only when pushSwitch
                    // is 1; an unset switch reads as 0 and leaves it stopped.
                    stopService(intent);
                    SharedPreferences SPush = context.getSharedPreferences("PushState", MODE_PRIVATE);
                    int result = SPush.getInt("pushSwitch",0);
                    if (result==1) {
                        startService(intent);// 开启Service
                    }
                }
                finish();
            }
            break;
            case 2: { // hide the refresh button
                GuGuTitleView mTitleView = (GuGuTitleView) findViewById(R.id.titleView);
                if (mTitleView != null) {
                    // Hides title button 1 and redraws the title bar.
                    mTitleView.setButtonVisible(1, false);
                    mTitleView.invalidate();
                }
            }
            break;
        }

    }

    /** 消息，提示消息 */
    protected static final int MSG_TIP_TOAST = 10204;

    /**
     * Expects extras on the Intent, since bundle is read without a null check. Order matters: the
     * web view gets its load handler and custom data before its delegate, page type, title and URL
     * are set, and the download starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_book_detail);

        //返回页面，重新加载当前页面
        if(ServerInterface.currRequestUrl!=null){
            // The page counts as a login page only when the pending URL equals the plugin server
            // URL plus the login template path exactly.
            if (ServerInterface.currRequestUrl.equals(VersionInfo.PLUGIN_SERVER_URL+"template/user/login.vhtml")) {
                isLogin=true;
            }
            ServerInterface.setContextUrlInfo(this, ServerInterface.currRequestUrl, false);
            // Cleared so the pending URL is used by one page only.
            ServerInterface.currRequestUrl=null;
        }

        // set the background
        getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);

        Intent fIntent = getIntent();
        Bundle bundle = fIntent.getExtras();
        boolean loginReward = false;
        // Only the string "1" enables the login reward, which sets the web view's pageType to 1
        // below; null or any other value leaves it 0.
        String rewardStatus = bundle.getString("loginReward");
        if (rewardStatus != null && rewardStatus.equals("1")) {
            loginReward = true;
        }

        int pageType = 0;
        // login reward
        if (loginReward) {
            pageType = 1;
        }

        GuGuTitleView mTitleView = (GuGuTitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.progress_color)});
        swipeRefreshLayout.setOnRefreshListener(new GuGuBookRefreshListener(this));
        // displays the content area
        webView = (CustomWebView) findViewById(R.id.webView);
        webView.setWebViewHandler(mPageLoadStateHandler);
        webView.initCustomData(this);
        //这个地方主要是在Cus webview使用CutomWebViewDelegate，供子类用以实现相关功能
        webView.SetDelegate(this);
        this.setOnReloadListener(this);

        // set webview is page login interface js interface
        if (pageType == 1) {
            webView.pageType = 1;
        }

        webView.titleView = mTitleView;
        // set the title name
        String title = bundle.getString("contentname");
        // The title is set only when both the title view and a contentname extra exist.
        if (webView.titleView != null && title != null) {
            webView.titleView.setTitle(title, 0, 0, false);
        }
        url = bundle.getString("contenturl");
        webView.setCurrPageUrl(url);
        // links in this page do not open a new page when requested
        String openNewPage = bundle.getString("openNewPage");
        // Only the string "false", in any letter case, turns off new-page opening; a missing value
        // keeps the default.
        if (openNewPage != null && openNewPage.equalsIgnoreCase("false")) {
            webView.openNewPage = false;
        }
        String TYPE = bundle.getString("TYPE");
        // Hardware acceleration is turned off unless TYPE is exactly "BOOKDETAIL"; a missing TYPE
        // also turns it off.
        if (null == TYPE || !TYPE.equals("BOOKDETAIL")) {
            if (null != webView) {
                webView.disableHardwareAcc();
            }
        }
        // The result arrives asynchronously through mPageDownloader.
        PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);
    }

    @Override
    public void onDestroy() {
        // Clears this page's URL context and the cached book before the base class marks the
        // activity destroyed.
        ServerInterface.setContextUrlInfo(this,null, false);
        // set the information when exiting to null
        BookManager.getInstance().setCacheBook(null);
        super.onDestroy();
    }

    /**
     * Respond to click to return, return to the previous page
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // press to return to exit
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When canGoBack is false the key is consumed and the page's own goBack script runs;
            // otherwise back falls through to the default handling of the super class.
            if (!webView.canGoBack) {
                try {
                    webView.loadUrl("javascript:goBack()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics calls run in the reverse order of onResume: the page ends before the session
        // pauses.
        FlowerCollector.onPageEnd("PAGE_BOOK_DETAIL");
        FlowerCollector.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart("PAGE_BOOK_DETAIL");
    }

    @Override
    public void onClick(GuGuTitleView view, int index) {
        // Index 1 is the back button: with canGoBack true it hides the keyboard and closes,
        // otherwise the page's goBack script runs.
        if (index == 1) {
            // if the web view allows it, click return to exit the current page
            if (webView.canGoBack) {
                // hide the inputting panel
                KeyboardUtil.hide(this);
                finish();
            } else {
                // execute js to return to logic
                webView.loadUrl("javascript:goBack()");
            }
        }
    }

    @Override
    public void onClickReload() {
        // Downloads the same URL again; the result returns through mPageDownloader as in onCreate.
        PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);
    }

    /**
     * back to prepare for the page for processing
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 200 is acted on; every other result is left to
        // the super class.
        if (requestCode == 100 && resultCode == 200) {//登录后应该返回之前的页面，继续订购
            webView.onActivityResultToBookReadFeeChapter();
        }
    }

    /**
     * Replaces the web view that the title, back and refresh handlers use.
     */
    public void setWebView(CustomWebView webView_) {
        webView = webView_;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Handler registered with Dispatch under TAG. getTreaty creates the weak reference on first
     * call, and dispatchMsg reads mTreatyRef directly, so it needs getTreaty to have run first.
     */
    HandleListener mUIHandler = new HandleListener() {
        private WeakReference<GuGuBookDetailActivity> mTreatyRef = null;

        @Override
        public String getKey() {
            return TAG;
        }

        @Override
        public Reference<?> getTreaty() {
            if (mTreatyRef == null) {
                mTreatyRef = new WeakReference<GuGuBookDetailActivity>(GuGuBookDetailActivity.this);
            }
            return mTreatyRef;
        }

        @Override
        public void dispatchMsg(Message msg) {
            // Messages are dropped once the activity has been collected.
            GuGuBookDetailActivity protocol = mTreatyRef.get();
            if (protocol != null) {
                // process binding download callback messages
                int what = msg.what;
                switch (what) {
                    case MSG_PAGE_LOAD_MSG: {
                        String text = (String) msg.obj;
                        hideLoadingDialog();
                        if (text!=null) {
                            runOnUiThread(()->webView.getmWebView().loadUrl("file://"+text));
                        }
                    }
                    break;
                }
            }
        }
    };
}
