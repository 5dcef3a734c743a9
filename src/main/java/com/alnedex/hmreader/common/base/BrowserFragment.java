/*
 * Keeps its URL, title and recommendation in the fragment arguments, which the platform restores
 * when it recreates the fragment. onCreateView builds a plain WebView that loads the URL. Setting
 * a WebViewClient keeps link navigation inside this view instead of handing it to an outside
 * browser.
 */
package com.alnedex.hmreader.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.hmreader.app.bean.BookRecommendation;

/**
 * A web page inside a screen: loads the URL it was made with. The recommendation, when given, is
 * the one the page shows.
 */
public class BrowserFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_RECOMMENDATION = "bookRecommendation";

    /**
     * Values go into arguments rather than fields because a recreated fragment comes back through
     * the empty constructor with only its arguments.
     */
    public static BrowserFragment newInstance(String url, String title, BookRecommendation recommendation) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        // Stored as Serializable; a null recommendation is allowed.
        args.putSerializable(ARG_RECOMMENDATION, recommendation);
        fragment.setArguments(args);
        return fragment;
    }

    public String getUrl() {
        // Null for a fragment made without arguments; no page loads then.
        return getArguments() == null ? null : getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made every time the view is created, so the page loads again after
        // recreation.
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
