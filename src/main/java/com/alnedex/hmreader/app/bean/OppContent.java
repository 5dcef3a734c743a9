/*
 * Wraps one operation-slot item, an advert or an activity, and carries out what a tap on it does.
 * handleClick marks the item read through OperationPositionLoader, then dispatches on OppAct.type.
 * The targets are a sign-in or gift request, a book's detail page or reader, a web page, recharge
 * or login, or an app install or launch. getIBookView and getCallback build the listeners that
 * finish the asynchronous book-load and participate requests. OnParticipateOppActListener lets the
 * caller learn when a gift was granted.
 */
package com.alnedex.hmreader.app.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.loader.NetworkBookDetailLoader;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.app.common.controller.WebPageLauncher;
import com.alnedex.hmreader.app.mine.c.OperationPositionLoader;
import com.alnedex.hmreader.app.mine.c.OppParticipateLoader;
import com.alnedex.hmreader.app.mine.controller.LoginLauncher;
import com.alnedex.hmreader.app.mine.controller.RechargeLauncher;
import com.alnedex.hmreader.app.mine.d.OppParticipateView;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.ApkDownloadHelper;
import com.alnedex.hmreader.common.util.FlowDownloadHelper;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.io.File;

public class OppContent {

    /**
     * Values for type, which handleClick checks before it looks at activity.
     */
    public static int TYPE_OPP_CONTENT_ADVERT = 1;

    public static int TYPE_OPP_CONTENT_ACTIVITY = 2;

    public int type;

    public Advert advert;

    public OppAct activity;

    public boolean isShow = true;

    public long lastReadTime;

    /**
     * Compares the ids of whichever of advert and activity this object holds, so the check is not
     * symmetric. If this holds only an advert with id 5 and content holds advert 5 plus an
     * activity, the result is true, but the reverse call gives false. content must be non-null,
     * and an object holding neither gives false.
     */
    public boolean isSameObject(OppContent content) {
        if (advert != null && activity != null)
            return content.advert != null && content.activity != null && advert.id == content.advert.id && activity.id == content.activity.id;
        else if (advert != null)
            return content.advert != null && advert.id == content.advert.id;
        else if (activity != null)
            return content.activity != null && activity.id == content.activity.id;

        return false;
    }

    @Override
    public String toString() {
        return "OppContent{" +
                "type=" + type +
                ", advert=" + advert +
                ", activity=" + activity +
                ", lastReadTime=" + lastReadTime +
                '}';
    }

