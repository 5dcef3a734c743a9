/*
 * Wraps one WebView and turns its callbacks into calls on the host's handlers. The constructor
 * builds the WebView, enables scripts and DOM storage, and installs a WebViewClient and a
 * WebChromeClient. Together they report start, progress, error and finish, and route link taps.
 * currPageUrl is shared by Refresh, which reloads it, and by link routing, which keeps links to
 * the same page in this view. loadError ties onReceivedError to the onPageFinished that follows
 * it. Every handler and listener is optional and is checked for null on each call. Call
 * initCustomData before links are tapped so that new pages start from the activity.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.util.NumberUtils;

/**
 * The app's page view: a WebView in a frame. It reports each page load to its host's
 * PageLoadStateHandler, WebViewHandler and net state listeners, opens linked pages in a new
 * GuGuBookDetailActivity unless openNewPage is off, opens read links (ggread://read) in the
 * reader, and gives the pages' scripts the object
 * {@link #JS_INTERFACE_NAME} to close the page, hide the refresh button and take over Back.
 */
public class CustomWebView extends FrameLayout {
    /** Name of the app's object in the pages' scripts. */
    public static final String JS_INTERFACE_NAME = "ggread";

    /**
     * Events a page sends to its host.
     */
    public interface CustomWebViewDelegate {
        /** action 1: close the page; 2: hide the title's refresh button. */
        void CustomWebViewEvent(CustomWebView webView, int action);
    }

    /** True: Back closes the page. False: the page's goBack() script handles Back. */
    public boolean canGoBack = true;
    /** 1: the login reward page. */
    public int pageType;
    /** True: a link opens its page in a new GuGuBookDetailActivity; false: in this view. */
    public boolean openNewPage = true;
    /** The host's title view. */
    public GuGuTitleView titleView;

    private WebView mWebView;
    /**
     * The last url given to loadUrl (scripts excepted) or to setCurrPageUrl. It is not updated
     * when the page navigates by itself.
     */
    private String currPageUrl;
    /**
     * Null until initCustomData is called. Until then, link taps start activities from
     * getContext().
     */
    private Activity activity;
    private CustomWebViewDelegate delegate;
    private PageLoadStateHandler pageLoadStateHandler;
    private WebViewHandler webViewHandler;
    private NetStateListener netStateListener;
    /** Set when the page being loaded has failed, so its end is not reported as loaded. */
    private boolean loadError;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The pages can call only the PageScript methods marked @JavascriptInterface, under the
        // name JS_INTERFACE_NAME.
        mWebView.addJavascriptInterface(new PageScript(), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared at each start, so an error on an earlier page does not hide this page's
                // loaded report.
                loadError = false;
                if (pageLoadStateHandler != null) {
                    pageLoadStateHandler.onStart();
                }
                if (netStateListener != null) {
                    netStateListener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the engine still finishes the page: only the end is reported.
                if (!loadError) {
                    if (pageLoadStateHandler != null) {
                        pageLoadStateHandler.onPageLoaded();
                    }
                    if (webViewHandler != null) {
                        webViewHandler.sendEmptyMessage(WebViewHandler.PAGE_LOADED);
                    }
                    if (netStateListener != null) {
                        netStateListener.onLoadEnd();
                    }
                }
                // Sent after both success and failure, so the host can end its loading state
                // either way.
                if (pageLoadStateHandler != null) {
                    pageLoadStateHandler.onPageLoadFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set before the handlers run, so the onPageFinished that follows skips the loaded
                // reports.
                loadError = true;
                if (pageLoadStateHandler != null) {
                    pageLoadStateHandler.onFailure(description);
                }
                if (netStateListener != null) {
                    netStateListener.onLoadError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context starter = activity != null ? activity : getContext();
                // For a link ending in ?contentid=12&source=3, the reader opens content 12 with
                // source 3; a missing or non-numeric source gives 0. Returning true keeps the
                // WebView from loading the link.
                if (url != null && url.startsWith("ggread://read")) {
                    Uri link = Uri.parse(url);
                    GuGuBookReadActivity.start(starter, link.getQueryParameter("contentid"), false,
                            NumberUtils.parseInt(link.getQueryParameter("source"), 0));
                    return true;
                }
                // A link back to the same page (a search with another keyword) stays here.
                if (!openNewPage || url == null || !url.startsWith("http") || pageOf(url).equals(pageOf(currPageUrl))) {
                    return false;
                }
                // Any other http link opens a new GuGuBookDetailActivity with the url in the extra
                // "contenturl", and this view stays on its page.
                starter.startActivity(new Intent(starter, GuGuBookDetailActivity.class)
                        .putExtra("contenturl", url).setAction(Intent.ACTION_VIEW));
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (pageLoadStateHandler != null) {
                    // Progress arrives as 0 to 100 and is passed on as the current value, a
                    // maximum of 100, and the percent.
                    pageLoadStateHandler.onLoading(newProgress, 100, newProgress);
                }
            }
        });
    }

