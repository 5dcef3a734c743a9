/*
 * Entry point for buying books and chapters. purchase places an order directly, while
 * purchaseWithResult auto-pays the chapter or opens the manual pay flow, depending on the book's
 * stored auto-buy setting. For VT9 books, a user who is not logged in is sent to login first, with
 * the purchase wrapped in a listener that continues it afterwards. The helper callbacks all report
 * to the shared payListener field. After a non-VT9 purchase, queryChapterInfo reloads the chapter
 * before success is reported.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.view.ChapterOrderParams;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.app.mine.controller.LoginLauncher;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.dao.AutoBuyInfoHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UserSession;

public class OrderPayManager {
    OrderListener payListener;//订购图书监听器
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest chapter query callback; each queryChapterInfo call replaces it.
     */
    private ChapterLoader.ChapterCallback chapterCallback;

    public OrderPayManager(OrderListener payListener) {
        this.payListener = payListener;
    }

    public void purchase(Activity activity, FragmentHost host, Book book, TextChapter chapter, int index) {
        // Mode 0 makes PurchaseTask call orderChapters rather than orderFromChapter for books with
        // charge mode "1".
        purchaseWithMode(activity, host, book, chapter, index, 0);
    }

    private void purchaseWithMode(Activity activity, FragmentHost host, Book book, TextChapter chapter, int index, int order) {// 购买图书/章节接口
        Runnable dispatched = new PurchaseTask(this, book, chapter, order, index);
        // On this path the purchase runs after login whatever the result code is, because
        // RunOnResultListener ignores it.
        if (book.isVt9Book() && !UserSession.isLoggedIn) {// 如果没有登录,先登录
            LoginLauncher.startLogin(activity, host, new RunOnResultListener(this, dispatched));
        } else {
            dispatched.run();
        }
    }

    public void purchaseWithResult(Activity activity, FragmentHost host, Book book, TextChapter textChapter, int mode, boolean autoBuy, Bundle bundle) {//自动购买
        // goon is always false on this path.
        checkAndPurchase(activity, host, book, textChapter, mode, false, autoBuy, bundle);
    }

    private void checkAndPurchase(final Activity activity, final FragmentHost host, final Book book, final TextChapter chapter, final int payMode, final boolean goon, boolean autobuy, final Bundle bundle) {
        // If activity, book or chapter is null, the call does nothing and no listener is told.
        if (!ListUtils.hasNull(activity, book, chapter)) {// activity,book,chapter不能为空
            AutoBuyInfo info = AutoBuyInfoHelper.getInstance().queryByBookId(book.getBookId());
            // The auto-buy setting is looked up by book id through AutoBuyInfoHelper on every
            // call.
            if (AutoBuyInfo.isAutoBuy(info)) {
                if (book.isVt9Book() && !UserSession.isLoggedIn) {// 如果没有登录,先登录
                    // Both login branches continue only when login returns RESULT_OK; any other
                    // result ends the purchase without a listener call.
                    LoginLauncher.startLogin(activity, host, new RetryPurchaseListener(this, activity, book, chapter, payMode, goon, bundle));
                } else {
                    payChapter(activity, book, chapter, payMode, goon, bundle);// 支付章节
                }
            } else {// 未设置自动购买
                Runnable dispatched = new LoginPurchaseTask(this, activity, host, book, chapter, goon, payMode, bundle);
                if (book.isVt9Book() && !UserSession.isLoggedIn) {// 如果没有登录,先登录
                    LoginLauncher.startLogin(activity, host, new RunIfSuccessListener(this, dispatched));
                } else {
                    dispatched.run();
                }
            }
        }
    }

    /**
     * 支付章节
     */
    void payChapter(Activity activity, Book book, TextChapter chapter, int index, boolean goOn, Bundle bundle) {
        float price;
        // The regular price comes from the book for VT9 books and from the chapter otherwise; an
        // unparsable value becomes 0.
        price = NumberUtils.parseFloat(book.isVt9Book() ? book.price : chapter.price, 0);
        float promotionPrice;
        promotionPrice = NumberUtils.parseFloat(book.isVt9Book() ? book.promotionPrice : chapter.promotionPrice, -1);
        // A missing promotion (parsed as -1), or one equal to the regular price, means the regular
        // price is charged. Example: price "3" with no promotion charges 3.0; price "3" with
        // promotion "1.5" charges 1.5 and records 3.0 as the original.
        if (promotionPrice == -1 || price == promotionPrice) {
            promotionPrice = price;
        }
        ChapterSyncListener listener = new AutoPayCallback(this, book, chapter, index, promotionPrice, activity, price, bundle);
        String str = null;
        try {
            // The charged amount is sent in float string form, e.g. 1.5 becomes "1.5" and 3
            // becomes "3.0".
            String strPrice = String.valueOf(promotionPrice);
            ChapterOrderParams request = new ChapterOrderParams(book, chapter, "1", strPrice, goOn);
            if (book.isVt9Book()) {// VT9书购买章节
                // The order URL is captured before ordering so it can appear in the exception
                // report.
                str = chapter.getOrderUrl();
                new Vt9OrderHelper(listener, request).orderChapter(book, chapter, index);
            } else {// 非VT9购买章节
                new ChapterOrderHelper(listener, request).orderChapter(book, chapter);
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("购买书籍/章节异常: bookid=").append(book.getBookId()).append(", isVt9=").append(book.isVt9Book()).
                    append(", chapterid=").append(chapter.getChapterId()).append(", index=").append(index).append(", price=").append(promotionPrice);
            if (str != null) {
                builder.append(", orderUrl=").append(str);
            }
            ExceptionHandler.report("error.pay", new Exception(builder.toString(), e));
        }
    }

    /**
     * count is the number of retries already made, 0 on the first call.
     */
    void queryChapterInfo(Context context, Book book, int chapterId, int index, OrderChapterInfo orderChapterInfo, int count) {
        ChapterLoader chapterLoader = ChapterLoader.getInstance(context);
        chapterCallback = new ChapterQueryCallback(this, orderChapterInfo, count, context, book, chapterId, index);
        // Results arrive in ChapterQueryCallback, which calls this method again with count + 1
        // when the load fails.
        chapterLoader.loadChapter(book, chapterId, "", index, chapterCallback);// 购买成功后加载章节
    }
}
