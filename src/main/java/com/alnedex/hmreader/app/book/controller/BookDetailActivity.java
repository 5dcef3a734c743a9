/*
 * Shows a book's web page in a WebView that fills the activity. open puts the book id, source page
 * and any log extras into the intent. onCreate builds the page URL from the id with getDetailUrl.
 * The back key walks the WebView's history before it closes the activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.AppConfig;

/**
 * A book's detail page: the server's web page for the book.
 */
public class BookDetailActivity extends BaseActivity {

    static final String EXTRA_BOOK_ID = "book.id";

    WebView webView;

    public static void open(Activity activity, String bookId, String sourcePage) {
        open(activity, bookId, sourcePage, null);
    }

    static void open(Activity activity, String bookId, String sourcePage, Bundle logBundle) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        if (logBundle != null) {
            // Log extras go in first, so a "book.id" key among them is overwritten by the bookId
            // argument.
            intent.putExtras(logBundle);
        }
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_SOURCE_PAGE, sourcePage);
        activity.startActivity(intent);
    }

    /**
     * The web page of a book, which is also the link its shares carry.
     */
    public static String getDetailUrl(String bookId) {
        // E.g. bookId "42" gives the web base URL followed by book/detail?bookId=42;
        // appendQueryParameter encodes the id.
        return Uri.parse(AppConfig.getWebUrl() + "book/detail").buildUpon()
                .appendQueryParameter("bookId", bookId).build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getDetailUrl(getIntent().getStringExtra(EXTRA_BOOK_ID)));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
