/*
 * Click listener attached to the base activity's error view; it forwards the click to the
 * registered reload listener and does nothing when none is set.
 */
package com.iflytek.ggread.activity;

import android.view.View;

class GuGuBaseReloadListener implements View.OnClickListener {
    private GuGuBaseActivity activity;

    GuGuBaseReloadListener(GuGuBaseActivity a){
        activity = a;
    }
    @Override
    public void onClick(View v) {
        if (activity.mOnReloadListener != null){
            activity.mOnReloadListener.onClickReload();
        }
    }
}
