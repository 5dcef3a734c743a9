package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfModelTest {

    @Test
    public void savedBookIsOnTheShelf() throws Exception {
        File dir = new File(ConstantConfigs.K_DOWNLOADINFO_PATH, "downloadinfos");
        assertTrue(dir.mkdirs());
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        book.setContentName("山间小站 & <续>");
        book.setChapterIndex(2);
        book.setIsFinish(true);
        BookShelfModel model = BookShelfModel.getInstance();
        model.saveBook(book, new File(dir, "1001.info").getPath());
        assertTrue(model.isExist("1001"));
        assertFalse(model.isExist("1002"));

        final List<String> events = new ArrayList<>();
        final List<GuGuBook> books = new ArrayList<>();
        model.loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
            public void onStart() { events.add("start"); }
            public void onSuccess(List<GuGuBook> list) { books.addAll(list); }
            public void onFailure(Exception e) { events.add("failure"); }
            public void onComplete() { events.add("complete"); }
        });
        Recorder.idleUntil(() -> events.contains("complete"));
        assertEquals(1, books.size());
        assertEquals("山间小站 & <续>", books.get(0).getContentName());
        assertEquals(2, books.get(0).getChapterIndex());
        assertTrue(books.get(0).getIsFinish());
    }
}
