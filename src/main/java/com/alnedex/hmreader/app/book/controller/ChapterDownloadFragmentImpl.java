/*
 * Wires the chapter download panel to its layout. onCreate copies the book, start chapter and
 * chapter count arguments into the parent's fields, and onCreateView inflates the panel unless the
 * parent already supplied a view. onViewCreated then triggers onViewChanged, which looks up every
 * panel view by id and calls setupDownloadPanel. onDestroyView clears the root and each bound
 * field, so between views none of them point at a destroyed layout, and the next view rebinds them
 * all.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextChapter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the panel's arguments, inflates the panel layout, binds its views into the
 * ChapterDownloadFragment fields and then sets the panel up.
 */
public final class ChapterDownloadFragmentImpl extends ChapterDownloadFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in init_; only this instance notifies it, from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root returned by onCreateView; it is null before that call and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed only around onCreate, so that init_ registers with
        // it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null before onCreateView and after onDestroyView instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return (T) (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence, and the panel layout is inflated only when the
        // parent returns null. attachToRoot is false because the fragment manager adds the
        // returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chapter_download, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs first, while the fields still hold the views.
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be released while the fragment object
        // lives on. Any view bound in onViewChanged needs a matching line here.
        contentView_ = null;
        progressBar = null;
        chapterLayout = null;
        priceLayout = null;
        chapterGrid = null;
        payButton = null;
        chapterCountText = null;
        priceLabel = null;
        priceText = null;
        originalPriceText = null;
        balanceText = null;
        discountText = null;
        downloadTipText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    /**
     * The arguments newInstance put: book, startChapter and downloadChapterCount.
     */
    private void injectFragmentArguments_() {
        // This is null when the fragment has no arguments; each field then keeps its current
        // value, as it also does when a key is absent.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("book")) {
                book = args_.getParcelable("book");
            }
            if (args_.containsKey("startChapter")) {
                startChapter = (TextChapter) args_.getSerializable("startChapter");
            }
            if (args_.containsKey("downloadChapterCount")) {
                // The argument key downloadChapterCount fills the field chapterCount.
                chapterCount = args_.getInt("downloadChapterCount");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so the fields are bound before the panel is
        // set up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        // These two are assigned without a cast; the generic internalFindViewById takes its type
        // from the declared field types.
        chapterLayout = hasViews.internalFindViewById(R.id.chapter_layout);
        priceLayout = hasViews.internalFindViewById(R.id.price_layout);
        chapterGrid = ((GridView) hasViews.internalFindViewById(R.id.chapter_grid));
        payButton = ((Button) hasViews.internalFindViewById(R.id.pay_button));
        chapterCountText = ((TextView) hasViews.internalFindViewById(R.id.chapter_count_text));
        priceLabel = ((TextView) hasViews.internalFindViewById(R.id.price_label));
        priceText = ((TextView) hasViews.internalFindViewById(R.id.price_text));
        originalPriceText = ((TextView) hasViews.internalFindViewById(R.id.original_price_text));
        balanceText = ((TextView) hasViews.internalFindViewById(R.id.balance_text));
        discountText = ((TextView) hasViews.internalFindViewById(R.id.discount_text));
        downloadTipText = ((TextView) hasViews.internalFindViewById(R.id.download_tip_text));
        // Runs last, because the setup uses every bound view.
        setupDownloadPanel();
    }
}
