/*
 * Sends the ShareInfo set beforehand to one platform of the share library. Each public method only
 * names a platform; share builds the same web-page parameters for all of them, with both the page
 * URL and the title URL pointing to the book's detail page. The helper registers itself as the
 * platform's listener, so a failure comes back to onError and shows a toast.
 */
package com.alnedex.hmreader.app.share.helper;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.share.bean.ShareInfo;
import com.alnedex.hmreader.common.widget.ToastHelper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a book to WeChat moments, WeChat, QQ, Qzone or Weibo through the share library, as a web
 * page that links to the book's detail page. A failed share shows a toast.
 */
public class ShareHelper implements PlatformActionListener {
    private static final String TAG = "ShareHelper";

    private final Context context;
    /**
     * Must be set before any share call; without it, each share method returns without doing
     * anything.
     */
    private ShareInfo shareInfo;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void shareWechatMoments() {
        // The names passed to share must match the library's platform names exactly.
        share("WechatMoments");
    }

    public void shareWechat() {
        share("Wechat");
    }

    public void shareQq() {
        share("QQ");
    }

    public void shareQzone() {
        share("QZone");
    }

    public void shareSina() {
        share("SinaWeibo");
    }

    /**
     * The book's detail page; null without a book.
     */
    public String getShareLink() {
        if (shareInfo == null || shareInfo.getShareId() == null) {
            return null;
        }
        // The link is built each time from the current ShareInfo, so a later setShareInfo changes
        // it.
        return BookDetailActivity.getDetailUrl(shareInfo.getShareId());
    }

    private void share(String platformName) {
        if (shareInfo == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // Sent as a web page, so platforms show the title, text and image as a link preview.
        params.setShareType(Platform.ShareParams.SHARE_WEBPAGE);
        params.setTitle(shareInfo.getShareTitle());
        params.setText(shareInfo.getShareText());
        params.setImageUrl(shareInfo.getShareImageUrl());
        params.setUrl(getShareLink());
        // Both URLs are set because platforms differ in which one they read for the link.
        params.setTitleUrl(getShareLink());
        Platform platform = ShareSDK.getPlatform(platformName);
        // Set before share, so the outcome of this share reaches this helper.
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The platform and cause are logged, while the user only sees the generic failure text.
        Logging.e(TAG, "share to " + platform.getName() + " failed: " + throwable);
        ToastHelper.show(context, context.getString(R.string.share_failure));
    }
}
