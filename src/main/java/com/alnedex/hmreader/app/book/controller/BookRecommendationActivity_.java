/*
 * Fills the book recommendation browser screen. onCreate copies the url, bookRecommendation, title
 * and pageName extras into the parent's fields before the parent's onCreate runs, then sets the
 * swipe-back browser layout. Setting the layout notifies this activity's own notifier. Its
 * listener binds the fragment container and loads the browser fragment, so the extras are already
 * in place when that happens.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.BookRecommendation;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the extras into SwipeBackBrowserActivity's fields, sets its layout, binds the fragment
 * container and then loads the browser fragment.
 */
public final class BookRecommendationActivity_ extends SwipeBackBrowserActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only while init_ registers this activity as a listener and
		// the parent's onCreate runs; the previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This runs after the previous notifier is restored, and the registered listener still
		// fires, because the override below notifies onViewChangedNotifier_ directly.
		setContentView(R.layout.activity_swipe_back_browser);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
	}

	/**
	 * Extras that are absent leave their fields as they are.
	 */
	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("url")) {
				url = extras_.getString("url");
			}
			if (extras_.containsKey("bookRecommendation")) {
				bookRecommendation = (BookRecommendation) extras_.getSerializable("bookRecommendation");
			}
			if (extras_.containsKey("title")) {
				title = extras_.getString("title");
			}
			if (extras_.containsKey("pageName")) {
				pageName = extras_.getString("pageName");
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Any later setContentView call also rebinds the fragment field and repeats the fragment
		// check.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		fragment = ((FrameLayout) hasViews.internalFindViewById(R.id.fragment));
		// The browser fragment is added only on a fresh start; after a restore the fragment
		// manager brings it back.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
			loadBrowserFragment();
		}
	}
}
