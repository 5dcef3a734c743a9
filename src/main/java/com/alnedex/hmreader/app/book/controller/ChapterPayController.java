/*
 * Builds the chapter pay dialog in its constructor and serves as the listener of the order
 * helpers. startPay creates a controller and shows its dialog, and the pay button is wired to a
 * PayClickListener holding this controller. pay saves the auto-pay choice and starts the order.
 * The helper then reports back through ChapterSyncListener: onStart locks the button, onError
 * shows a toast and cancels, and onOrderInfo returns the order. Every ending goes through finish,
 * which closes the dialog and then calls the callback.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterOrderHelper;
import com.alnedex.hmreader.app.book.loader.Vt9OrderHelper;
import com.alnedex.hmreader.app.book.view.ChapterOrderParams;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.dao.AutoBuyInfoHelper;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.widget.ToastHelper;

/**
 * The pay screen of one fee chapter, over the reading screen: the chapter, its price, the choice to
 * buy the book's next fee chapters without asking (auto-pay, kept per book) and the pay button.
 * Paying orders the chapter (Vt9OrderHelper for a VT9 book, else ChapterOrderHelper). The result
 * goes to the callback as a screen result: RESULT_OK with the order (getOrderChapterInfo), or
 * RESULT_CANCELED when the reader closes the screen or the order fails.
 */
public class ChapterPayController implements ChapterSyncListener {

    static final String EXTRA_ORDER_CHAPTER_INFO = "orderChapterInfo";

    final Activity activity;
    final Book book;
    final TextChapter chapter;
    /**
     * goOn is only passed on into the order parameters in pay.
     */
    final boolean goOn;
    final ActivityResultCallback callback;
    final Dialog dialog;
    final CheckBox autoBuyBox;
    final Button payButton;
    /**
     * The amount charged and shown: the promotion price when one is set, else the regular price.
     */
    final String price;

    ChapterPayController(Activity activity, Book book, TextChapter chapter, boolean goOn, ActivityResultCallback callback) {
        this.activity = activity;
        this.book = book;
        this.chapter = chapter;
        this.goOn = goOn;
        this.callback = callback;
        // VT9 books are priced per book, others per chapter; a chapter without a price of its own
        // costs the book's chapter price.
        String chapterPrice = book.isVt9Book() ? book.price : chapter.price;
        String promotionPrice = book.isVt9Book() ? book.promotionPrice : chapter.promotionPrice;
        if (StringUtils.isBlank(chapterPrice)) {
            chapterPrice = book.price;
        }
        // Example: for a non-VT9 chapter with a blank price, a book.price of "0.5" and a promotion
        // price of "0.3", price becomes "0.3"; with no promotion price it is "0.5".
        price = StringUtils.isBlank(promotionPrice) ? chapterPrice : promotionPrice;

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_chapter_pay);
        // Only the back key or the cancel button closes the dialog. dismiss in finish does not
        // fire the cancel listener below, so a back press reports the cancel once.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish(Activity.RESULT_CANCELED, null);
            }
        });
        ((TextView) dialog.findViewById(R.id.pay_title)).setText(
                StringUtils.isBlank(chapter.getName()) ? book.getName() : chapter.getName());
        // 0 is passed as the fallback value for a price that does not parse.
        float value = NumberUtils.parseFloat(price, 0);
        ((TextView) dialog.findViewById(R.id.pay_price)).setText(book.isVt9Book()
                ? activity.getString(R.string.pay_price_vt9_value, value)
                : activity.getString(R.string.pay_price_value, value));
        autoBuyBox = (CheckBox) dialog.findViewById(R.id.auto_buy);
        // The box starts from the choice saved for this book, which pay overwrites each time the
        // reader pays.
        autoBuyBox.setChecked(AutoBuyInfoHelper.getInstance().isAutoBuy(book.getBookId()));
        payButton = (Button) dialog.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(new PayClickListener(this));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Activity.RESULT_CANCELED, null);
            }
        });
    }

    public static void startPay(Activity activity, FragmentHost host, Book book, TextChapter chapter, boolean goOn,
                                ActivityResultCallback callback, Bundle bundle) {
        new ChapterPayController(activity, book, chapter, goOn, callback).dialog.show();
    }

    public static OrderChapterInfo getOrderChapterInfo(Intent intent) {
        // This returns null for a cancel, because finish is given no intent then.
        return intent == null ? null : (OrderChapterInfo) intent.getSerializableExtra(EXTRA_ORDER_CHAPTER_INFO);
    }

    /**
     * The auto-pay choice is kept when the reader pays, whatever the order's result.
     */
    void pay() {
        AutoBuyInfo autoBuyInfo = new AutoBuyInfo();
        autoBuyInfo.setBookId(book.getBookId());
        autoBuyInfo.setAutoBuy(autoBuyBox.isChecked());
        AutoBuyInfoHelper.getInstance().save(autoBuyInfo);
        ChapterOrderParams params = new ChapterOrderParams(book, chapter, OrderChapterInfo.ORDER_TYPE_TEXT, price, goOn);
        if (book.isVt9Book()) {
            // The VT9 helper also takes an index, computed from the book id and the chapter id.
            int index = TextChapterInfoHelper.getInstance().parseChapterIndex(book.getBookId(), true, "", chapter.getChapterId());
            new Vt9OrderHelper(this, params).orderChapter(book, chapter, index);
        } else {
            new ChapterOrderHelper(this, params).orderChapter(book, chapter);
        }
    }

    void finish(int resultCode, Intent data) {
        // Dismissing first means the callback always runs with the dialog already closed.
        dialog.dismiss();
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onStart() {
        // The button stays disabled for the rest of the order, so a second tap cannot start
        // another one. It is never enabled again, because onError and onOrderInfo both close the
        // dialog.
        payButton.setEnabled(false);
        payButton.setText(R.string.paying);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(IflyException e) {
        // A null exception still shows the failure message, with an empty detail.
        ToastHelper.show(activity, activity.getString(R.string.pay_failure_message, e != null ? e.getMessage() : ""));
        finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onOrderInfo(OrderChapterInfo orderChapterInfo) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ORDER_CHAPTER_INFO, orderChapterInfo);
        finish(Activity.RESULT_OK, data);
    }
}
