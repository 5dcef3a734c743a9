/*
 * Drives the reading screen end to end against the stub server. It covers opening a book at a
 * chapter, turning pages by taps and keys, changing chapters, the settings, bookmarks, the
 * catalog, offline caching, saved positions, feedback, ads, and the login and purchase flow for a
 * paid chapter. Each test opens the reader as the app does: it calls GuGuBookReadActivity.start
 * from a throwaway caller activity, builds the reader from the intent the caller recorded, and
 * waits until the chapter has loaded. Taps are touch down and up at fractions of the pager's size.
 * At 1/6, 1/2 and 5/6 of its width they turn back, open the settings and turn forward.
 */
package com.iflytek.ggread.activity;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.setting.IflySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.FeeRoutes;
import stubserver.StubServer;

/**
 * The reader on the stub server's books (1001: three chapters, the third paid; 1002: two free
 * chapters, still being written). A small screen gives each chapter several pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w320dp-h240dp")
public class GuGuBookReadActivityTest {
    private GuGuApp app;

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        app = GuGuApp.getApp();
        // readingConfigs is static, and tests change it, such as the bigger font in the settings
        // test. Once it exists, it is set back to font height 30 and brightness 0 and flagged for
        // a new layout, so each test starts from the same pages.
        if (SystemInfo.readingConfigs != null) {
            SystemInfo.readingConfigs.nFontHeight = 30;
            SystemInfo.readingConfigs.nLight = 0;
            ReadTextDefine.INIT_LAYOUT_PARAM = true;
        }
    }

    @Test
    public void opensBookAndTurnsPagesIntoTheNextChapter() throws Exception {
        // At font height 30 on the small screen, chapter 1 spans more than one page.
        GuGuBookReadActivity reader = open("1001", 1);
        assertEquals("第一章 慢车", text(reader, R.id.chapterName));
        assertTrue(shownPage(reader).startsWith("第一章 慢车\n山脚下有一个很小的火车站"));
        int pages = reader.viewPager.getAdapter().getCount();
        assertTrue(pages > 1);

        // A right tap turns forward one page and a left tap turns back. The volume down key also
        // turns forward.
        tap(reader, 5 / 6f, 1 / 2f);
        assertEquals(1, reader.viewPager.getCurrentItem());
        tap(reader, 1 / 6f, 1 / 2f);
        assertEquals(0, reader.viewPager.getCurrentItem());
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, reader.viewPager.getCurrentItem());

        // After a jump without animation to the last page, a forward tap crosses into chapter 2.
        // That chapter loads in the background and opens at its first page.
        reader.viewPager.setCurrentItem(pages - 1, false);
        tap(reader, 5 / 6f, 1 / 2f);
        await(() -> reader.curChapter.getIndex() == 2 && !reader.isLoadingChapter);
        assertEquals("第二章 大雪", text(reader, R.id.chapterName));
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertTrue(shownPage(reader).startsWith("第二章 大雪"));
    }

    @Test
    public void settingsChangeFontSizeAndBrightness() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        // Counts the lines on the first page at height 30, to compare after the font grows.
        int lines = reader.curChapter.getPages().get(0).getLines().size();
        tap(reader, 1 / 2f, 1 / 2f);
        assertTrue(reader.settingView.isShow());

        reader.findViewById(R.id.read_settings_font_bigger).performClick();
        // One press raises the font height from 30 to 35. The chapter is laid out again with fewer
        // lines a page, and the pager's count follows the new page list.
        assertEquals(35, SystemInfo.readingConfigs.nFontHeight);
        assertTrue(reader.curChapter.getPages().get(0).getLines().size() < lines);
        assertEquals(reader.curChapter.getPages().size(), reader.viewPager.getAdapter().getCount());

        View brightness = reader.findViewById(R.id.read_settings_brightness);
        // A touch down and up at a quarter of the control's width must set nLight above 100.
        touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() / 4f);
        touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() / 4f);
        assertTrue(SystemInfo.readingConfigs.nLight > 100);
        int color = ((ColorDrawable) reader.findViewById(R.id.light_view).getBackground()).getColor();
        // The light overlay's alpha must equal nLight. >>> 24 takes the top byte of the color
        // without sign extension.
        assertEquals(SystemInfo.readingConfigs.nLight, color >>> 24);
    }

    @Test
    public void settingsChapterButtonsOpenTheNextAndThePreviousChapter() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        // The reader is moved to page 1 first, so the check below shows that the next chapter
        // opens at its own first page.
        tap(reader, 5 / 6f, 1 / 2f);
        assertEquals(1, reader.viewPager.getCurrentItem());
        tap(reader, 1 / 2f, 1 / 2f);
        reader.findViewById(R.id.read_settings_next_chapter).performClick();
        await(() -> reader.curChapter.getIndex() == 2 && !reader.isLoadingChapter);
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertEquals("第二章 大雪", text(reader, R.id.chapterName));

        reader.findViewById(R.id.read_settings_prev_chapter).performClick();
        await(() -> reader.curChapter.getIndex() == 1 && !reader.isLoadingChapter);
        assertEquals("第一章 慢车", text(reader, R.id.chapterName));
    }

    @Test
    public void bookmarkAddedAndDeletedShowsInCatalog() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        tap(reader, 1 / 2f, 1 / 2f);
        // Adding a bookmark shows the marker image on the page.
        reader.findViewById(R.id.read_settings_bookmark).performClick();
        idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmarkImgView).getVisibility());

        reader.findViewById(R.id.read_settings_catalog).performClick();
        idle();
        // The catalog's bookmark tab must list one entry, named after the chapter that holds the
        // mark.
        reader.bookCatalogView.contentView.findViewById(R.id.bookmark).performClick();
        ListView bookmarks = (ListView) reader.bookCatalogView.contentView.findViewById(R.id.bookmarkList);
        assertEquals(1, bookmarks.getAdapter().getCount());
        View item = bookmarks.getAdapter().getView(0, null, bookmarks);
        assertEquals("第一章 慢车", ((TextView) item.findViewById(R.id.chapterName)).getText().toString());

        reader.bookCatalogView.hide();
        idle();
        tap(reader, 1 / 2f, 1 / 2f);
        // With the page already marked, the settings button offers deletion. Pressing it hides the
        // marker and empties the list the catalog adapter shows.
        assertEquals(app.getString(R.string.read_settings_delete_bookmark),
                ((Button) reader.findViewById(R.id.read_settings_bookmark)).getText().toString());
        reader.findViewById(R.id.read_settings_bookmark).performClick();
        idle();
        assertEquals(View.GONE, reader.findViewById(R.id.bookmarkImgView).getVisibility());
        assertEquals(0, bookmarks.getAdapter().getCount());
    }

    @Test
    public void catalogListsChaptersAndOpensTheChosenOne() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        reader.showCatalogView(true);
        ExpandableListView list = catalogList(reader);
        assertTrue(reader.bookCatalogView.isShow());
        // Book 1001's three chapters sit under a single group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        list.expandGroup(0);
        // Child 1 of group 0 is the second chapter. Its flat position is valid only once the group
        // is expanded. Choosing it loads chapter 2 and closes the catalog.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        await(() -> reader.curChapter.getIndex() == 2 && !reader.isLoadingChapter);
        idle();
        assertFalse(reader.bookCatalogView.isShow());
        assertEquals("第二章 大雪", text(reader, R.id.chapterName));
    }

    @Test
    public void downloadedChaptersOpenWithTheNetworkOff() throws Exception {
        // The catalog download is started with Wi-Fi reported as connected.
        network(ConnectivityManager.TYPE_WIFI);
        GuGuBookReadActivity reader = open("1001", 1);
        reader.showCatalogView(true);
        catalogList(reader);
        reader.bookCatalogView.contentView.findViewById(R.id.catalog_download_view).performClick();
        BookDownloadManager manager = BookDownloadManager.getInstance(app);
        // Chapters 1 and 2 end up cached. The paid chapter 3 stays uncached.
        await(() -> manager.isChapterCached("1001", 1) && manager.isChapterCached("1001", 2) && !manager.isDownloading());
        assertFalse(manager.isChapterCached("1001", 3));

        // A negative type clears the active network, so chapter 2 must open from the cache.
        network(-1);
        GuGuBookReadActivity offline = open("1001", 2);
        assertEquals("第二章 大雪", text(offline, R.id.chapterName));
        assertTrue(shownPage(offline).startsWith("第二章 大雪"));
    }

    /** A source-1 book in the history caches the free chapters from the chosen one on, from the Migu server only. */
    @Test
    public void sourceOneBookCachesItsFreeChaptersFromMigu() throws Exception {
        // The download manager singleton is reset so this test's caching starts from a fresh
        // manager.
        reset(BookDownloadManager.class);
        GuGuBook record = new GuGuBook();
        record.setContentID("1001");
        record.setBookSource(1);
        record.save();
        // Only requests served after this mark are checked below, so earlier tests' traffic does
        // not count.
        List<String> served = StubServer.shared().served();
        int from = served.size();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GuGuBookReadActivity.start(caller, "1001", 1, false, 1);
        GuGuBookReadActivity reader = launch(shadowOf(caller).getNextStartedActivity());
        reader.showCatalogView(true);
        ExpandableListView list = catalogList(reader);
        list.expandGroup(0);
        // Choosing chapter 2 in the catalog starts caching. Chapter 2 must end cached and the paid
        // chapter 3 must not.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        BookDownloadManager manager = BookDownloadManager.getInstance(app);
        await(() -> manager.isChapterCached("1001", 2) && !manager.isDownloading());
        assertFalse(manager.isChapterCached("1001", 3));
        // No request made since the mark may use the chapter ajax route.
        assertFalse(served.subList(from, served.size()).contains("/plugin/ajax/book/getcharpter.ajax"));
    }

    @Test
    public void leavingSavesThePositionAndReopeningReturnsToIt() throws Exception {
        // The controller is kept so the reader's lifecycle can be ended below.
        ActivityController<GuGuBookReadActivity> controller = controller(GuGuBookReadActivity.class, "1001", 1);
        GuGuBookReadActivity reader = controller.get();
        tap(reader, 5 / 6f, 1 / 2f);
        // Destroying the reader after one forward tap must store chapter 1 with a positive offset
        // in the history.
        controller.pause().stop().destroy();
        GuGuBook saved = HistoryBookManager.getIntance().getBookById("1001");
        assertEquals(1, saved.getChapterIndex());
        assertTrue(saved.getBookmarkOffset() > 0);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This start call passes no chapter index. The reader must take both the chapter and the
        // page from the saved record.
        GuGuBookReadActivity.start(caller, "1001", false, 0);
        GuGuBookReadActivity reopened = launch(shadowOf(caller).getNextStartedActivity());
        assertEquals(1, reopened.curChapter.getIndex());
        assertEquals(1, reopened.viewPager.getCurrentItem());
    }

    @Test
    public void lastPageOfTheBookPostsFeedback() throws Exception {
        GuGuBookReadActivity reader = open("1002", 2);
        // The next tap, from the last page of chapter 2, has no further chapter to open in this
        // book.
        reader.viewPager.setCurrentItem(reader.viewPager.getAdapter().getCount() - 1, false);
        tap(reader, 5 / 6f, 1 / 2f);
        // Half a second of looper time lets the feedback view appear.
        idleFor(500);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.feedback_view).getVisibility());
        Button urge = (Button) reader.findViewById(R.id.bookread_btn_feedback);
        assertEquals(app.getString(R.string.bookread_feedback_urge_new), urge.getText().toString());

        urge.performClick();
        // After the post is answered, the button is disabled, shows the already-urged text, and
        // the success toast appears.
        await(() -> !urge.isEnabled());
        assertEquals(app.getString(R.string.bookread_already_feedback_urge_new), urge.getText().toString());
        assertEquals(app.getString(R.string.bookread_feedback_result_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorReportFromTheSettingsIsPosted() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        tap(reader, 1 / 2f, 1 / 2f);
        reader.findViewById(R.id.read_settings_error_feedback).performClick();
        // The report is posted in the background, and its success shows in the toast. After a
        // further half second the settings panel must be closed.
        await(() -> app.getString(R.string.bookread_feedback_result_ok).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(500);
        assertFalse(reader.settingView.isShow());
    }

    @Test
    public void adLoadsBeforeTheSixtiethFlip() throws Exception {
        GuGuBookReadActivity reader = open("1001", 1);
        // With a stored flip count of 57, a single forward tap is enough for the ad layout to
        // appear.
        IflySetting.getInstance().setSetting("flip_count", 57);
        tap(reader, 5 / 6f, 1 / 2f);
        idle();
        View ad = reader.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad sits below the pager and ends at the bottom of the content view.
        assertEquals(reader.findViewById(R.id.contentView).getHeight(), ad.getBottom());
        assertTrue(ad.getTop() >= reader.viewPager.getBottom());

        // These taps go through the window rather than the pager. With the ad shown, a left tap
        // must still turn back and a middle tap must still open the settings.
        tapWindow(reader, 1 / 6f);
        assertEquals(0, reader.viewPager.getCurrentItem());
        tapWindow(reader, 1 / 2f);
        assertTrue(reader.settingView.isShow());
    }

    /**
     * A free chapter opens without login or purchase; the fee chapter after it asks for login, then
     * (signed in with the code the server issued) for an order, which answers unpaid: it stays closed.
     */
    @Test
    public void feeChapterAsksForLoginThenOrderAndStaysClosedUnpaid() throws Exception {
        // Signed out, so the fee chapter must ask for login before any order.
        SystemInfo.pluginUserlID = null;
        SystemInfo.pluginToken = null;
        GuGuBookReadActivity reader = open("1001", 2);
        // Opening has already recorded one start-for-result naming the reader's own class. Taking
        // it clears the queue, as the null peek confirms, so later peeks see only new requests.
        assertEquals(GuGuBookReadActivity.class.getName(),
                shadowOf(reader).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(reader).peekNextStartedActivityForResult());

        // A forward tap from chapter 2's last page heads for the paid chapter 3, which first
        // starts the login screen.
        reader.viewPager.setCurrentItem(reader.viewPager.getAdapter().getCount() - 1, false);
        tap(reader, 5 / 6f, 1 / 2f);
        await(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(GuGuLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        GuGuLoginActivity loginActivity = Robolectric.buildActivity(GuGuLoginActivity.class, login.intent).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_phone)).setText("13800002222");
        loginActivity.findViewById(R.id.login_get_code).performClick();
        // Asking for a code makes the stub server issue one for that phone. FeeRoutes can read it
        // once the request has arrived.
        await(() -> FeeRoutes.codeFor("13800002222") != null);
        ((EditText) loginActivity.findViewById(R.id.login_code)).setText(FeeRoutes.codeFor("13800002222"));
        loginActivity.findViewById(R.id.login_button).performClick();
        await(loginActivity::isFinishing);
        // The login result is passed back to the reader by hand, because the two activities were
        // built separately.
        shadowOf(reader).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), null);

        await(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult purchase = shadowOf(reader).getNextStartedActivityForResult();
        // Request code 2 is the purchase request. Its screen lists the single order type the stub
        // offers.
        assertEquals(2, purchase.requestCode);
        GuGuPurchaseActivity purchaseActivity = Robolectric.buildActivity(GuGuPurchaseActivity.class, purchase.intent).setup().get();
        ListView types = (ListView) purchaseActivity.findViewById(R.id.purchase_order_types);
        assertEquals(1, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        // Choosing that order gets the unpaid answer, which shows as the purchase-failed toast
        // with the server's message.
        String unpaid = app.getString(R.string.purchase_failed, "unpaid: balance 0");
        await(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        // Leaving the purchase screen and returning its result must leave the reader on chapter 2,
        // with no new request.
        purchaseActivity.onBackPressed();
        shadowOf(reader).receiveResult(purchase.intent, shadowOf(purchaseActivity).getResultCode(), null);
        idle();
        assertEquals(2, reader.curChapter.getIndex());
        assertNull(shadowOf(reader).peekNextStartedActivityForResult());
    }

    /** Signed in, the settings' next-chapter button twice from the first chapter asks to buy the third. */
    @Test
    public void nextChapterButtonAsksToBuyTheFeeChapterItOpens() throws Exception {
        // A signed-in state is set directly in the static SystemInfo, so no login is asked for.
        SystemInfo.pluginUserlID = "u13800001111";
        SystemInfo.pluginToken = "token";
        GuGuBookReadActivity reader = open("1001", 1);
        // Takes away the reader's start-up request, as in the unpaid test, so the later peek sees
        // only the purchase request.
        shadowOf(reader).getNextStartedActivityForResult();
        // The first next-chapter broadcast opens chapter 2. The second one, toward paid chapter 3,
        // must start the purchase screen for that chapter.
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER"));
        await(() -> reader.curChapter.getIndex() == 2 && !reader.isLoadingChapter);
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER"));
        await(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult purchase = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(GuGuPurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // The chapter index travels as a string extra.
        assertEquals("3", purchase.intent.getStringExtra("chapterIndex"));
        // SystemInfo is static, so the signed-in state is cleared for later tests.
        SystemInfo.pluginUserlID = null;
        SystemInfo.pluginToken = null;
    }

    private GuGuBookReadActivity open(String bookId, int chapterIndex) throws InterruptedException {
        return controller(GuGuBookReadActivity.class, bookId, chapterIndex).get();
    }

    private ActivityController<GuGuBookReadActivity> controller(Class<GuGuBookReadActivity> type, String bookId,
            int chapterIndex) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GuGuBookReadActivity.start(caller, bookId, chapterIndex, false, 0);
        // The caller only records the intent that start builds. The reader is built from that
        // intent and taken through create to resume.
        ActivityController<GuGuBookReadActivity> controller = Robolectric.buildActivity(type,
                shadowOf(caller).getNextStartedActivity()).setup();
        waitForLoad(controller.get());
        return controller;
    }

    private GuGuBookReadActivity launch(Intent intent) throws InterruptedException {
        GuGuBookReadActivity reader = Robolectric.buildActivity(GuGuBookReadActivity.class, intent).setup().get();
        waitForLoad(reader);
        return reader;
    }

    private static void waitForLoad(GuGuBookReadActivity reader) throws InterruptedException {
        // The chapter counts as loaded when a current chapter and book exist, no chapter load is
        // running, and the book knows its chapter count. idle then runs the UI updates that
        // follow.
        await(() -> reader.curChapter != null && !reader.isLoadingChapter && reader.curBook != null
                && reader.curBook.getChapterListSize() > 0);
        idle();
    }

    /** The catalog's chapter list, once the catalog has loaded. */
    private static ExpandableListView catalogList(GuGuBookReadActivity reader) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) reader.bookCatalogView.contentView.findViewById(R.id.bookCatalogList);
        // The adapter arrives with the catalog data in the background, so both it and at least one
        // group are waited for.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        idle();
        return list;
    }

    /** The text of the page the pager shows. */
    private static String shownPage(GuGuBookReadActivity reader) {
        idle();
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            View page = reader.viewPager.getChildAt(i);
            // The shown page is the pager child whose left edge equals the pager's scroll. Its
            // text is read from the page view's content description, and null is returned if no
            // child lines up.
            if (page.getLeft() == reader.viewPager.getScrollX()) {
                return String.valueOf(page.getContentDescription());
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(GuGuBookReadActivity reader, float x, float y) {
        View pager = reader.viewPager;
        // Coordinates are relative to the pager, so fractions of its size choose the tap zone.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * x, pager.getHeight() * y);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * x, pager.getHeight() * y);
        idle();
    }

    /** A tap at the middle height of the pager, given to the window as a finger's would be. */
    private static void tapWindow(GuGuBookReadActivity reader, float x) {
        int[] at = new int[2];
        // The pager's window position is added so that the decor view routes the tap as it would a
        // real finger's, through any view laid over the pager.
        reader.viewPager.getLocationInWindow(at);
        View window = reader.getWindow().getDecorView();
        float windowX = at[0] + reader.viewPager.getWidth() * x;
        float windowY = at[1] + reader.viewPager.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, windowX, windowY);
        touch(window, MotionEvent.ACTION_UP, windowX, windowY);
        idle();
    }

    private static void touch(View view, int action, float x) {
        touch(view, action, x, view.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and up take the current uptime as both the down time and the event time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, which the app sees as having no connection.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        // Unlike a plain idle, this moves the main looper's clock 50 ms and runs the tasks that
        // fall due in that time.
        idleFor(50);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
