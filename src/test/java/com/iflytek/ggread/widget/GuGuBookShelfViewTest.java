/*
 * Drives the bookshelf tab of the main activity with books set up three ways: as .info shelf
 * records, as database rows, or by opening the reader. It checks order, opening, adding and
 * deleting. AsyncTask work runs inline and the main looper is idled after each action, so every
 * load has finished before the list is read.
 */
package com.iflytek.ggread.widget;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuBookShelfViewTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        // Runs AsyncTask background work on the calling thread, so the shelf loads complete during
        // the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * With the two books the start saved from the shelf's records, the shelf lists both, the newest
     * record (a month newer) first, and a tap opens that book in the reader.
     */
    @Test
    public void listsTheBooksSavedByTheStartAndOpensOne() {
        // Shelf records are .info files in this folder, one per book id.
        File infos = new File(ConstantConfigs.K_DOWNLOADINFO_PATH, "downloadinfos");
        infos.mkdirs();
        File older = new File(infos, "1001.info");
        BookShelfModel.getInstance().saveBook(book("1001", "灯塔守夜人"), older.getPath());
        // Backdates 1001's record by 30 days: 30*24*60*60*1000 = 2,592,000,000 ms. That is more
        // than an int holds, so the L keeps the product a long.
        older.setLastModified(older.lastModified() - 30L * 24 * 60 * 60 * 1000);
        // 1002's record keeps its current time, so it is the newer of the two.
        BookShelfModel.getInstance().saveBook(book("1002", "海边的灯塔"), new File(infos, "1002.info").getPath());
        GuGuApp app = GuGuApp.getApp();
        // The firstStart extra marks this run as the first start.
        Activity splash = Robolectric.buildActivity(GuGuAuthActivity.class,
                new Intent(app, GuGuAuthActivity.class).putExtra("firstStart", true)).setup().get();
        // Advances the clock 5 seconds, so the splash's timed steps run and it starts the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // The main screen is built from the intent the splash started.
        Activity home = Robolectric.buildActivity(GuGuMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.tab1).performClick();
        idle();

        ListView list = (ListView) home.findViewById(R.id.book_list);
        assertEquals(2, list.getAdapter().getCount());
        // The newest record comes first: 1002, then the backdated 1001.
        assertEquals("海边的灯塔", ((GuGuBook) list.getAdapter().getItem(0)).getContentName());
        assertEquals("灯塔守夜人", ((GuGuBook) list.getAdapter().getItem(1)).getContentName());
        // Position 0 is 1002, so the reader is started with that id.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("contentID"));
    }

    /**
     * A book read in the reader shows on the shelf at once, first, when the reader pauses.
     */
    @Test
    public void aBookReadIsAddedToTheShelf() throws Exception {
        // These books exist only as database rows, with no .info records.
        DataSupport.saveAll(Arrays.asList(book("1001", "灯塔守夜人"), book("1002", "海边的灯塔")));
        Activity home = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        home.findViewById(R.id.tab1).performClick();
        idle();
        ListView list = (ListView) home.findViewById(R.id.book_list);
        assertEquals(2, list.getAdapter().getCount());

        // 1003 is not on the shelf yet; the reader loads it from the stub.
        GuGuBookReadActivity.start(home, "1003", false, 0);
        ActivityController<GuGuBookReadActivity> reader = Robolectric.buildActivity(GuGuBookReadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity read = reader.get();
        // Both texts are filled only after the chapter has loaded, so the reader has a book to put
        // on the shelf.
        await(() -> ((TextView) read.findViewById(R.id.chapterName)).length() > 0
                && ((TextView) read.findViewById(R.id.tv_feedback_tip)).length() > 0);
        // Pausing the reader is what adds the book, and the same list adapter then shows it.
        reader.pause();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1003", ((GuGuBook) list.getAdapter().getItem(0)).getContentID());
    }

    /**
     * A long press starts the delete mode with that book selected; a tap selects another; the home
     * screen's delete button removes both with their shelf records, chapter files and reading
     * records.
     */
    @Test
    public void deletesTheSelectedBooksWithTheirChapters() throws IOException {
        File infos = new File(ConstantConfigs.K_DOWNLOADINFO_PATH, "downloadinfos");
        infos.mkdirs();
        // Each book gets a shelf record, a database row and an empty chapter-1 file, so the test
        // can check that deletion removes all three.
        for (String id : new String[]{"1001", "1002", "1003"}) {
            GuGuBook book = book(id, "book " + id);
            BookShelfModel.getInstance().saveBook(book, new File(infos, id + ".info").getPath());
            DataSupport.saveAll(Arrays.asList(book));
            File chapter = new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, id, 1));
            chapter.getParentFile().mkdirs();
            new FileOutputStream(chapter).close();
        }
        GuGuMainActivity home = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        home.findViewById(R.id.tab1).performClick();
        idle();
        ListView list = (ListView) home.findViewById(R.id.book_list);
        assertEquals(3, list.getAdapter().getCount());

        // The listener is invoked directly, to long-press position 0 and enter delete mode with
        // that row selected.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        // Tapping position 2 selects a second book and leaves the middle row unselected.
        list.performItemClick(null, 2, 2);
        idle();
        TextView deleteButton = (TextView) home.findViewById(R.id.btn_book_delete);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        // The button text is formatted with the selected count, 2.
        assertEquals(home.getString(R.string.book_delete, 2), deleteButton.getText().toString());
        // The kept id is read from the list, not hardcoded, because the order follows the records'
        // file times.
        String kept = ((GuGuBook) list.getAdapter().getItem(1)).getContentID();

        deleteButton.performClick();
        idle();
        assertEquals(View.GONE, deleteButton.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, ((GuGuBook) list.getAdapter().getItem(0)).getContentID());
        // The id is passed as the assertion message, so a failure names the book.
        for (String id : new String[]{"1001", "1002", "1003"}) {
            boolean deleted = !id.equals(kept);
            assertEquals(id, deleted, !new File(infos, id + ".info").exists());
            assertEquals(id, deleted, !new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, id, 1)).exists());
            assertEquals(id, deleted, HistoryBookManager.getIntance().getBookById(id) == null);
        }
    }

    private static GuGuBook book(String id, String name) {
        GuGuBook book = new GuGuBook();
        book.setContentID(id);
        book.setContentName(name);
        return book;
    }

    private static void idle() {
        // Advances the main looper by one second, running posted work and anything delayed up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
