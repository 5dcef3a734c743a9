/*
 * Opens RightDeclareActivity when clicked. It casts the fragment's context to FragmentActivity, so
 * the fragment must be attached to one.
 */
package com.alnedex.hmreader.app.book.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class RightDeclareClickListener implements View.OnClickListener {
    final BookReadFragment fragment;

    RightDeclareClickListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RightDeclareActivity.start((FragmentActivity)this.fragment.getContext());
    }
}
