/*
 * Pull-to-refresh handler for the detail page: each pull reloads the web view with Refresh(false,
 * false), and the activity's onPageLoadFinished callback stops the spinner when the load ends.
 */
package com.iflytek.ggread.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class GuGuBookRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private GuGuBookDetailActivity activity;

    GuGuBookRefreshListener(GuGuBookDetailActivity a){
        activity = a;
    }
    @Override
    public void onRefresh() {
        ((GuGuBookDetailActivity) activity).webView.Refresh(false,false);
    }
}
