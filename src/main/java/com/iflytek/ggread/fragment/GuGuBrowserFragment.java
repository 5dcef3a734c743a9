/*
 * Shows one web page in a CustomWebView, with the URL read from the fragment arguments.
 * Pull-to-refresh and the error view's reload both call Refresh on the web view. The spinner stops
 * on either the handler's PAGE_LOADED message or the net listener's load end or error. A load
 * error also brings up the base error view, and tapping it calls onClickReload through the reload
 * listener registered at the end of onViewCreated.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ggread.xszssq.R;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;
import com.obvelia.NetStateListener;
import com.obvelia.WebViewHandler;

/**
 * 浏览器Fragment
 * 使用CustomWebView作为显示控件
 * 需要通过setArguments(bundle)设置参数，参数key对应为KEY_URL,value为需要加载的地址
 * 或者使用newInstance(String url)静态方法生成一个实例(推荐)
 */

public class GuGuBrowserFragment extends GuGuBaseFragment implements GuGuOnReloadListener {
    /**
     * Argument key shared by newInstance and onViewCreated.
     */
    private static final String KEY_URL = "URL";

    CustomWebView webView;

    SwipeRefreshLayout swipeRefreshLayout;

    public static GuGuBrowserFragment newInstance(String url) {
        GuGuBrowserFragment fragment = new GuGuBrowserFragment();

        Bundle args = new Bundle();
        // The URL travels in the arguments, which the framework keeps when it recreates the
        // fragment.
        args.putString(KEY_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClickReload() {
        hideErrorView();
        // Posted so the spinner appears after the error view is hidden; Refresh is the same call
        // pull-to-refresh makes.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        webView.Refresh(false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(new int[] {
                getResources().getColor(R.color.progress_color),
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Spinner stops later through the PAGE_LOADED message or the net listener.
                webView.Refresh(false, false);
            }
        });

        webView = (CustomWebView) view.findViewById(R.id.webView);
        webView.setWebViewHandler(new WebViewHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WebViewHandler.PAGE_LOADED:
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        });
        webView.setNetStateListener(new NetStateListener() {

            @Override
            public void onLoadEnd() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadError() {
                swipeRefreshLayout.setRefreshing(false);
                hideLoadingView();
                // showErrorView attaches the click that calls onClickReload, so the user can retry
                // from here.
                showErrorView();
            }

            @Override
            public void onLoadStart() {
                // A new load clears any error view left from an earlier failure.
                hideErrorView();
            }
        });
        // Needs arguments holding KEY_URL, as newInstance sets; without them getArguments()
        // returns null and this line throws.
        webView.loadUrl(getArguments().getString(KEY_URL));
        setOnReloadListener(this);
    }
}
