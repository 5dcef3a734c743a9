/*
 * Dismisses the first-read guide when tapped. It clears the fragment's flag, hides and detaches
 * the tapped view, and stores "first_read" as true in preferences.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

class FirstReadTipClickListener2 implements View.OnClickListener {
    final BookReadFragment fragment;

    FirstReadTipClickListener2(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.firstReadGuideShown = false;
        v.setVisibility(View.GONE);
        fragment.rootView.removeView(v);
        PreferenceUtils.getInstance().putBoolean("first_read", true);
    }
}
