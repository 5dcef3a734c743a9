package com.iflytek.ggread.activity;

import unnamed.ua;

/**
 * Pull-to-refresh goes through webView.Refresh, whereas the reload button downloads the page again
 * through PageDownloader.
 */
class GuGuBookRefreshListener implements ua {
    private GuGuBookDetailActivity activity;

    GuGuBookRefreshListener(GuGuBookDetailActivity a){
        activity = a;
    }
    @Override
    public void onRefresh() {
        ((GuGuBookDetailActivity) activity).webView.Refresh(false,false);
    }
}
