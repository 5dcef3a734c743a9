package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards each click to PayController.pay() and does nothing else.
 */
class PayClickListener implements View.OnClickListener {
    final PayController host;

    PayClickListener(PayController host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.pay();
    }
}
