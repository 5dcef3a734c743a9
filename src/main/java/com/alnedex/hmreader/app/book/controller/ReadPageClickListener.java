package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class ReadPageClickListener implements View.OnClickListener {
    final BookReadActivity2_ activity;

    ReadPageClickListener(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    /**
     * Every click is forwarded to declareClicked; the clicked view itself is not used.
     */
    @Override
    public void onClick(View v) {
        activity.declareClicked();
    }
}
