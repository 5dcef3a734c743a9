/*
 * Decides what the download panel's button does, from the charge info the listener was built with.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

/**
 * The panel's button: a choice with fee chapters is paid (or recharged first); any other choice
 * is downloaded at once.
 */
class DownloadButtonClickListener implements View.OnClickListener {

    final ChapterDownloadFragment host;
    final ChaptersChargeInfo chargeInfo;

    DownloadButtonClickListener(ChapterDownloadFragment host, ChaptersChargeInfo chargeInfo) {
        this.host = host;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onClick(View v) {
        // A null info, or one with zero fee chapters, leaves nothing to pay. The download then
        // starts from host.startChapter for the host's current count.
        if (chargeInfo != null && chargeInfo.chargeChapters != 0) {
            host.payOrRecharge(chargeInfo);
        } else {
            host.startDownload(host.startChapter, host.getDownloadCount());
        }
    }
}
