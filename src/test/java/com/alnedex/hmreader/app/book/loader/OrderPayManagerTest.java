/*
 * Exercises OrderPayManager against the stub server for the sixth chapter of book 1004. It covers
 * a pay screen whose payment fails, the auto-pay choice being remembered and reused, the sign-in
 * step for the VT9 charge system, and an order sent without a network. The Reader listener
 * captures what the loader hands out in onChapterNeedOrder (the chapter, its index and its
 * OrderListener), and those are passed back into purchaseWithResult, so every purchase follows an
 * open. Answers arrive asynchronously and are awaited, while dialogs, toasts and logs are read
 * through Robolectric's shadows.
 */
package com.alnedex.hmreader.app.book.loader;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.mine.b.AccountModel;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.AutoBuyInfoHelper;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Buying a fee chapter of book 1004 (its sixth chapter) as the reading screens do it: the loader
 * hands out the chapter with its OrderListener, and OrderPayManager buys it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayManagerTest {

    StubServer server;
    BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        AppConfig.init(server.getBaseUrl());
        // AutoBuyInfoHelper is reset as well, because the first test stores an auto-buy choice
        // that would otherwise let later tests skip the pay screen.
        reset(ChapterLoader.class, AudioDownloadManager.class, TextChapterInfoHelper.class,
                AutoBuyInfoHelper.class);
        // Every test starts signed out but with a user id, the state the VT9 test needs to see its
        // sign-in step.
        UserSession.isLoggedIn = false;
        UserSession.userId = "u1";
        // setup() creates, starts and resumes the activity, which then serves both as context and
        // as the host the pay dialog is shown on.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * The fee chapter asks to pay; paying answers unpaid and the chapter stays closed. With
     * auto-pay chosen on the pay screen, the next purchase orders without asking. Once the server
     * has the chapter bought, it opens.
     */
    @Test
    public void feeChapterAsksToPayThenAutoPaysAndOpensOnceBought() throws Exception {
        Book book = OwnBookLoadingTest.book();
        // "0.1" is shown with two decimals and the yuan unit on the pay screen, hence the "0.10元"
        // check below.
        book.price = "0.1";
        Reader reader = open(book);
        // The order listener comes from the open above, so the order's outcome reaches that same
        // reader.
        new OrderPayManager(reader.orderListener).purchaseWithResult(activity, activity, book, reader.orderChapter,
                reader.orderIndex, true, new Bundle());
        Dialog payScreen = ShadowDialog.getLatestDialog();
        assertTrue(payScreen.isShowing());
        assertEquals("0.10元", ((TextView) payScreen.findViewById(R.id.pay_price)).getText().toString());
        ((CheckBox) payScreen.findViewById(R.id.auto_buy)).setChecked(true);
        payScreen.findViewById(R.id.btn_pay).performClick();
        // The dialog closes once the stub server answers, so the toast and the auto-buy flag are
        // only checked after that.
        await(() -> !payScreen.isShowing());
        // The stub answers unpaid, so the toast shows that answer and no chapter text reaches the
        // reader.
        assertEquals("购买失败：unpaid", ShadowToast.getTextOfLatestToast());
        assertNull(reader.opened);
        assertTrue(AutoBuyInfoHelper.getInstance().isAutoBuy("1004"));

        // Auto-pay: the order goes out at once at the chapter's price and its unpaid answer reaches the reader.
        new OrderPayManager(reader.orderListener).purchaseWithResult(activity, activity, book, reader.orderChapter,
                reader.orderIndex, true, new Bundle());
        // No new dialog was shown, because the latest dialog is still the first pay screen.
        assertTrue(ShadowDialog.getLatestDialog() == payScreen);
        await(() -> !reader.errors.isEmpty());
        // The unpaid answer of the auto-paid order reaches the reader through onChapterError with
        // code "4".
        assertEquals("4", reader.errors.get(0).getCode());
        // The first PayStatistics log line records the price pair 0.1/0.1, matching the book's
        // price.
        assertTrue(ShadowLog.getLogsForTag("PayStatistics").get(0).msg.contains(" price=0.1/0.1 "));
        assertNull(reader.opened);

        // Once the stub server records chapter 6 of 1004 as paid, a fresh open delivers its text
        // instead of handing it out for ordering.
        server.markPaid("1004", 6);
        Reader bought = open(book);
        assertTrue(bought.opened.content().startsWith("花房的抽屉里"));
    }

    /** A VT9 chapter first asks to sign in; the pay screen only opens once the user signed in. */
    @Test
    public void vt9ChapterAsksToSignInAndResumesAfter() throws Exception {
        Book book = OwnBookLoadingTest.book();
        // The VT9 charge system shows the price in a different unit, as the "0.20阅点" check below
        // shows.
        book.chargeSys = Book.CHARGE_SYS_VT9;
        book.price = "0.2";
        TextChapter chapter = new TextChapter("");
        chapter.chapterId = 6;
        // No OrderListener is given, since this test only watches which screen appears and not the
        // order's outcome.
        OrderPayManager manager = new OrderPayManager(null);

        manager.purchaseWithResult(activity, activity, book, chapter, 6, true, new Bundle());
        // Runs the queued main-thread work so that any dialog would have opened by now; none has,
        // because the user is not signed in.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // A second request while signed out; changing the login state to signed in lets it go on
        // to the pay screen.
        manager.purchaseWithResult(activity, activity, book, chapter, 6, true, new Bundle());
        new AccountModel().setLoginState(true);
        ShadowLooper.idleMainLooper();
        Dialog payScreen = ShadowDialog.getLatestDialog();
        assertTrue(payScreen.isShowing());
        assertEquals("0.20阅点", ((TextView) payScreen.findViewById(R.id.pay_price)).getText().toString());
    }

    /** Without a network, an auto-paid order fails with a network error and the chapter stays closed. */
    @Test
    public void orderWithoutNetworkFails() throws Exception {
        Book book = OwnBookLoadingTest.book();
        Reader reader = open(book);
        // With auto-buy saved for 1004, the purchase orders at once without showing a dialog.
        AutoBuyInfoHelper.getInstance().save(autoBuy("1004"));
        // The address is switched to the unreachable one only after the open, so only the order
        // request fails.
        AppConfig.init("http://127.0.0.1:9/");
        new OrderPayManager(reader.orderListener).purchaseWithResult(activity, activity, book, reader.orderChapter,
                reader.orderIndex, true, new Bundle());
        await(() -> !reader.errors.isEmpty());
        // The network failure reaches the reader through onChapterError with code "-1".
        assertEquals("-1", reader.errors.get(0).getCode());
        assertNull(reader.opened);
    }

    /**
     * Builds the record that marks a book as auto-buy, the same state the pay screen's checkbox
     * leaves behind.
     */
    static com.alnedex.hmreader.app.bean.AutoBuyInfo autoBuy(String bookId) {
        com.alnedex.hmreader.app.bean.AutoBuyInfo info = new com.alnedex.hmreader.app.bean.AutoBuyInfo();
        info.setBookId(bookId);
        info.setAutoBuy(true);
        return info;
    }

    /** Opens the sixth chapter; waits until it is shown or handed out to be bought. */
    Reader open(Book book) throws Exception {
        Reader reader = new Reader();
        ReaderFactory.createAudioLoader(activity, book).withOptionA(reader).startAudioBook(book, "6");
        // Either outcome ends the wait: a bought chapter arrives with text, and an unbought one is
        // handed out for ordering.
        await(() -> reader.opened != null || reader.orderListener != null);
        return reader;
    }

    /**
     * Collects what the loader reports; opened and orderListener are volatile because await polls
     * them from the test thread while the loader may set them from another.
     */
    static class Reader implements AudioOptionA {
        /** The chapter shown with its text (a fee chapter not bought comes without). */
        volatile TextChapter opened;
        volatile OrderListener orderListener;
        TextChapter orderChapter;
        int orderIndex;
        final List<IflyException> errors = new ArrayList<>();

        @Override
        public void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> directory,
                                      String siteId, IflyException exception) {
        }

        @Override
        public void onChapterLoaded(AudioLoader loader, TextChapter chapter) {
            // A fee chapter that is not bought arrives with empty content, so only a chapter with
            // text counts as opened.
            if (chapter.content().length() > 0) {
                opened = chapter;
            }
        }

        @Override
        public void onChapterError(AudioLoader loader, IflyException exception) {
            errors.add(exception);
        }

        @Override
        public void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter chapter, int chapterIndex,
                                       List<TextChapterInfo> directory, OrderListener orderListener) {
            // Kept so that the test can pass the same chapter, index and listener to
            // purchaseWithResult.
            orderChapter = chapter;
            orderIndex = chapterIndex;
            this.orderListener = orderListener;
        }
    }
}
