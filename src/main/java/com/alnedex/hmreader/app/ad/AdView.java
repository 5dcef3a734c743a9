/*
 * A FrameLayout that inflates its own layout of image, title and detail line and installs a touch
 * listener in its constructor. The owner shows or hides the text lines and calls onShow when the
 * view becomes visible, which sets the impressionRecorded flag. The fields are package-private, so
 * other code in this package can read them.
 */
package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.alnedex.hmreader.R;

/**
 * The reader's own ad view: an image with a title and a detail line. The end-of-chapter ad is one
 * (made by {@link AdManager#createStickAd}); it reports its loading to an {@link AdLoadListener},
 * counts a click only after its impression was recorded, and hands clicks to its
 * {@link AdClickListener}.
 */
public class AdView extends FrameLayout {

    /**
     * Loading of the ad and its image.
     */
    public interface AdLoadListener {
        void onStart(AdView adView);

        void onProgress(int progress);

        void onImageLoaded(AdView adView, ImageInfo imageInfo);
    }

    public interface AdClickListener {
        void handleClick(AdView adView);
    }

    /**
     * The device's scaled touch slop in pixels: how far a finger may move and still be taken as a
     * tap.
     */
    final int touchSlop;
    /**
     * False until onShow or recordImpression is called; nothing in this class sets it back to
     * false.
     */
    boolean impressionRecorded;
    AdClickListener clickListener;

    TextView titleView;
    TextView detailView;
    ImageView imageView;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The layout must be inflated into this view before the lookups below, which would
        // otherwise return null.
        inflate(context, R.layout.layout_ad_view, this);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
        imageView = (ImageView) findViewById(R.id.image);
        // Installed last, after the child views exist and touchSlop is known; the listener is
        // given this view and the context.
        setOnTouchListener(new AdTouchListener(this, context));
    }

    public void showTitle() {
        // Title and detail are always shown or hidden together; GONE also frees their space in the
        // layout.
        titleView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
    }

    /**
     * The ad became visible to the reader: its impression is recorded, after which clicks count.
     */
    public void onShow() {
        recordImpression();
    }

    public void recordImpression() {
        impressionRecorded = true;
    }
}
