/*
 * Part of the stub server (see StubServer): what the hmreader chapter loaders call besides the
 * book/info, book/catalog and book/chapter of HmreaderRoutes, and the pages of the third-party
 * source sites. Envelope as in GuGuRoutes: {"code": 0, "message": "ok", "data": ...}, code 1 "no
 * such book, chapter or site".
 *
 * Data: the app's own books are the books/ of the data folder; third-party novels are
 * hmreader/books/<id> (book.json with "sites": [site ids], chapters as in books/); the source sites
 * are hmreader/sites.json [{siteId, name, ruleInfo}] with a page template hmreader/sites/<siteId>.html
 * ({{book}}, {{title}}, {{site}}, {{paragraphs}} as <p> elements, {{lines}} joined by <br>);
 * recorded audio is hmreader/audio/<bookId>.json [AudioChapter with its "lrc"].
 *
 *   GET hmreader/api/book/detail?bookId=        data {"book": Book} (a third-party novel has
 *       contentType "3" and siteId/siteName of its first site)
 *   GET hmreader/api/book/list?page=&size=      data [Book], own books, page from 1
 *   GET hmreader/api/book/chapters?bookId=&page=&size=&userId=
 *                                               data [{chapterId, chapterUrl}] (page from 1)
 *   GET hmreader/storage/chapter?bookId=&chapterId=
 *                                               the chapter's HTML itself; 403 for a fee chapter
 *                                               not marked paid, 404 for none
 *   GET hmreader/api/book/sites?bookId=         data [{bookId, siteId, siteName, count, chId,
 *                                               chName, words, upTime, status}]
 *   GET hmreader/api/site/list                  data [{siteId, name, ruleInfo}]
 *   GET hmreader/api/book/site/catalog?bookId=&siteId=
 *                                               data {siteId, chapters: [{bookId, siteId,
 *                                               chapterId, chapterIndex, name, url}]}; a blank
 *                                               siteId takes the book's first site
 *   GET hmreader/site/chapter?siteId=&bookId=&chapterId=
 *                                               the site's HTML page of the chapter
 *   GET hmreader/api/audio/catalog?bookId=      data [AudioChapter] ([] for a book without audio)
 *   GET hmreader/api/audio/chapter?bookId=&textChapterOffset=&audioIndex=
 *                                               data the AudioChapter covering that text chapter,
 *                                               audioIndex chapters on (null for none)
 *   GET hmreader/api/audio/lrc?bookId=&chapterId=
 *                                               data AudioLrc {fromChapterIndex, toChapterIndex,
 *                                               lrcItemList}
 *   POST hmreader/api/book/updates records=[{bookId, chapterId}]
 *                                               data {"books": [{bookId, latestChapterIndex,
 *                                               latestAudioChapterIndex, chargeMode, ...}]} for
 *                                               the books the server has
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoaderRoutes {

    static final String API = HmreaderRoutes.API;
    static final String THIRD_NOVEL = "3";

    public static void register(final StubServer server) {
        final Library books = new Library(server.getDataDir());
        final File hmreader = new File(server.getDataDir(), "hmreader");
        final Library novels = new Library(hmreader);

        server.route(API + "book/detail", call -> {
            String bookId = call.param("bookId");
            Library.Book book = books.book(bookId);
            Map<String, Object> data;
            if (book != null) {
                data = HmreaderRoutes.book(book);
                data.put("audioLatestChapterCount", audio(hmreader, bookId).size());
            } else {
                book = novels.book(bookId);
                if (book == null) {
                    return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
                }
                data = novel(hmreader, book);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("book", data);
            return GuGuRoutes.ok(detail);
        });

        server.route(API + "book/list", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Library.Book book : GuGuRoutes.page(books.books(), call.param("page"), call.param("size"))) {
                list.add(HmreaderRoutes.book(book));
            }
            return GuGuRoutes.ok(list);
        });

        server.route(API + "book/chapters", call -> {
            Library.Book book = books.book(call.param("bookId"));
            if (book == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Library.Chapter chapter : GuGuRoutes.page(book.chapters, call.param("page"), call.param("size"))) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("chapterId", chapter.index);
                info.put("chapterUrl", call.baseUrl + "hmreader/storage/chapter?bookId=" + book.id + "&chapterId=" + chapter.index);
                list.add(info);
            }
            return GuGuRoutes.ok(list);
        });

        server.route("/hmreader/storage/chapter", call -> {
            Library.Book book = books.book(call.param("bookId"));
            Library.Chapter chapter = book == null ? null : book.chapter(GuGuRoutes.toInt(call.param("chapterId")));
            if (chapter == null) {
                return StubServer.Answer.notFound(call.path);
            }
            if (HmreaderRoutes.isUnpaid(server, book, chapter.index)) {
                return new StubServer.Answer(403, "text/plain; charset=utf-8", "the chapter must be paid first");
            }
            return StubServer.Answer.html(chapter.content());
        });

        server.route(API + "site/list", call -> GuGuRoutes.ok(sites(hmreader)));

        server.route(API + "book/sites", call -> {
            Library.Book book = novels.book(call.param("bookId"));
            if (book == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Library.Chapter latest = book.chapters.get(book.chapters.size() - 1);
            for (JsonObject site : sitesOf(hmreader, book.id)) {
                Map<String, Object> update = new LinkedHashMap<>();
                update.put("bookId", book.id);
                update.put("siteId", site.get("siteId").getAsLong());
                update.put("siteName", site.get("name").getAsString());
                update.put("count", book.chapters.size());
                update.put("chId", String.valueOf(latest.index));
                update.put("chName", latest.title);
                update.put("words", String.valueOf(words(book)));
                update.put("upTime", "2024-01-01 08:00");
                update.put("status", book.serial ? "0" : "1");
                list.add(update);
            }
            return GuGuRoutes.ok(list);
        });

        server.route(API + "book/site/catalog", call -> {
            Library.Book book = novels.book(call.param("bookId"));
            JsonObject site = book == null ? null : siteOf(hmreader, book.id, call.param("siteId"));
            if (site == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book or site");
            }
            String siteId = site.get("siteId").getAsString();
            List<Map<String, Object>> chapters = new ArrayList<>();
            for (Library.Chapter chapter : book.chapters) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("bookId", book.id);
                info.put("siteId", siteId);
                info.put("chapterId", chapter.index);
                info.put("chapterIndex", String.valueOf(chapter.index));
                info.put("name", chapter.title);
                info.put("url", call.baseUrl + "hmreader/site/chapter?siteId=" + siteId + "&bookId=" + book.id
                        + "&chapterId=" + chapter.index);
                chapters.add(info);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("siteId", siteId);
            data.put("chapters", chapters);
            return GuGuRoutes.ok(data);
        });

        server.route("/hmreader/site/chapter", call -> {
            Library.Book book = novels.book(call.param("bookId"));
            JsonObject site = book == null ? null : siteOf(hmreader, book.id, call.param("siteId"));
            Library.Chapter chapter = site == null || call.param("siteId").isEmpty() ? null
                    : book.chapter(GuGuRoutes.toInt(call.param("chapterId")));
            if (chapter == null) {
                return StubServer.Answer.notFound(call.path);
            }
            StringBuilder paragraphs = new StringBuilder();
            StringBuilder lines = new StringBuilder();
            for (String line : chapter.text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    paragraphs.append("<p>").append(GuGuRoutes.escape(line.trim())).append("</p>\n");
                    lines.append(lines.length() == 0 ? "" : "<br>").append(GuGuRoutes.escape(line.trim()));
                }
            }
            String page = read(new File(hmreader, "sites/" + site.get("siteId").getAsString() + ".html"))
                    .replace("{{book}}", GuGuRoutes.escape(book.name))
                    .replace("{{title}}", GuGuRoutes.escape(chapter.title))
                    .replace("{{site}}", GuGuRoutes.escape(site.get("name").getAsString()))
                    .replace("{{paragraphs}}", paragraphs)
                    .replace("{{lines}}", lines);
            return StubServer.Answer.html(page);
        });

        server.route(API + "audio/catalog", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject audio : audio(hmreader, call.param("bookId"))) {
                JsonObject chapter = audio.deepCopy();
                chapter.remove("lrc");
                chapter.addProperty("bookId", call.param("bookId"));
                list.add(chapter);
            }
            return GuGuRoutes.ok(list);
        });

        server.route(API + "audio/chapter", call -> {
            List<JsonObject> audios = audio(hmreader, call.param("bookId"));
            int offset = GuGuRoutes.toInt(call.param("textChapterOffset"));
            for (int i = 0; i < audios.size(); i++) {
                JsonObject audio = audios.get(i);
                if (audio.get("startTextChapterId").getAsInt() <= offset && offset <= audio.get("endTextChapterId").getAsInt()) {
                    int at = i + Math.max(0, GuGuRoutes.toInt(call.param("audioIndex")));
                    if (at >= audios.size()) {
                        break;
                    }
                    JsonObject chapter = audios.get(at).deepCopy();
                    chapter.remove("lrc");
                    chapter.addProperty("bookId", call.param("bookId"));
                    return GuGuRoutes.ok(chapter);
                }
            }
            return GuGuRoutes.ok(null);
        });

        server.route(API + "audio/lrc", call -> {
            for (JsonObject audio : audio(hmreader, call.param("bookId"))) {
                if (audio.get("chapterId").getAsString().equals(call.param("chapterId"))) {
                    return GuGuRoutes.ok(audio.get("lrc"));
                }
            }
            return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such audio chapter");
        });

        server.route(API + "book/updates", call -> {
            List<Map<String, Object>> updates = new ArrayList<>();
            for (JsonElement record : new JsonParser().parse(call.param("records")).getAsJsonArray()) {
                String bookId = record.getAsJsonObject().get("bookId").getAsString();
                Library.Book book = books.book(bookId);
                boolean own = book != null;
                if (!own) {
                    book = novels.book(bookId);
                }
                if (book == null) {
                    continue;
                }
                Map<String, Object> update = own ? HmreaderRoutes.book(book) : novel(hmreader, book);
                update.put("latestChapterIndex", book.chapters.size());
                update.put("latestAudioChapterIndex", audio(hmreader, bookId).size());
                updates.add(update);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("books", updates);
            return GuGuRoutes.ok(data);
        });
    }

    /** A third-party novel as the book detail gives it: read on its first site, free. */
    static Map<String, Object> novel(File hmreader, Library.Book book) throws IOException {
        Map<String, Object> data = HmreaderRoutes.book(book);
        data.put("contentType", THIRD_NOVEL);
        data.put("chargeMode", "0");
        data.put("startChargeChapter", "");
        List<JsonObject> sites = sitesOf(hmreader, book.id);
        if (!sites.isEmpty()) {
            data.put("siteId", sites.get(0).get("siteId").getAsString());
            data.put("siteName", sites.get(0).get("name").getAsString());
        }
        return data;
    }

    static List<JsonObject> sites(File hmreader) throws IOException {
        List<JsonObject> sites = new ArrayList<>();
        for (JsonElement site : new JsonParser().parse(read(new File(hmreader, "sites.json"))).getAsJsonArray()) {
            sites.add(site.getAsJsonObject());
        }
        return sites;
    }

    /** The sites the novel is on, in the order its book.json lists them. */
    static List<JsonObject> sitesOf(File hmreader, String bookId) throws IOException {
        JsonObject book = new JsonParser().parse(read(new File(hmreader, "books/" + bookId + "/book.json"))).getAsJsonObject();
        List<JsonObject> found = new ArrayList<>();
        if (book.has("sites")) {
            for (JsonElement id : book.getAsJsonArray("sites")) {
                for (JsonObject site : sites(hmreader)) {
                    if (site.get("siteId").getAsString().equals(id.getAsString())) {
                        found.add(site);
                    }
                }
            }
        }
        return found;
    }

    /** The novel's site with this id, its first site for a blank id, or null. */
    static JsonObject siteOf(File hmreader, String bookId, String siteId) throws IOException {
        List<JsonObject> sites = sitesOf(hmreader, bookId);
        if (siteId.isEmpty()) {
            return sites.isEmpty() ? null : sites.get(0);
        }
        for (JsonObject site : sites) {
            if (site.get("siteId").getAsString().equals(siteId)) {
                return site;
            }
        }
        return null;
    }

    static List<JsonObject> audio(File hmreader, String bookId) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File file = new File(hmreader, "audio/" + bookId + ".json");
        if (!bookId.isEmpty() && !bookId.contains("/") && !bookId.contains("..") && file.isFile()) {
            for (JsonElement audio : new JsonParser().parse(read(file)).getAsJsonArray()) {
                list.add(audio.getAsJsonObject());
            }
        }
        return list;
    }

    static int words(Library.Book book) {
        int words = 0;
        for (Library.Chapter chapter : book.chapters) {
            words += chapter.text.length();
        }
        return words;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

}
