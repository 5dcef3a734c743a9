/*
 * Starts the splash activity against the stub server and follows it to the main activity. The
 * first start must leave unpacked resource files and history records in the database, and a later
 * start must add no records. setUp makes paused AsyncTasks run on whichever thread executes them,
 * so their work finishes inside the looper idle of startAndReachHome.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuAuthActivityTest {
    private GuGuApp app;

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = GuGuApp.getApp();
    }

    /**
     * The splash leads to the home screen: the first start unpacks the bundled files and saves the
     * shelf's records into the database; a later start from the launcher saves nothing again.
     */
    @Test
    public void firstAndLaterStartReachTheHomeScreen() {
        // Two book info files are written into the download-info folder before the first start.
        // Afterwards the history must hold two records.
        File infos = new File(ConstantConfigs.K_DOWNLOADINFO_PATH, "downloadinfos");
        infos.mkdirs();
        BookShelfModel.getInstance().saveBook(book("1001", "灯塔守夜人"), new File(infos, "1001.info").getPath());
        BookShelfModel.getInstance().saveBook(book("1002", "海边的灯塔"), new File(infos, "1002.info").getPath());

        // The firstStart extra marks this start as the first one. It is the start that must unpack
        // the four resource files checked below.
        startAndReachHome(new Intent(app, GuGuAuthActivity.class).putExtra("firstStart", true));
        for (String name : new String[]{"nd_banner.jpg", "nd_book.jpg", "nd_double.jpg", "initpage.htm"}) {
            assertTrue(name, new File(app.getFilesDir(), "resources/" + name).length() > 0);
        }
        assertEquals(2, HistoryBookManager.getIntance().getAllBooks().size());

        // The launcher intent carries no firstStart extra. The count staying at 2 shows the
        // records were not saved a second time.
        startAndReachHome(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(2, HistoryBookManager.getIntance().getAllBooks().size());
    }

    private void startAndReachHome(Intent intent) {
        GuGuAuthActivity splash = Robolectric.buildActivity(GuGuAuthActivity.class, intent).setup().get();
        // Five seconds of looper time are given for the splash to finish and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuGuMainActivity.class.getName(), next.getComponent().getClassName());
        GuGuMainActivity home = Robolectric.buildActivity(GuGuMainActivity.class, next).setup().get();
        // The visible tab layout is what shows that the home screen is up.
        assertTrue(home.findViewById(com.iflytek.ggread.xszssq.R.id.tabLayout).isShown());
    }

    /**
     * Builds a shelf record with only an id, a name and a chapter count of 2.
     */
    static GuGuBook book(String id, String name) {
        GuGuBook book = new GuGuBook();
        book.setContentID(id);
        book.setContentName(name);
        book.setChapterListSize(2);
        return book;
    }
}
