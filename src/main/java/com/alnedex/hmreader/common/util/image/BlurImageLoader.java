/*
 * Loads an image through Fresco with a blur applied after decoding, and swaps it into the given
 * view.
 */
package com.alnedex.hmreader.common.util.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows an image blurred (blurred with the given radius), as the listening screens' background.
 */
public class BlurImageLoader {

    public static void load(Context context, String url, SimpleDraweeView view, int radius) {
        // A null view or url returns without changing what the view shows.
        if (view == null || url == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostProcessor(radius, context))
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
