/*
 * Search page: it loads the URL from the fragment arguments into a CustomWebView under a title bar
 * titled "搜索", with pull-to-refresh and the base error view for retry. It works like the browser
 * fragment with two differences: a retry from the error view passes true as Refresh's second
 * argument where pull-to-refresh passes false, and each loaded page also clears the web view's
 * history. The reload listener is this fragment, so a tap on the error view calls onClickReload.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;
import com.obvelia.NetStateListener;
import com.obvelia.WebViewHandler;

public class GuGuSearchFragment extends GuGuBaseFragment implements GuGuOnReloadListener {
    private static final String KEY_URL = "URL";

    SwipeRefreshLayout swipeRefreshLayout;
    private GuGuTitleView titleView;

    CustomWebView webView;

    /**
     * The URL is stored in the arguments under KEY_URL and read back in onViewCreated.
     */
    public static GuGuSearchFragment newInstance(String url) {
        GuGuSearchFragment fragement = new GuGuSearchFragment();

        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragement.setArguments(args);

        return fragement;
    }

    @Override
    public void onClickReload() {
        hideErrorView();
        // Set directly, not posted as in the browser fragment; the view is already laid out when a
        // tap on the error view can happen.
        swipeRefreshLayout.setRefreshing(true);
        // true as the second argument, unlike the false used by pull-to-refresh.
        webView.Refresh(false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (titleView != null) {
            // Button index 1 is hidden, the same call the book store title makes.
            titleView.setButtonVisible(1, false);
            titleView.setTitle("搜索");
        }

        webView = (CustomWebView) view.findViewById(R.id.webView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(new int[] {
                getResources().getColor(R.color.progress_color),
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                webView.Refresh(false, false);
            }
        });

        webView = (CustomWebView) view.findViewById(R.id.webView);
        // Requires arguments with KEY_URL; without them getArguments() returns null and this
        // throws.
        webView.loadUrl(getArguments().getString(KEY_URL));

        setOnReloadListener(this);

        WebViewHandler webviewHandler = new WebViewHandler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case WebViewHandler.PAGE_LOADED:
                    	swipeRefreshLayout.setRefreshing(false);
                    	// Besides stopping the spinner, every finished page clears the web view's
                    	// history.
                    	webView.clearHistory();
                        break;
                }
            }
        };
        webView.setWebViewHandler(webviewHandler);
        webView.setNetStateListener(new NetStateListener() {

            @Override
            public void onLoadEnd() {
            	swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadError() {
            	swipeRefreshLayout.setRefreshing(false);
            	hideLoadingView();
            	// Shows the error view, whose click calls onClickReload.
            	showErrorView();
            }

            @Override
            public void onLoadStart() {
                // Clears any error view left from an earlier failure.
                hideErrorView();
            }
        });
    }
}
