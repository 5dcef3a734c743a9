/*
 * Stand-in for the ShareSDK share library (cn.sharesdk), which no Maven registry serves. No share
 * client is reachable from this build: every share reports an error, so the app's failure path runs.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for one share target (WechatMoments, Wechat, QQ, QZone, SinaWeibo): sharing reports
 * an error on the main thread, as the library does when the target's client is missing.
 */
public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
            }
        });
    }

    /**
     * What is shared: title, text, image and link. Nothing is shared, so nothing is kept.
     */
    public static class ShareParams {
        public static final int SHARE_WEBPAGE = 4;

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
