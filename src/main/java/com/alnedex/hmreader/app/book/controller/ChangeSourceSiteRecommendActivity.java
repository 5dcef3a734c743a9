/*
 * Shows a recommendation page in a WebView built in code and turns a tap on a site link into the
 * screen's result. SiteLinkClient passes every link the page follows to onLink, which either
 * finishes with the chosen site or lets the WebView load the link.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.BaseActivity;

/**
 * The web page that recommends another source site for a third-party book. Following a link that
 * carries a siteId picks that site: the screen closes with it as its result (read back with
 * SourceSiteActivity.getSiteUpdate).
 */
public class ChangeSourceSiteRecommendActivity extends BaseActivity {

    static final String EXTRA_URL = "url";

    WebView webView;

    public static void start(BaseActivity activity, String url, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, ChangeSourceSiteRecommendActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new SiteLinkClient(this));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * A link with a siteId closes the page with that site; other links load in the page.
     */
    boolean onLink(String url) {
        Uri uri = Uri.parse(url);
        // Uri.getQueryParameter throws on a non-hierarchical URI, so such links are treated as
        // having no siteId.
        String siteId = uri.isHierarchical() ? uri.getQueryParameter("siteId") : null;
        // A link back to the starting URL loads in place even if it carries a siteId. For example,
        // with a start page ending in ?siteId=3, following that same URL keeps the page open.
        if (StringUtils.isBlank(siteId) || url.equals(getIntent().getStringExtra(EXTRA_URL))) {
            return false;
        }
        // siteName may be absent from the link; getQueryParameter then returns null for it.
        setResult(RESULT_OK, SourceSiteActivity.buildResult(siteId, uri.getQueryParameter("siteName")));
        finish();
        return true;
    }

    static class SiteLinkClient extends WebViewClient {
        private final ChangeSourceSiteRecommendActivity activity;

        SiteLinkClient(ChangeSourceSiteRecommendActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return activity.onLink(url);
        }
    }
}
