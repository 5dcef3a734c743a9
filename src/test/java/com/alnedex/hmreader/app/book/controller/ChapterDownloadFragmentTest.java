/*
 * Tests the chapter download panel for a signed-in user with no balance. Book 1004 has six
 * chapters, and only the sixth costs money. The show helper builds the book and its catalog, opens
 * the panel on a plain BaseActivity and wires its Callback. The callback records each requested
 * count in requested and then starts the real batch download. Prices come from the stub server
 * asynchronously, so awaitPrice has to finish before any price text is checked. The network is
 * switched through the shadow ConnectivityManager, and setUp turns wifi on before each test.
 */
package com.alnedex.hmreader.app.book.controller;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.mine.b.AccountModel;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The download panel over book 1004 (six chapters, the sixth a fee chapter at 0.10), for a
 * signed-in user with a balance of 0; the download it asks for is the batch download the reading
 * screens start (ReaderFactory.createPreloader).
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadFragmentTest {

    /**
     * The shared stub server. Tests change its state, for example with markPaid, before the panel
     * asks it for prices.
     */
    StubServer server;
    BaseActivity activity;
    /**
     * Filled by the callback with the chapter count of each download request. An empty list means
     * the panel never asked for a download.
     */
    final List<Integer> requested = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        AppConfig.init(server.getBaseUrl());
        reset(AudioDownloadManager.class, TextChapterInfoHelper.class, com.alnedex.hmreader.app.book.loader.ChapterLoader.class);
        // Registers block counts for external and data storage so the download code finds free
        // space. Without this, the shadow file system would report no room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Signs in a user with no cached account. The panel then has to fetch the balance from the
        // server, which reports 0.
        UserSession.userId = "u1";
        UserSession.account = null;
        new AccountModel().setLoginState(true);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * From the first chapter the panel offers the free chapters and all six; all six cost 0.10 with
     * no discount, the balance 0 is short, so paying asks to recharge (unpaid: nothing is
     * downloaded). The free chapters download.
     */
    @Test
    public void panelPricesTheRangeRechargesAShortBalanceAndDownloadsFreeChapters() throws Exception {
        // Opens the panel on chapter 1. The tip names that chapter, and the adapter offers two
        // options with all six chapters selected by default.
        ChapterDownloadFragment panel = show(1);
        assertEquals("从第一章 钥匙开始下载", panel.downloadTipText.getText().toString());
        assertEquals(2, panel.adapter.getCount());
        assertEquals(Integer.valueOf(6), panel.adapter.getSelectedCount());
        awaitPrice(panel);
        // Of the six selected chapters only chapter 6 is a fee chapter, so one fee chapter at a
        // price of 0.1 gives the 0.10 total shown.
        assertEquals("已选1章收费章节", panel.chapterCountText.getText().toString());
        assertEquals("0.10元", panel.priceText.getText().toString());
        assertEquals(View.GONE, panel.discountText.getVisibility());
        assertEquals("余额：0.00元", panel.balanceText.getText().toString());
        assertEquals("余额不足，充值并购买", panel.payButton.getText().toString());

        // With a balance of 0.00 the button leads to recharging, not payment. After the looper
        // runs, no download has been requested.
        panel.payButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(requested.isEmpty());

        // Picking grid item 0 selects the first option, the five free chapters. The button text
        // changes to plain download, and the callback receives a count of 5.
        panel.chapterGrid.performItemClick(null, 0, 0);
        assertEquals("下载", panel.payButton.getText().toString());
        panel.payButton.performClick();
        assertEquals(5, (int) requested.get(0));
        // The download runs in the background. The test waits for the button to report that it is
        // complete before checking files on disk.
        await(() -> "下载完成".contentEquals(panel.payButton.getText()));
        for (int chapter = 1; chapter <= 5; chapter++) {
            assertTrue(AudioDownloadManager.getInstance().isChapterDownloaded("1004", chapter));
        }
        // Chapter 6 was never bought, so it stays off the device. The finished download also puts
        // the book on the shelf.
        assertFalse(AudioDownloadManager.getInstance().isChapterDownloaded("1004", 6));
        assertTrue(BookshelfManager.getInstance().isOnShelf("1004"));
    }

    /** A fee chapter the server has as bought costs nothing and downloads at once. */
    @Test
    public void boughtChapterDownloads() throws Exception {
        // Marking chapter 6 as paid on the server before the panel opens makes the panel count
        // zero fee chapters, so one click downloads the chapter straight away.
        server.markPaid("1004", 6);
        ChapterDownloadFragment panel = show(6);
        awaitPrice(panel);
        assertEquals("已选0章收费章节", panel.chapterCountText.getText().toString());
        assertEquals("下载", panel.payButton.getText().toString());
        panel.payButton.performClick();
        await(() -> AudioDownloadManager.getInstance().isChapterDownloaded("1004", 6));
    }

    /** Without a network the panel only says so. */
    @Test
    public void noNetworkDownloadsNothing() throws Exception {
        ChapterDownloadFragment panel = show(1);
        panel.chapterGrid.performItemClick(null, 0, 0);
        // The network is dropped after the selection but before the click, so the check happens
        // when the user pays. The result is a toast and no request.
        setNetwork(null);
        panel.payButton.performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(requested.isEmpty());
    }

    /**
     * Builds book 1004 with per-chapter charging from chapter 6 at a price of 0.1, a six-entry
     * catalog whose ids and indexes run from 1 to 6, and a start chapter. It then shows the panel
     * and runs the looper so the view is ready.
     */
    ChapterDownloadFragment show(int startChapterId) {
        final Book book = new Book();
        book.bookId = "1004";
        book.chargeMode = Book.CHARGE_MODE_CHAPTER;
        book.startChargeChapter = "6";
        book.latestChapterCount = 6;
        book.price = "0.1";
        List<TextChapterInfo> catalog = new ArrayList<>();
        String[] names = {"第一章 钥匙", "第二章 春", "第三章 夏", "第四章 秋", "第五章 冬", "第六章 信"};
        for (int id = 1; id <= 6; id++) {
            TextChapterInfo info = new TextChapterInfo();
            info.setChapterId(id);
            info.setChapterIndex(String.valueOf(id));
            info.setName(names[id - 1]);
            catalog.add(info);
        }
        // An empty TextChapter used only to carry the start chapter's id and index.
        TextChapter start = new TextChapter("");
        start.chapterId = startChapterId;
        start.chapterIndex = String.valueOf(startChapterId);
        // The literal 10000 and the empty Bundle are passed straight to newInstance.
        ChapterDownloadFragment panel = ChapterDownloadFragment.newInstance(activity, book, catalog, start, 10000,
                new ChapterDownloadFragment.Callback() {
                    // Hands the panel itself to the preloader as the download listener, so
                    // progress and completion update the panel's button.
                    public void onDownloadRequested(TextChapter startChapter, int count, ChapterDownloadFragment listener) {
                        requested.add(count);
                        ReaderFactory.createPreloader(book).preloadChapters(book, startChapter, count, listener);
                    }

                    // None of these tests buys anything, so any purchase callback fails the test.
                    public void onChapterPurchased(TextChapter chapter) {
                        fail("nothing is bought");
                    }
                }, new Bundle());
        panel.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        return panel;
    }

    /** Waits until the panel shows the server's price for the selected chapters. */
    static void awaitPrice(ChapterDownloadFragment panel) throws InterruptedException {
        // The price has arrived once the pay button's listener is a DownloadButtonClickListener
        // with its chargeInfo set. Until then, the price and balance texts are not final.
        await(() -> shadowOf(panel.payButton).getOnClickListener() instanceof DownloadButtonClickListener
                && ((DownloadButtonClickListener) shadowOf(panel.payButton).getOnClickListener()).chargeInfo != null);
    }

    void setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes the active network, and the noNetwork test relies on that.
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