    /**
     * context must be an Activity for the book-detail case and a BaseActivity for the guide case,
     * since it is cast without a check.
     */
    public void handleClick(final Context context, final OnParticipateOppActListener participateOppActListener) {
        if (this.type == TYPE_OPP_CONTENT_ADVERT) {
        } else if (this.type == TYPE_OPP_CONTENT_ACTIVITY) {
            // The activity's id and title go into an ActivityInfo stored in the bundle under
            // "log.activityInfo". The launches below pass that bundle on, and startLogin receives
            // the ActivityInfo directly.
            final ActivityInfo activityInfo = new ActivityInfo();
            if (this.activity != null) {
                activityInfo.setCode(String.valueOf(activity.id));
                activityInfo.setName(this.activity.title);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("log.activityInfo", activityInfo);
            // Marking the item read happens before dispatch, so it counts as read even if the
            // chosen branch does nothing or the later request fails.
            new OperationPositionLoader().markContentRead(this);
            if (this.activity != null) {
                int type = this.activity.type;
                String linkUrl = this.activity.linkUrl;
                if (type == OppAct.TYPE_OPPACT_ACTIVITY_SIGN) {
                    //签到
                    OppParticipateView mOppParticipateView = getCallback(context, participateOppActListener);
                    OppParticipateLoader mOppParticipateLoader = new OppParticipateLoader(mOppParticipateView);
                    // The result arrives asynchronously in the view built by getCallback. Sign-in
                    // and gifts share this path and send the same kind of request, differing only
                    // in the activity id.
                    mOppParticipateLoader.participateOpp(IflyHelper.getDeviceId(context), this.activity.id);
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_BOOKS) {
                    //跳转书籍
                    if (this.activity.bookRecType == OppAct.BOOK_REC_TYPE_DETAIL) {
                        BookDetailActivity.open((Activity) context, this.activity.content, "operation");
                    } else {
                        // Loads book details by the id held in content. The listener then adds the
                        // book to the shelf and opens the reader.
                        new NetworkBookDetailLoader(getIBookView(context, bundle)).startLoad(this.activity.content);
                    }
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_SPECIAL) {
                    //专题H5
                    if (!StringUtils.isBlank(linkUrl)) {
                        // Relative links are resolved through UserSession.absoluteWebUrl, and a
                        // blank link opens nothing.
                        if (!linkUrl.startsWith("http")) {
                            linkUrl = UserSession.absoluteWebUrl(linkUrl);
                        }
                        WebPageLauncher.launch(context, this.activity.title, linkUrl, "", String.valueOf(this.activity.id), bundle);
                    }
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_GUIDE) {
                    //引导
                    final BaseActivity activity = (BaseActivity) context;
                    if ("recharge".equals(linkUrl)) { //充值
                        RechargeLauncher.startRecharge(activity, activity, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int resultCode, Intent intent) {
                                if (resultCode == Activity.RESULT_OK) {
                                    Logging.i("zhangsan", "LogUtils message Recharge Success");
                                }
                            }
                        }, bundle);
                    } else if ("login".equals(linkUrl)) {//登录
                        LoginLauncher.startLogin((Activity) context, activity, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int resultCode, Intent intent) {
                                if (resultCode == Activity.RESULT_OK) {
                                    if (IflyHelper.isDebug()) Logging.i("zhangsan", "LogUtils message Login Success");
                                }
                            }
                        }, null, activityInfo);
                    }
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_H5) {
                    //H5
                    WebPageLauncher.launch(context, this.activity.title, linkUrl, "", String.valueOf(this.activity.id), bundle);
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_GIFTS) {
                    //礼品
                    OppParticipateView mOppParticipateView = getCallback(context, participateOppActListener);
                    OppParticipateLoader mOppParticipateLoader = new OppParticipateLoader(mOppParticipateView);
                    mOppParticipateLoader.participateOpp(IflyHelper.getDeviceId(context), this.activity.id);
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_APPLICATION) {
                    // linkContent serves as the package name and, with the activity id appended,
                    // as the apk file name. For example, linkContent "x.y" and id 12 give the apk
                    // name "x.y12".
                    String downloadUrl = UserSession.absoluteUrl(this.activity.linkUrl);
                    String apkName = this.activity.linkContent + this.activity.id;
                    String packageName = this.activity.linkContent;
                    boolean canOpen = ApkDownloadHelper.isDownloaded(context, downloadUrl, apkName);
                    // An installed app is opened by deepLink. Otherwise an apk already cached
                    // under the external cache's temp folder is installed. Only when both fail
                    // does a download start, and then only on Wi-Fi, so on mobile data the tap has
                    // no effect.
                    if (IflyHelper.isInstalled(context, packageName)) {
                        IflyHelper.deepLinkStartActivity(context, this.activity.deepLink);
                    } else if(canOpen) {
                        // The apk was already downloaded into the cache, install it directly
                        File externalCacheDir = context.getExternalCacheDir();
                        File tempDir = new File(externalCacheDir, "temp");
                        File apkFile = new File(tempDir, apkName);
                        ApkDownloadHelper.install(context, apkFile);
                    } else {
                        if (IflyHelper.isWifiConnect(context)) {
                            ApkDownloadHelper.download(context, downloadUrl, apkName, true, true, true, null);
                        }
                    }
                } else if (type == OppAct.TYPE_OPPACT_ACTIVITY_BRAND_PROMOTION) {

                }
            }
        }
    }

    public BookInfoListener getIBookView(final Context context, final Bundle bundle) {
        return new BookInfoListener() {
            @Override
            public void onLoadBookInfoStart() {

            }

            @Override
            public void onLoadBookInfoSuccess(BookDetailInfo detailInfo) {
                Book book = detailInfo.getBook();
                // A shelf book with the id in activity.content wins over the freshly loaded one.
                // The chosen book gets the current time as its last read time and is made visible
                // before it is added to the shelf.
                Book shelfBook = BookshelfManager.getInstance().getBook(activity.content);
                Book finalBook = shelfBook == null ? book : shelfBook;
                if (finalBook != null) {
                    finalBook.setLastReadTime(System.currentTimeMillis());
                    finalBook.setVisibility(true);
                }
                BookshelfManager.getInstance().addBook(finalBook);
                BookReadActivity.startWithChapter(context, finalBook, "from_book_detail", bundle);
                // Stores this item through OperationPositionLoader.saveContent after the reader is
                // launched. The start, failure and end callbacks do nothing, so a failed load
                // gives no feedback.
                OperationPositionLoader.saveContent(4, OppContent.this);
            }

            @Override
            public void onLoadBookInfoFailure(IflyException e) {

            }

            @Override
            public void onLoadBookInfoEnd() {

            }
        };
    }

    /**
     * Builds a key from the argument's ids, not this object's, as advert#id;activity#id, leaving
     * the id part empty for a missing side. For example, only an advert with id 5 gives
     * "advert#5;activity#".
     */
    public String generateId(OppContent oppContent) {
        StringBuilder builder = new StringBuilder();
        builder.append("advert#");
        if (oppContent.advert != null) {
            builder.append(oppContent.advert.id);
        }
        builder.append(";");
        builder.append("activity#");
        if (oppContent.activity != null) {
            builder.append(oppContent.activity.id);
        }
        return builder.toString();
    }

    public OppParticipateView getCallback(final Context context, final OnParticipateOppActListener participateOppActListener) {
        return  new OppParticipateView() {
            @Override
            public void onParticipateOppActSuccess(ParticipateOppActInfo participateOppActInfo) {
                // Only giftType 1 shows the amount dialog and notifies the listener. A null result
                // or any other gift type is ignored silently.
                if (participateOppActInfo != null) {
                    if (participateOppActInfo.giftType == 1) {
                        String content = String.valueOf(participateOppActInfo.giftAmount);
                        FlowDownloadHelper.showGiftResult(context, content, R.drawable.activityresult);

                        if (participateOppActListener != null) participateOppActListener.onParticipateOppAct();
                    }
                }
            }

            @Override
            public void onParticipateOppActFailed(IflyException e) {
                // Failures show the exception message as a toast, and a null exception shows
                // nothing.
                if (e != null)
                    ToastHelper.show(context, e.getMessage());
            }
        };
    }

    /**
     * Called after a gift of type 1 has been granted and shown, so the caller can react to it.
     */
    public interface OnParticipateOppActListener {

        void onParticipateOppAct();

    }
}
