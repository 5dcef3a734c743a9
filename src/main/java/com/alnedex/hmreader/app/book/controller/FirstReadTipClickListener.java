/*
 * Dismisses the first-read guide when it is tapped. It clears the reader's flag, hides the tapped
 * view and removes it from the root layout, and stores first_read as true in preferences.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

class FirstReadTipClickListener implements View.OnClickListener {

    private final BookReadActivity reader;

    FirstReadTipClickListener(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.firstReadGuideShown = false;
        v.setVisibility(View.GONE);
        reader.rootLayout.removeView(v);
        PreferenceUtils.getInstance().putBoolean("first_read", true);
    }
}
