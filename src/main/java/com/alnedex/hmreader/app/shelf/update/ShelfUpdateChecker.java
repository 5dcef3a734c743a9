/*
 * Checks bookshelf books for new chapters on a timer and applies the answers. A full check over
 * all shelf books runs at most every 12 hours. Otherwise a local check over the first 30 books
 * runs at most every hour, and both checks need a network connection and a live view. Books are
 * split into non-third-party ones, whose ids go to the app server, and third-party ones, whose
 * chapter records are queried, each in pages of 30. applySitesUpdate and applyUpdateInfo take the
 * answers, update stored books, take unanswered ones off the shelf and post a UI-thread runnable
 * when anything changed.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.app.bean.BookUpdateInfo;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;
import com.alnedex.hmreader.app.book.loader.ChapterStore;
import com.alnedex.hmreader.app.book.model.BookRecordModel;
import com.alnedex.hmreader.app.shelf.model.ShelfDataSource;
import com.alnedex.hmreader.app.shelf.view.ShelfView;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShelfUpdateChecker {

    /**
     * Both request steps slice their book lists into pages of this size.
     */
    private static final int PAGESIZE = 30;

    /**
     * Held weakly so this checker does not keep the view alive; once the view is cleared, getView
     * returns null and both checks return false.
     */
    WeakReference<ShelfView> viewRef;
    private ShelfDataSource cache;
    private BookRecordModel bookModel;

    public ShelfUpdateChecker(ShelfView view) {
        viewRef = new WeakReference<>(view);
        cache = new ShelfDataSource();
        bookModel = new BookRecordModel();
    }

    /**
     * 将书籍分类为如下两组数据：
     * <p>
     * 1、非第三方小说（进行APP服务器章节数据接口更新）
     * 2、第三方小说（进行第三方服务器更新）
     */
    private static void splitThirdParty(List<Book> src, int pageSize, List<Book> lists, List<Book> thirdPartyList) {
        // An empty source leaves both output lists untouched.
        if (ListUtils.isEmpty(src)) {
            return;
        }
        int size = src.size();
        // A non-positive pageSize means no limit. For a list of 45 books, -1 scans all 45, while
        // 30 scans only the first 30.
        int indexSize = pageSize > 0 ? Math.min(size, pageSize) : size;
        for (int i = 0; i < indexSize; i++) {
            Book book = src.get(i);
            // Each output list keeps the source order.
            if (book.isThirdNovel()) {
                thirdPartyList.add(book);
            } else {
                lists.add(book);
            }
        }
    }

    /**
     * 通过逗号拼接书籍id
     *
     * @param lists    数据源
     * @param index    起始下标
     * @param pageSize 页大小
     */
    private static String joinBookIds(List<Book> lists, int index, int pageSize) {
        // An empty list yields an empty string, which fetchSiteUpdates treats as nothing to
        // request.
        String bookIdsString = "";
        StringBuilder bookIds = new StringBuilder();
        if (ListUtils.isNotEmpty(lists)) {
            // The upper bound is clamped to the list size: index 30 with pageSize 30 on 45 books
            // covers indexes 30 to 44.
            int maxSize = Math.min(lists.size(), pageSize + index);
            for (int i = index; i < maxSize; i++) {
                Book book = lists.get(i);
                // Null books or null ids are skipped, so a page can produce fewer ids than books,
                // or none at all.
                if (book == null || book.getBookId() == null) {
                    continue;
                }
                // A comma is added only after something has been written, so ids 12 and 34 give
                // 12,34 with no leading separator.
                if (bookIds.toString().length() > 0) {
                    bookIds.append(",");
                }
                bookIds.append(book.getBookId());
            }
            bookIdsString = bookIds.toString();
        }
        return bookIdsString;
    }

    private ShelfView getView() {
        ShelfView view = null;
        // Returns null when offline, so both checks skip without touching their stored timestamps.
        if (IflyHelper.isConnectNetwork(HMApp.getContext()) && viewRef != null) {
            view = viewRef.get();
        }
        return view;
    }

    /**
     * 检查是否需要更新书架
     */
    public void checkUpdateIfNeeded() {
        // The local check is tried only when the full check did not run.
        if (!checkFullUpdate()) {
            checkLocalUpdate();
        }
    }

    /**
     * 检查本地的简单更新，间隔时间1小时
     */
    public boolean checkLocalUpdate() {
        ShelfView view = getView();
        if (view == null) {
            return false;
        }
        boolean update = false;
        long lastLocCheckTime = PreferenceUtils.getInstance().getLong("key.bookshelf.loc.checkupdate.time", 0L);
        long currentTime = System.currentTimeMillis();
        // Both timestamps must be at least an hour (3600000 ms) old, so a full check within the
        // last hour also blocks the local one. With no stored time the default of 0 lets the first
        // check run.
        if (currentTime - lastLocCheckTime >= 3600000L
                && currentTime - PreferenceUtils.getInstance().getLong("key.bookshelf.full.checkupdate.time", 0L) >= 3600000L) {  //非完整性检查时
            update = true;
            // The time is stored before any request is sent, so a failed request still waits an
            // hour before the next local check.
            PreferenceUtils.getInstance().putLong("key.bookshelf.loc.checkupdate.time", currentTime);
            List<Book> books = view.getBooks();
            // Limits the local check to the first 30 books the view holds.
            dispatchUpdates(books, 30);
        }
        return update;
    }

    /**
     * 检查书架的完整更新，间隔时间12小时
     */
    public boolean checkFullUpdate() {
        ShelfView view = getView();
        if (view == null) {
            return false;
        }
        boolean update = false;
        long lastFullCheckTime = PreferenceUtils.getInstance().getLong("key.bookshelf.full.checkupdate.time", 0L);
        long currentTime = System.currentTimeMillis();
        // 43200000 ms is 12 hours.
        if (currentTime - lastFullCheckTime >= 43200000L) {
            update = true;
            // Stored asynchronously, unlike the local check's time; checkLocalUpdate also reads
            // this key to hold itself back.
            PreferenceUtils.getInstance().putLongAsync("key.bookshelf.full.checkupdate.time", System.currentTimeMillis());
            List<Book> books = view.getBooks();
            // -1 removes the page limit, so every book the view holds is checked.
            dispatchUpdates(books, -1);
        }
        return update;
    }

    /**
     * 第一步：请求APP服务器，更新书籍最新章节（相对于目录）
     *
     * @param books    书籍列表
     * @param page     页数
     */
    void fetchSiteUpdates(final List<Book> books, final int page) {
        //1、拼接请求bookIds
        final String bookIds = joinBookIds(books, page * PAGESIZE, PAGESIZE);
        // Page 2 covers books 60 to 89. A blank id string means the page is past the end, so
        // nothing is requested.
        if (StringUtils.isBlank(bookIds)) {
            return;
        }
        // The callback is given the joined ids, the whole list and the page number.
        cache.checkSitesUpdate(bookIds, new SiteUpdateCallback(this, bookIds, books, page));
    }

    /**
     * 第二步：请求服务器，更新朗读记录
     */
    final void submitChapterInfo(final List<Book> books, final int page) {
        //1、组装请求参数
        final List<BookRecordModel.ChapterRecord> list = new ArrayList<>();
        // Slices the same page as fetchSiteUpdates: page 1 on a list of 40 books covers indexes 30
        // to 39.
        final int index = page * PAGESIZE;
        final int maxSize = Math.min(index + PAGESIZE, ListUtils.size(books));
        for (int i = index; i < maxSize; i++) {
            Book book = books.get(i);
            // Ids or chapter ids that fail to parse are sent as 0 rather than skipped.
            Long bookId = NumberUtils.parseLong(book.getBookId(), 0L);
            Long chapterId = NumberUtils.parseLong(BookConfig.getChapterId(book), 0L);
            list.add(new BookRecordModel.ChapterRecord(bookId, chapterId));
        }
        // The list is empty when the page starts past the end of the books, and then no query is
        // made.
        if (ListUtils.isEmpty(list)) {
            return;
        }
        bookModel.queryChapterUpdates(list, new ChapterCountCallback(this, books, page));
    }

    /**
     * 更新逻辑分发
     *
     * @param books    书籍列表
     * @param pageSize 页数
     */
    private void dispatchUpdates(List<Book> books, int pageSize) {
        List<Book> lists = new ArrayList<>();
        List<Book> thirdPartyList = new ArrayList<>();
        // Each scanned book goes into exactly one of the two lists, depending on isThirdNovel.
        splitThirdParty(books, pageSize, lists, thirdPartyList);
        //请求APP服务器，获取服务器数据
        if (ListUtils.isNotEmpty(lists)) {
            // Each group starts at page 0, and an empty group sends nothing.
            fetchSiteUpdates(lists, 0);
        }
        //请求服务器，更新朗读记录
        if (ListUtils.isNotEmpty(thirdPartyList)) {
            submitChapterInfo(thirdPartyList, 0);
        }
    }

    /**
     * 同步获取的站段数据
     *
     * @param bookSitesUpdateList 请求成功的书籍，包含书籍ID与服务器章节总数
     * @param requestBookIds      请求的书籍
     */
    void applySitesUpdate(List<BookSitesUpdate> bookSitesUpdateList, List<String> requestBookIds) {
        final long startTime = System.currentTimeMillis();

        List<String> successBooks = new ArrayList<>();
        boolean isChange = false;
        // Every answered id is recorded as a success before the local lookup.
        for (BookSitesUpdate bookSitesUpdate : bookSitesUpdateList) {
            successBooks.add(bookSitesUpdate.getBookId());
            Book book = BookshelfManager.getInstance().getBook(bookSitesUpdate.getBookId());
            // A returned book that is missing locally ends the whole method at once. Later books
            // are not updated, no book is taken off the shelf and no refresh is posted.
            if (book == null) {
                return;
            }
            // Text-to-speech and reading books are handled the same way; books of any other read
            // type are neither compared nor saved here.
            if (Book.BOOK_READ_TYPE_TTS == book.getReadType()) {
                // Only a higher server count counts as an update. With a local count of 120 and a
                // server count of 123, the flag is set and 123 is stored. An equal or lower count
                // changes nothing, but the book is still saved below.
                if (book.getLatestChapterCount() < bookSitesUpdate.getCount()) {
                    isChange = true;
                    book.setUpdateStatus(true);
                    book.setLatestChapterCount(bookSitesUpdate.getCount());
                    // The book's current chapter id is copied into ChapterStore only when it is
                    // not blank.
                    String str = BookConfig.getChapterId(book);
                    if (StringUtils.isNotBlank(str)) {
                        ChapterStore.saveChapterId(book.getBookId(), str);
                    }
                }
                BookshelfManager.getInstance().updateBook(book);
            } else if (Book.BOOK_READ_TYPE_READ == book.getReadType()) {
                if (book.getLatestChapterCount() < bookSitesUpdate.getCount()) {
                    isChange = true;
                    book.setUpdateStatus(true);
                    book.setLatestChapterCount(bookSitesUpdate.getCount());
                    String str = BookConfig.getChapterId(book);
                    if (StringUtils.isNotBlank(str)) {
                        ChapterStore.saveChapterId(book.getBookId(), str);
                    }
                }
                BookshelfManager.getInstance().updateBook(book);
            }
        }
        // Any requested id missing from the answer is treated as removed. Its book is taken off
        // the shelf, and the shelf counts as changed even if nothing else was.
        for (String bookId : requestBookIds) {
            if (!successBooks.contains(bookId)) {
                isChange = true;
                Book b = BookshelfManager.getInstance().getBook(bookId);
                List<Book> l = new ArrayList<>();
                // The looked-up book is added to the list even when null; the cleanup loop below
                // checks for null.
                l.add(b);
                //先下架
                BookshelfManager.getInstance().takeOffShelf(l);
                //删除离线数据
                for (Book book : l) {
                    // Downloaded audio, its download records and the stored chapter id are cleared
                    // only for third-party books.
                    if (book != null && book.isThirdNovel()) {
                        AudioDownloadManager.deleteDownloads(book.getBookId(), null, false);
                        AudioDownloadManager.deleteDownloadRecords(book.getBookId(), null, false);
                        BookConfig.setChapterId(book, null);
                    }
                }
            }
        }
        Logging.d("checkUpdate", "checkUpdate cost time = " + (System.currentTimeMillis() - startTime) + "ms");
        if (isChange) {
            // The runnable is posted to the UI thread only when some book gained chapters or was
            // removed.
            Dispatch.getInstance().postByUIThread(new ShelfRefreshRunnable(this));
        }

    }

    /**
     * 同步获取的第三方数据
     *
     * @param bookUpdateInfoWrapper 书籍更新数据
     * @param requestBookIds        请求的书籍ID
     */
    void applyUpdateInfo(BookUpdateInfoWrapper bookUpdateInfoWrapper, List<String> requestBookIds) {
        final long startTime = System.currentTimeMillis();

        List<String> successBooks = new ArrayList<>();
        boolean isChange = false;
        // A null wrapper or an empty book list skips all updates, so every requested id falls
        // through to the removal loop below.
        if (bookUpdateInfoWrapper != null && !ListUtils.isEmpty(bookUpdateInfoWrapper.getBooks())) {
            List<BookUpdateInfo> books = bookUpdateInfoWrapper.getBooks();
            for (BookUpdateInfo b : books) {
                successBooks.add(b.getBookId());
                Book localBook = BookshelfManager.getInstance().getBook(b.getBookId());
                // As in applySitesUpdate, a returned book missing from the local store ends the
                // method before removals or any refresh.
                if (localBook == null) {
                    return;
                }
                if (Book.BOOK_READ_TYPE_TTS == localBook.getReadType()) {
                    // For text-to-speech books, either a higher text count or a higher audio count
                    // marks an update, and both counts are then overwritten with the server
                    // values.
                    if (localBook.getLatestChapterCount() < b.getLatestChapterIndex()
                            || localBook.getAudioLatestChapterCount() < b.getLatestAudioChapterIndex()) {
                        isChange = true;
                        localBook.setUpdateStatus(true);
                        localBook.setLatestChapterCount(b.getLatestChapterIndex());
                        localBook.setAudioLatestChapterCount(b.getLatestAudioChapterIndex());
                    }
                    // Charging and content fields are copied on every answer, whether or not
                    // chapters changed.
                    localBook.setStartChargeChapter(b.getStartChargeChapter());
                    localBook.setPrice(b.getPrice());
                    localBook.setPromotionPrice(b.getPromotionPrice());
                    localBook.setChargeMode(b.getChargeMode());
                    localBook.setStorageMedium(b.getStorageMedium());
                    //若计费系统发生变化，调用此方法，删除缓存的计费信息
                    if (!localBook.getChargeSys().equals(b.getChargeSys())) {
                        TextChapterInfoHelper.getInstance().deleteBook(localBook.getBookId(), localBook.isVt9Book(), "");
                    }
                    localBook.setChargeSys(b.getChargeSys());
                    localBook.setContentType(b.getContentType());
                    localBook.setContentId(b.getContentId());
                    BookshelfManager.getInstance().updateBook(localBook);
                } else if (Book.BOOK_READ_TYPE_READ == localBook.getReadType()) {
                    // Reading books compare only the text count, though both counts are written
                    // once it grows.
                    if (localBook.getLatestChapterCount() < b.getLatestChapterIndex()) {
                        isChange = true;
                        localBook.setUpdateStatus(true);
                        localBook.setLatestChapterCount(b.getLatestChapterIndex());
                        localBook.setAudioLatestChapterCount(b.getLatestAudioChapterIndex());
                    }
                    localBook.setStartChargeChapter(b.getStartChargeChapter());
                    localBook.setPrice(b.getPrice());
                    localBook.setPromotionPrice(b.getPromotionPrice());
                    localBook.setChargeMode(b.getChargeMode());
                    localBook.setStorageMedium(b.getStorageMedium());
                    if (!localBook.getChargeSys().equals(b.getChargeSys())) {
                        TextChapterInfoHelper.getInstance().deleteBook(localBook.getBookId(), localBook.isVt9Book(), "");
                    }
                    localBook.setChargeSys(b.getChargeSys());
                    localBook.setContentType(b.getContentType());
                    localBook.setContentId(b.getContentId());
                    BookshelfManager.getInstance().updateBook(localBook);
                } else {
                    // Any other read type compares only the audio count: a local count of 10 and a
                    // server count of 12 mark an update.
                    if (localBook.getAudioLatestChapterCount() < b.getLatestAudioChapterIndex()) {
                        isChange = true;
                        localBook.setUpdateStatus(true);
                        localBook.setLatestChapterCount(b.getLatestChapterIndex());
                        localBook.setAudioLatestChapterCount(b.getLatestAudioChapterIndex());
                    }
                    localBook.setStartChargeChapter(b.getStartChargeChapter());
                    localBook.setPrice(b.getPrice());
                    localBook.setPromotionPrice(b.getPromotionPrice());
                    localBook.setChargeMode(b.getChargeMode());
                    localBook.setStorageMedium(b.getStorageMedium());
                    if (!localBook.getChargeSys().equals(b.getChargeSys())) {
                        TextChapterInfoHelper.getInstance().deleteBook(localBook.getBookId(), localBook.isVt9Book(), "");
                    }
                    localBook.setChargeSys(b.getChargeSys());
                    localBook.setContentType(b.getContentType());
                    localBook.setContentId(b.getContentId());
                    BookshelfManager.getInstance().updateBook(localBook);
                }
            }
        }
        // The same removal rule as in applySitesUpdate applies: unanswered ids are taken off the
        // shelf and their third-party offline data is cleared.
        for (String bookId : requestBookIds) {
            if (!successBooks.contains(bookId)) {
                isChange = true;
                Book b = BookshelfManager.getInstance().getBook(bookId);
                List<Book> l = new ArrayList<>();
                l.add(b);
                //先下架
                BookshelfManager.getInstance().takeOffShelf(l);
                //删除离线数据
                for (Book book : l) {
                    if (book != null && book.isThirdNovel()) {
                        AudioDownloadManager.deleteDownloads(book.getBookId(), null, false);
                        AudioDownloadManager.deleteDownloadRecords(book.getBookId(), null, false);
                        BookConfig.setChapterId(book, null);
                    }
                }
            }
        }
        Logging.d("checkUpdate", "checkUpdate cost time = " + (System.currentTimeMillis() - startTime) + "ms");
        if (isChange) {
            // Posted to the UI thread only when some book changed or was removed.
            Dispatch.getInstance().postByUIThread(new UpdateInfoRefreshRunnable(this));
        }
    }

}
