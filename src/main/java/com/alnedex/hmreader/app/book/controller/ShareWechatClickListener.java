/*
 * Forwards a WeChat share click to the bound menu, which dismisses itself and shares through its
 * ShareHelper.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class ShareWechatClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    ShareWechatClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.shareToWechat();
    }
}
