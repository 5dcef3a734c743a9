/*
 * Sizes and places the reader's banner ad once its image has loaded. The image is scaled to fit a
 * maxWidth by maxHeight box with its aspect ratio kept, and the ad container is given the same
 * size. The container is then handed to the book view as its stick ad view and placed near the top
 * or against the bottom of the screen. Two online parameters, read on every load, decide whether
 * the title shows and which vertical alignment is used.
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

class AdImageLoadCallback implements AdView.AdLoadListener {

    private final BookReadActivity reader;
    private final int maxWidth;
    private final int maxHeight;
    private final int topOffset;
    private final int leftPadding;
    private final DisplayMetrics metrics;
    /**
     * Navigation bar height, kept so that a bottom-aligned ad ends above it.
     */
    private final int bottomOffset;

    AdImageLoadCallback(BookReadActivity reader, int maxWidth, int maxHeight, int topOffset, int leftPadding, DisplayMetrics metrics, int navigationBarHeight) {
        this.reader = reader;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.topOffset = topOffset;
        this.leftPadding = leftPadding;
        this.metrics = metrics;
        this.bottomOffset = navigationBarHeight;
    }

    @Override
    public void onStart(AdView adView) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onImageLoaded(AdView adView, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
        // The banner can be gone by the time the image arrives, so the whole layout step is
        // skipped when it is null.
        if (reader.bannerAd != null) {
            // Boolean.parseBoolean gives false for a missing value or any text other than "true"
            // in any letter case, so the title is hidden unless the parameter says true.
            boolean ptitle = Boolean.parseBoolean(FlowerCollector.getOnlineParams(reader.getApplicationContext(), "book_last_page_ad_with_title"));
            Logging.d("dev_two", "book_last_page_ad_with_title : " + ptitle);
            if (ptitle) {
                reader.bannerAd.showTitle();
            } else {
                reader.bannerAd.hideTitle();
            }
            ImageView image = (ImageView) reader.bannerAd.findViewById(R.id.image);

            ViewGroup.LayoutParams params = image.getLayoutParams();
            // The smaller ratio wins so that both sides fit. A 600x300 image in a 300x300 box
            // gives min(0.5, 1.0) = 0.5 and a 300x150 result.
            float scale = Math.min(maxWidth / (imageInfo.getWidth() * 1.0f), maxHeight / (imageInfo.getHeight() * 1.0f));
            params.width = (int) (imageInfo.getWidth() * scale);
            params.height = (int) (imageInfo.getHeight() * scale);
            image.setLayoutParams(params);
            Logging.d("xxx", "real size " + imageInfo.getWidth() + "*" + imageInfo.getHeight() + ", scale:" + scale + ", scale size:" + params.width + "*" + params.height);

            reader.bookView.setStickADView(reader.bannerAd);

            // The cast requires the banner to sit in a RelativeLayout. Its size is set to match
            // the scaled image.
            RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) reader.bannerAd.getLayoutParams();
            adParams.width = params.width;
            adParams.height = params.height;
            boolean pbottom = Boolean.parseBoolean(FlowerCollector.getOnlineParams(reader.getApplicationContext(), "book_last_page_ad_align_bottom"));
            Logging.d("dev_two", "book_last_page_ad_align_bottom : " + pbottom);
            // Top alignment offsets by topOffset plus leftPadding. Bottom alignment puts the ad's
            // bottom edge bottomOffset pixels above the screen height, so 1920 - 96 - 150 = 1674.
            if (!pbottom) {
                adParams.topMargin = topOffset + leftPadding;
            } else {
                adParams.topMargin = metrics.heightPixels - bottomOffset - adParams.height;
            }
            // Centres the ad inside the maxWidth area after the left padding. With maxWidth 300
            // and a 200-wide ad, leftMargin is leftPadding + 50.
            adParams.leftMargin = leftPadding + (maxWidth - params.width) / 2;
            reader.bannerAd.setLayoutParams(adParams);
        }
    }
}
