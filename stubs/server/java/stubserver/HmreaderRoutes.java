/*
 * Part of the stub server (see StubServer): the hmreader API as AppConfig.init derives it,
 * under <server>/hmreader/api/. Answers use the envelope of GuGuRoutes:
 * {"code": 0, "message": "ok", "data": ...}; code 1 is "no such book or chapter", code 6004 "the
 * chapter must be paid first" (fee chapters not marked paid by a test).
 *
 *   GET hmreader/api/book/info?bookId=       data: a Book {bookId, name, author, description,
 *       contentType "1", chargeMode "0" free / "1" by chapter, chargeSys "1", startChargeChapter,
 *       price, latestChapterCount, latestChapterId, latestChapterName, serialStatus "0"/"1"}
 *   GET hmreader/api/book/catalog?bookId=    data: [{bookId, chapterId, chapterIndex, name, feeType}]
 *       (feeType "1": a fee chapter not paid)
 *   GET hmreader/api/book/chapter?bookId=&chapterId=
 *                                            data: {bookId, chapterId, chapterIndex, name, content}
 *       (content: the chapter's HTML)
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HmreaderRoutes {

    static final String API = "/hmreader/api/";
    static final int ERROR_PAY = 6004;

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());

        server.route(API + "book/info", call -> {
            Library.Book book = library.book(call.param("bookId"));
            return book == null ? GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book") : GuGuRoutes.ok(book(book));
        });

        server.route(API + "book/catalog", call -> {
            Library.Book book = library.book(call.param("bookId"));
            if (book == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
            }
            List<Map<String, Object>> catalog = new ArrayList<>();
            for (Library.Chapter chapter : book.chapters) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("bookId", book.id);
                info.put("chapterId", chapter.index);
                info.put("chapterIndex", String.valueOf(chapter.index));
                info.put("name", chapter.title);
                info.put("feeType", isUnpaid(server, book, chapter.index) ? "1" : "0");
                catalog.add(info);
            }
            return GuGuRoutes.ok(catalog);
        });

        server.route(API + "book/chapter", call -> {
            Library.Book book = library.book(call.param("bookId"));
            Library.Chapter chapter = book == null ? null : book.chapter(GuGuRoutes.toInt(call.param("chapterId")));
            if (chapter == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such chapter");
            }
            if (isUnpaid(server, book, chapter.index)) {
                return GuGuRoutes.error(ERROR_PAY, "the chapter must be paid first");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookId", book.id);
            data.put("chapterId", chapter.index);
            data.put("chapterIndex", String.valueOf(chapter.index));
            data.put("name", chapter.title);
            data.put("content", chapter.content());
            return GuGuRoutes.ok(data);
        });
    }

    static boolean isUnpaid(StubServer server, Library.Book book, int chapterIndex) {
        return chapterIndex > book.freeChapterCount && !server.isPaid(book.id, chapterIndex);
    }

    static Map<String, Object> book(Library.Book book) {
        boolean charged = book.freeChapterCount < book.chapters.size();
        Library.Chapter latest = book.chapters.isEmpty() ? null : book.chapters.get(book.chapters.size() - 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bookId", book.id);
        data.put("name", book.name);
        data.put("author", book.author);
        data.put("description", book.intro);
        data.put("contentType", "1");
        data.put("chargeMode", charged ? "1" : "0");
        data.put("chargeSys", "1");
        data.put("startChargeChapter", charged ? String.valueOf(book.freeChapterCount + 1) : "");
        data.put("price", String.valueOf(book.chapterPrice));
        data.put("latestChapterCount", book.chapters.size());
        data.put("latestChapterId", latest == null ? "" : String.valueOf(latest.index));
        data.put("latestChapterName", latest == null ? "" : latest.title);
        data.put("serialStatus", book.serial ? "0" : "1");
        return data;
    }
}
