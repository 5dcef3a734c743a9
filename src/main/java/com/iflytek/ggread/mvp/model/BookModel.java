/*
 * Fetches book data for the reader either from one of two servers or from downloaded files, and
 * reports each result through a RequestJSONCallback. A store or chapter type of 1 selects the
 * signed MIGU_SERVER endpoints, and any other value selects the unsigned PLUGIN_SERVER_URL
 * endpoints. Chapters found on disk, and catalogs requested without network, are read by AsyncTask
 * subclasses. These call onStart on the main thread before the work, then onResponse or onFailure,
 * then onFinish after it. verifyChapter chains the offline chapter task and the offline catalog
 * task, then sends MD5 digests of both to the server.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;
import android.os.AsyncTask;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ChapterInfo;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.VerifyChapterParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuBookParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuCatalogParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuChapterParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBookParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuCatalogParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuChapterParser;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookModel {

    private static final String TAG = "BookModel";

    /**
     * @param bookId       书籍bookId
     * @param chapterIndex 章节index
     * @param callback     回调
     */
    private void getOfflineChapter(final String bookId, final int chapterIndex, final RequestJSONCallback<Chapter> callback) {
        // Reached from loadBookChapter only after isChapterCached succeeds, and from
        // verifyChapter, which reads the file without that check.
        new LoadOfflineChapterTask(bookId, chapterIndex, callback).execute();
    }

    /**
     * chapterType 1 sends a signed request to the MIGU_SERVER chapter path, with chaptersort set
     * to chapterIndex. Any other value asks BOOK_CHAPTER by contentid and chapterindex. The parser
     * class given to each request turns the response into the Chapter that callback receives.
     */
    private void getOnlineChapter(String bookId, int chapterIndex, int chapterType, RequestJSONCallback<Chapter> callback) {
        if (1 == chapterType) {
            String url = VersionInfo.MIGU_SERVER + "/book/chapter";
            // A logged-in session sends its own user id and phone; sourceid is 2 when
            // loginUserIsChinaMobile() is true and 1 otherwise.
            if (SystemInfo.isLogin()) {
                String sourceId;
                if (SystemInfo.loginUserIsChinaMobile()) {//中国移动用户
                    sourceId = "2";
                } else {
                    sourceId = "1";
                }
                RequestManager.newInstance().get().url(url)
                        .addParams("sourceid", sourceId)
                        .addParams("bookid", bookId).addParams("chaptersort", String.valueOf(chapterIndex))
                        .addParams("userid", SystemInfo.pluginUserlID)
                        .addParams("phone", SystemInfo.getLoginPhone())//用户手机号
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            } else {
                // Without login the request still goes out, with sourceid 2 and fixed userid and
                // phone values instead of the session's.
                RequestManager.newInstance().get().url(url)
                        .addParams("sourceid", "2")
                        .addParams("bookid", bookId).addParams("chaptersort", String.valueOf(chapterIndex))
                        .addParams("userid", "0")
                        .addParams("phone", "")
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            }

        } else {
            RequestManager.newInstance().get().url(BOOK_CHAPTER)
                    .addParams("contentid", bookId).addParams("chapterindex", String.valueOf(chapterIndex))
                    .parser(GuGuChapterParser.class)
                    .enqueue(callback);
        }
    }

    public void deleteDownloadBook(String bookId, RequestJSONCallback<Void> callback) {
        new DeleteBookTask(bookId, callback).execute();
    }

    /**
     * @param chapter
     * @return 章节缓存状态
     */
    public boolean isChapterCached(Chapter chapter) {
        // A null chapter counts as not cached rather than causing an exception.
        return chapter != null && isChapterCached(chapter.getBookId(), chapter.getIndex());
    }

    public boolean isChapterCached(String bookId, int chapterIndex) {
        boolean cached = false;
        //检查缓存
        String path = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
        // The path is PATH_BOOK_CHAPTER filled with bookId and chapterIndex, the same pattern
        // LoadOfflineChapterTask reads. Only existence is checked, so any file there counts as
        // cached whatever its content.
        File file = new File(path);
        if (file.exists()) {
            cached = true;
        }
        return cached;
    }

    /**
     * Without network, the catalog comes from downloaded data whatever bookStore is. Otherwise
     * bookStore 1 picks the signed MIGU_SERVER catalog and any other value picks CATALOG_URL. Both
     * online requests ask for page 1 with a page size of 100000000, so the whole catalog arrives
     * in one response.
     */
    public void loadBookCatalog(Context context, final String bookId, int bookStore, final RequestJSONCallback<Catalog> callback) {
        if (!IflyHelper.isConnectNetwork(context)) {
            new LoadOfflineCatalogTask(context, bookId, callback).execute();
        } else if (1 == bookStore) {
            String url = VersionInfo.MIGU_SERVER + "/book/catalog";
            RequestManager.newInstance().get()
                    .url(url).addParams("sourceid", "2")
                    .addParams("bookid", bookId)
                    .addParams("page", "1")
                    .addParams("perpage", "100000000")
                    .signature(true)
                    .parser(MiGuCatalogParser.class)
                    .enqueue(callback);
        } else {
            RequestManager.newInstance().get().url(CATALOG_URL)
                    .addParams("contentid", bookId).addParams("pageindex", "1")
                    .addParams("pagesize", "100000000")
                    .parser(GuGuCatalogParser.class)
                    .enqueue(callback);
        }
    }

    /**
     * A file on disk wins over the network for either store. Otherwise bookStore is passed on as
     * the chapterType of getOnlineChapter, so 1 again selects MIGU_SERVER.
     */
    public void loadBookChapter(String bookId, int chapterIndex, int bookStore, RequestJSONCallback<Chapter> callback) {
        if (isChapterCached(bookId, chapterIndex)) {
            getOfflineChapter(bookId, chapterIndex, callback);
        } else {
            getOnlineChapter(bookId, chapterIndex, bookStore, callback);
        }
    }

    /**
     * bookStore 1 requests signed book details from MIGU_SERVER with sourceid 2; other values ask
     * BOOK_INFO_URL by contentid, unsigned.
     */
    public void loadBookInfo(String bookId, int bookStore, RequestJSONCallback<GuGuBook> callback) {
        if (1 == bookStore) {
            String url = VersionInfo.MIGU_SERVER + "/book/detail";
            RequestManager.newInstance().get().url(url).addParams("sourceid", "2")
                    .addParams("bookid", bookId)
                    .signature(true)
                    .parser(MiGuBookParser.class)
                    .enqueue(callback);

        } else {
            RequestManager.newInstance().get()
                    .url(BOOK_INFO_URL).addParams("contentid", bookId)
                    .parser(GuGuBookParser.class)
                    .enqueue(callback);
        }
    }

    /**
     * These URLs are built once, at class initialization, from the value PLUGIN_SERVER_URL holds
     * at that moment.
     */
    public static final String BOOK_INFO_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getbaseinfo.ajax";
    public static final String BOOK_CHAPTER = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcharpter.ajax";
    public static final String CATALOG_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcatalog.ajax";
    public static final String VERIFY_CHAPTER_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/verifycharpter.ajax";

    /**
     * Loads a downloaded chapter on a background thread and hands it to callback on the main
     * thread; every callback use is guarded, so a null callback is allowed.
     */
    class LoadOfflineChapterTask extends AsyncTask<Void, Void, Chapter> {

        private String bookId;
        private int chapterIndex;
        private RequestJSONCallback<Chapter> callback;

        public LoadOfflineChapterTask(String bookId, int chapterIndex, RequestJSONCallback<Chapter> callback) {
            this.bookId = bookId;
            this.chapterIndex = chapterIndex;
            this.callback = callback;
        }

        @Override
        protected Chapter doInBackground(Void... voids) {
            Chapter chapter = null;
            String path = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
            try {
                // The stored text is decrypted with a fixed AES key, and the chapter name is cut
                // from between <title> and </title> in the plain text. ReadUtil.splitPages then
                // pages the chapter before it is returned.
                String json = BookDownloadHelper.readDataFromFile(path);
                chapter = new Chapter();
                chapter.setBookId(bookId);
                chapter.setContent(AESUtil.decrypt("AES_KEY_HERE_16B", json));
                chapter.setIndex(chapterIndex);
                chapter.setOrder(true);
                chapter.setName(StringUtils.substr(chapter.getContent(), "<title>", "</title>"));
                ReadUtil.splitPages(chapter);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in reading, decrypting or paging yields null, which onPostExecute
                // reports as a GuGuException rather than passing on a partly filled chapter.
                chapter = null;
            }
            return chapter;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            if (callback != null) {
                if (chapter != null) {
                    callback.onResponse(chapter);
                } else {
                    callback.onFailure(new GuGuException("chapter is empty"));
                }
                // onFinish follows both outcomes.
                callback.onFinish();
            }
        }

        @Override
        protected void onPreExecute() {
            Logging.d(TAG, "从离线获取章节数据");
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * Deletes the book's downloaded directory, which is bookId appended to K_DOWNLOAD_PATH plus
     * /guguread/download/content/, off the main thread. The boolean from FileUtils.delete picks
     * onResponse(null) or onFailure.
     */
    class DeleteBookTask extends AsyncTask<Void, Void, Boolean> {

        private String bookId;
        private RequestJSONCallback<Void> callback;

        public DeleteBookTask(String bookId, RequestJSONCallback callback) {
            this.bookId = bookId;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String path = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/content/" + bookId;
            File file = new File(path);
            return FileUtils.delete(file);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            callback.onFinish();
            if (aBoolean) {
                callback.onResponse(null);
            } else {
                callback.onFailure(new GuGuException(0, "书籍清理失败"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onStart();
        }
    }

    /**
     * Builds a Catalog without network, from the chapter list that BookDownloadManager keeps for
     * the book.
     */
    class LoadOfflineCatalogTask extends AsyncTask<Void, Void, Catalog> {

        private String bookId;
        private RequestJSONCallback<Catalog> callback;
        private Context context;

        public LoadOfflineCatalogTask(Context context, String bookId, RequestJSONCallback<Catalog> callback) {
            this.context = context;
            this.bookId = bookId;
            this.callback = callback;
        }

        @Override
        protected Catalog doInBackground(Void... voids) {
            List<ChapterInfo> chapterInfos = BookDownloadManager.getInstance(context).getCatalogList(bookId);
            Catalog catalog = new Catalog();
            List<Chapter> chapters = new ArrayList<>();
            // A null list gives an empty catalog, and onPostExecute still reports it through
            // onResponse, never onFailure.
            if (chapterInfos != null) {
                for (ChapterInfo ch : chapterInfos) {
                    Chapter chapter = new Chapter();
                    chapter.setBookId(bookId);
                    // Indexes are one-based positions in the list: the first ChapterInfo gets 1
                    // and the third gets 3. indexOf matches by equals, so entries equal under
                    // ChapterInfo.equals would all get the earliest one's index.
                    chapter.setIndex(chapterInfos.indexOf(ch) + 1);
                    chapter.setName(ch.getName());
                    chapters.add(chapter);
                }
            }
            catalog.setChapters(chapters);
            return catalog;
        }

        @Override
        protected void onPostExecute(Catalog catalog) {
            super.onPostExecute(catalog);
            if (callback != null) {
                callback.onResponse(catalog);
                callback.onFinish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * Asks the server whether the downloaded copy of a chapter matches. The chapter is first read
     * from disk; on success the offline catalog is loaded. One request to VERIFY_CHAPTER_URL then
     * carries contentid, chapterindex, chapterMD5 and, when the catalog has entries, catalogMD5.
     * VerifyChapterParser turns the reply into the Boolean for callback, and a failure while
     * reading the chapter or the catalog goes straight to callback.onFailure.
     */
    public void verifyChapter(final String bookId, final int chapterIndex, final RequestJSONCallback<Boolean> callback) {
        getOfflineChapter(bookId, chapterIndex, new RequestJSONCallback<Chapter>() {
            @Override
            public void onFailure(GuGuException e) {
                callback.onFailure(e);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResponse(final Chapter chapter) {
                // The catalog task needs a Context and verifyChapter receives none, so the
                // application context is used.
                new LoadOfflineCatalogTask(GuGuApp.getApp().getApplicationContext(), bookId, new RequestJSONCallback<Catalog>() {
                    @Override
                    public void onResponse(Catalog catalog) {
                        // Carriage returns, newlines and tabs are removed before hashing, so the
                        // digest covers the text without those characters.
                        String content = chapter.getContent()
                                .replaceAll("\r", "")
                                .replaceAll("\n", "")
                                .replaceAll("\t", "");
                        // The catalog is written as a JSON array of chapterIndex and chapterName
                        // objects joined by commas, and its MD5 is what the server receives. For
                        // example, two chapters named A and B give
                        // [{"chapterIndex":1,"chapterName":"A"},{"chapterIndex":2,"chapterName":"B"}].
                        StringBuilder builder = new StringBuilder();
                        builder.append("[");
                        try {
                            for (Chapter ch : catalog.getChapters()) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("{")
                                        .append("\"chapterIndex\":").append(ch.getIndex()).append(",")
                                        .append("\"chapterName\":").append("\"").append(ch.getName()).append("\"")
                                        .append("}");
                                builder.append(stringBuilder).append(",");
                            }
                            // Drops the comma after the last entry; with no chapters nothing was
                            // appended, so the check fails and the builder stays [.
                            if (builder.toString().endsWith(",")) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        builder.append("]");
                        Logging.d(TAG, "[Content]:" + content);
                        Logging.d(TAG, "[Catalog]:" + builder.toString());
                        RequestManager manager = RequestManager.newInstance()
                                .get().url(VERIFY_CHAPTER_URL)
                                .addParams("contentid", bookId)
                                .addParams("chapterindex", String.valueOf(chapterIndex))
                                .addParams("chapterMD5", MD5Util.getMD5(content));
                        // An empty catalog yields just [], of length 2, so catalogMD5 is then left
                        // out of the request.
                        if (builder.length() > 2) {//避免传空的前两字符
                            manager.addParams("catalogMD5", MD5Util.getMD5(builder.toString()));
                        }
                        manager.parser(VerifyChapterParser.class);
                        manager.enqueue(callback);
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        callback.onFailure(e);
                    }
                }).execute();
            }
        });
    }
}
