/*
 * Builds the notice screen in code: a padded TextView holding the rights text, placed inside a
 * ScrollView so that a long notice can be scrolled.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.DisplayConfig;

/**
 * The rights notice shown the first time a third-party book is read.
 */
public class RightDeclareActivity extends BaseActivity {

    TextView declareView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RightDeclareActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        declareView = new TextView(this);
        int padding = DisplayConfig.dp(16);
        declareView.setPadding(padding, padding, padding, padding);
        declareView.setText(R.string.reader_right_declare);
        ScrollView scrollView = new ScrollView(this);
        // A ScrollView takes a single child, so the text view is that child and the scroll view
        // becomes the screen's content.
        scrollView.addView(declareView);
        setContentView(scrollView);
    }
}
