/*
 * Sizes and places the sticky ad on the book's last page once its image has loaded. The
 * constructor captures the box the ad may fill (maxWidth by maxHeight), the margin bases, the
 * display metrics and the bottom inset. onImageLoaded scales the image to fit that box and copies
 * the scaled size onto the ad view's RelativeLayout params. It then puts the ad at the top or the
 * bottom, as a remote online parameter chooses. onStart and onProgress do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdView;

class AdImageLoadListener implements AdView.AdLoadListener {
    final BookReadFragment fragment;
    final int maxWidth;
    final int maxHeight;
    final int topMarginBase;
    final int leftMarginBase;
    final DisplayMetrics metrics;
    final int bottomInset;

    AdImageLoadListener(BookReadFragment fragment, int maxWidth, int maxHeight, int topMarginBase, int leftMarginBase, DisplayMetrics metrics, int bottomInset) {
        this.fragment = fragment;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.topMarginBase = topMarginBase;
        this.leftMarginBase = leftMarginBase;
        this.metrics = metrics;
        this.bottomInset = bottomInset;
    }

    @Override
    public void onStart(AdView adView) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onImageLoaded(AdView adView, com.facebook.imagepipeline.image.ImageInfo result) {
        // Without an ad view on the fragment there is nothing to size, so the loaded image is
        // ignored.
        if (fragment.stickAdView == null) {
            return;
        }
        // Boolean.parseBoolean turns any value other than "true" (in any case), including null,
        // into false, so the title is hidden unless the parameter is exactly true.
        boolean stickAdWithTitle = Boolean.parseBoolean(FlowerCollector.getOnlineParams(fragment.getContext(), "book_last_page_ad_with_title"));
        Logging.d("jdoe", "book_last_page_ad_with_title : " + stickAdWithTitle);
        if (stickAdWithTitle) {
            fragment.stickAdView.showTitle();
        } else {
            fragment.stickAdView.hideTitle();
        }
        ImageView imageView = (ImageView) fragment.stickAdView.findViewById(R.id.image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Taking the smaller of the two ratios keeps the aspect ratio and fits both bounds.
        // Example: a 600x400 box and a 300x300 image give scaleX 2.0 and scaleY 1.33, so scale is
        // 1.33 and the size is 400x400.
        float scaleX = (maxWidth * 1.0f) / result.getWidth();
        float scaleY = (maxHeight * 1.0f) / result.getHeight();
        float scale = Math.min(scaleX, scaleY);
        params.width = (int) (result.getWidth() * scale);
        params.height = (int) (result.getHeight() * scale);
        imageView.setLayoutParams(params);
        Logging.d("xxx", "real size " + result.getWidth() + "*" + result.getHeight() + ", scale:" + scale + ", scale size:" + params.width + "*" + params.height);
        // The book view gets the ad view before the ad's container params below are updated.
        fragment.bookView.setStickADView(fragment.stickAdView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.stickAdView.getLayoutParams();
        // The outer ad view takes the same scaled size as its image, so the container hugs the
        // image.
        layoutParams.width = params.width;
        layoutParams.height = params.height;
        boolean stickAdAlignBottom = Boolean.parseBoolean(FlowerCollector.getOnlineParams(fragment.getContext(), "book_last_page_ad_align_bottom"));
        Logging.d("jdoe", "book_last_page_ad_align_bottom : " + stickAdAlignBottom);
        if (!stickAdAlignBottom) {
            // In the top-aligned case, leftMarginBase is added to topMarginBase as an extra gap
            // below the top.
            layoutParams.topMargin = topMarginBase + leftMarginBase;
        } else {
            // In the bottom-aligned case, the ad's bottom edge sits bottomInset pixels above the
            // screen bottom. Example: heightPixels 1920, inset 100 and height 400 give topMargin
            // 1420.
            layoutParams.topMargin = metrics.heightPixels - bottomInset - layoutParams.height;
        }
        // Centres the ad within the box width. Example: maxWidth 600 and a scaled width of 400
        // give leftMargin = leftMarginBase + 100.
        layoutParams.leftMargin = leftMarginBase + (maxWidth - params.width) / 2;
        fragment.stickAdView.setLayoutParams(layoutParams);
    }
}
