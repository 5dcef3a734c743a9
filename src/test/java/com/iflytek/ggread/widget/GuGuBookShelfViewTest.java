package com.iflytek.ggread.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
        for (String id : new String[]{"1001", "1002", "1003"}) {
            GuGuBook book = new GuGuBook();
            book.setContentID(id);
            book.setContentName("book " + id);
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

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        list.performItemClick(null, 2, 2);
        idle();
        TextView deleteButton = (TextView) home.findViewById(R.id.btn_book_delete);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        assertEquals(home.getString(R.string.book_delete, 2), deleteButton.getText().toString());
        String kept = ((GuGuBook) list.getAdapter().getItem(1)).getContentID();

        deleteButton.performClick();
        idle();
        assertEquals(View.GONE, deleteButton.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, ((GuGuBook) list.getAdapter().getItem(0)).getContentID());
        for (String id : new String[]{"1001", "1002", "1003"}) {
            boolean deleted = !id.equals(kept);
            assertEquals(id, deleted, !new File(infos, id + ".info").exists());
            assertEquals(id, deleted, !new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, id, 1)).exists());
            assertEquals(id, deleted, HistoryBookManager.getIntance().getBookById(id) == null);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
