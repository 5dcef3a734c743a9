package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards each click to ChapterPayController.pay() and does nothing else.
 */
class PayClickListener implements View.OnClickListener {
    final ChapterPayController host;

    PayClickListener(ChapterPayController host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.pay();
    }
}
