/*
 * Shows a chapter's source web page in a full-screen WebView. start looks up the chapter's url in
 * the catalog and passes it as the url extra. onCreate loads that url, and the back key walks back
 * through the page history before it leaves the screen.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.base.BaseActivity;

import java.util.List;

/**
 * The original web page of a third-party chapter, on its source site.
 */
public class NovelWebActivity extends BaseActivity {

    static final String EXTRA_URL = "url";

    WebView webView;

    public static boolean canOpenWeb() {
        return true;
    }

    /**
     * Forgets what earlier visits to the source sites left (their cookies).
     */
    public static void resetState() {
        // Clears every cookie held for the app's WebViews; with a null callback, no one is told
        // when the asynchronous removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Opens the page of the chapter at chapterIndex (1-based position in the catalog); without
     * such a chapter nothing opens.
     */
    public static void start(Context context, Book book, String siteKey, List<TextChapterInfo> catalog,
                             String chapterIndex, String from) {
        // chapterIndex is 1-based, so "3" becomes position 2, the third catalog entry; an index
        // that cannot be parsed falls back to -1 and so to position -2.
        TextChapterInfo info = ListUtils.getItem(catalog, NumberUtils.parseInt(chapterIndex, -1) - 1);
        if (info == null || info.getUrl() == null) {
            return;
        }
        Intent intent = new Intent(context, NovelWebActivity.class);
        intent.putExtra(EXTRA_URL, info.getUrl());
        intent.putExtra("book", book);
        intent.putExtra("site.id", siteKey);
        intent.putExtra("chapter.index", chapterIndex);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Without a WebViewClient, links on the page would open in an outside browser instead of
        // staying in this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the view first, and closes the screen only when
        // there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
