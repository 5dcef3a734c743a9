/*
 * Decides from the server's ad configs which ad places are on and creates the ads for them.
 * loadConfigs fills the shared static config at the app's start, falling back to the last cached
 * answer, and isBottomAdEnabled reads it. The banner path pairs loadBottomAd with release: the
 * object returned by the first is what the second takes. Page and player ads are requested on SDK
 * views that are never attached to a layout, and only the SDK's loaded event reaches the caller.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.api.AdApi;
import com.alnedex.hmreader.app.bean.AppAdConfigs;
import com.alnedex.hmreader.app.player.listener.PlayerEventListener;

/**
 * The reader's ads: which places are switched on (from the ad configs), the bottom banner through
 * the ads SDK, the end-of-chapter ad and the page ad between chapters. The ads SDK stand-in answers
 * every request with "loaded" and nothing to show, so the ad paths run without drawing an ad.
 */
public class AdManager {

    /**
     * The ad configs fetched from the server; null until they are set, which switches every place
     * off.
     */
    public static AppAdConfigs config;

    /**
     * The page ad between chapters.
     */
    public interface ReadAdListener {
        /**
         * adView is null when the request was answered with nothing to show.
         */
        void onAdLoaded(View adView);

        void onAdFailed();
    }

    /**
     * Fetches the ad configs (at the app's start) and keeps the answer; without an answer the
     * configs kept from the last one are used.
     */
    public static void loadConfigs() {
        // Saving the raw answer keeps a copy that the failure path below can read back on a later
        // start.
        AdApi.fetchAdConfigs(new ActionCallback<AppAdConfigs>() {
            @Override
            public void onRawResponse(String response) {
                AdApi.saveCachedAdConfigs(response);
            }

            @Override
            public void onResponse(AppAdConfigs result) {
                config = result;
            }

            @Override
            public void onFailure(IflyException e) {
                // On a failed fetch the cached answer is used; if reading the cache also fails,
                // config keeps whatever it held, which on a first start is null and leaves every
                // place off.
                AdApi.loadCachedAdConfigs(new ActionCallback<AppAdConfigs>() {
                    @Override
                    public void onResponse(AppAdConfigs result) {
                        config = result;
                    }

                    @Override
                    public void onFailure(IflyException e) {
                    }
                });
            }
        });
    }

    public static boolean isBottomAdEnabled() {
        // Only ifOpen exactly 1 turns the banner on: with config null, no bottomConfig, or ifOpen
        // 0 or 2, it stays off.
        return config != null && config.getBottomConfig() != null && config.getBottomConfig().getIfOpen() == 1;
    }

    /**
     * Puts an SDK banner into the container with this id and requests an ad for it. Returns the
     * banner, to be passed to {@link #release(Object)}.
     */
    public static Object loadBottomAd(Activity activity, int containerId, AdListener listener) {
        // Without a view of that id no banner is created and null is returned, which release then
        // ignores.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null) {
            return null;
        }
        com.google.android.gms.ads.AdView banner = new com.google.android.gms.ads.AdView(activity);
        if (listener != null) {
            banner.setAdListener(listener);
        }
        // Clearing the container first makes a repeated call replace the previous banner instead
        // of stacking a second one; the old banner is only detached here, and destroying it is
        // left to release.
        container.removeAllViews();
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
        return banner;
    }

    /**
     * The end-of-chapter ad, width by height at most. Its image is reported through the listener
     * once one arrives.
     */
    public static AdView createStickAd(Activity activity, int width, int height, AdView.AdLoadListener listener) {
        AdView adView = new AdView(activity);
        if (listener != null) {
            // onStart runs before the view is returned, so the listener holds the view before the
            // caller does.
            listener.onStart(adView);
        }
        return adView;
    }

    /**
     * Requests the page ad shown between chapters.
     */
    public static void loadReadAd(Activity activity, final ReadAdListener listener) {
        com.google.android.gms.ads.AdView sdkView = new com.google.android.gms.ads.AdView(activity);
        // The SDK view is not added to any layout; only its loaded event is forwarded, always with
        // a null view, so the caller learns that an ad was answered but gets nothing to draw.
        sdkView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            }
        });
        sdkView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests the ad shown in the listening player; the listener gets the ad's view, or null
     * when the request was answered with nothing to show.
     */
    public static void loadListenAds(Context context, final PlayerEventListener listener) {
        com.google.android.gms.ads.AdView sdkView = new com.google.android.gms.ads.AdView(context);
        // As in loadReadAd, the player listener only hears onListenAdLoaded, with a null view.
        sdkView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onListenAdLoaded(null);
                }
            }
        });
        sdkView.loadAd(new AdRequest.Builder().build());
    }

    public static void release(Object ad) {
        // The instanceof test turns null or any other object into a no-op; the banner is destroyed
        // first and then detached from its parent if it still has one.
        if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) ad;
            banner.destroy();
            if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        }
    }
}