    /**
     * Loads url; a "javascript:" url runs in the current page, any other becomes the current
     * page's url.
     */
    public void loadUrl(String url) {
        // Script urls leave currPageUrl alone, so Refresh reloads the page rather than running the
        // script again.
        if (url != null && !url.startsWith("javascript:")) {
            currPageUrl = url;
        }
        mWebView.loadUrl(url);
    }

    /**
     * Loads the page again: the current page url when reloadCurrPageUrl is set or nothing is
     * shown yet, else what the view shows; noCache fetches it from the server.
     */
    public void Refresh(boolean reloadCurrPageUrl, boolean noCache) {
        // The cache mode is a setting, so it stays in force for every later load until Refresh is
        // called again.
        mWebView.getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        // reload() needs a page already in the view, so before the first load the stored url is
        // loaded instead. When that url is null too, only the cache mode changes.
        if (reloadCurrPageUrl || mWebView.getUrl() == null) {
            if (currPageUrl != null) {
                mWebView.loadUrl(currPageUrl);
            }
        } else {
            mWebView.reload();
        }
    }

    /** The url without its query. */
    private static String pageOf(String url) {
        // "a/b?x=1" gives "a/b". Only the query is cut; a fragment stays.
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void setCurrPageUrl(String url) {
        currPageUrl = url;
    }

    /**
     * This overload sets pageLoadStateHandler and the next one sets webViewHandler. Both can be
     * set at once, and both receive the loaded report.
     */
    public void setWebViewHandler(PageLoadStateHandler handler) {
        pageLoadStateHandler = handler;
    }

    public void setWebViewHandler(WebViewHandler handler) {
        webViewHandler = handler;
    }

    public void setNetStateListener(NetStateListener listener) {
        netStateListener = listener;
    }

    /**
     * The activity that shows this view; linked pages are started from it.
     */
    public void initCustomData(Activity activity) {
        this.activity = activity;
    }

    public void SetDelegate(CustomWebViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Draws the page in software.
     */
    public void disableHardwareAcc() {
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Back from login: the page is fetched again, now for the signed-in user, and goes on with
     * the order.
     */
    public void onActivityResultToBookReadFeeChapter() {
        // Reloads what the view shows with the cache off; the no-cache mode then stays for later
        // loads.
        Refresh(false, true);
    }

    public void OnPause() {
        // Forwards the host's lifecycle so the WebView can pause and resume its page. The host
        // calls these from its own onPause and onResume.
        mWebView.onPause();
    }

    public void OnResume() {
        mWebView.onResume();
    }

    /**
     * The pages' scripts call these on a script thread; the events go to the host on the UI
     * thread.
     */
    class PageScript {
        @JavascriptInterface
        public void closePage() {
            sendEvent(1);
        }

        @JavascriptInterface
        public void hideRefreshButton() {
            sendEvent(2);
        }

        @JavascriptInterface
        public void setCanGoBack(boolean value) {
            canGoBack = value;
        }

        @JavascriptInterface
        public int getPageType() {
            // Gives the page the value the host set, so set pageType before the page loads.
            return pageType;
        }

        private void sendEvent(final int action) {
            // post moves the event to the UI thread. delegate is read only at that point, so a
            // delegate set after the script call still receives the event, and a null delegate
            // drops it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.CustomWebViewEvent(CustomWebView.this, action);
                    }
                }
            });
        }
    }
}
