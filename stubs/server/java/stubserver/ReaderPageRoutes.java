/*
 * Part of the stub server (see StubServer): what the hmreader reading screen calls besides the
 * chapters (HmreaderRoutes, LoaderRoutes).
 *
 *   GET  hmreader/api/book/recommend?bookId=     data {bookId, h5Url, recommendIds} (the other books
 *        of the library book/detail finds it in: own books or source-site novels; null when none)
 *   POST hmreader/api/feedback  type, bookId, sourceKey, sourceName, sourceType, content
 *        data null; an empty content is error 1
 *   GET  hmreader/web/book/detail?bookId=        the book's detail page (html)
 *   GET  hmreader/web/book/recommend?bookId=     the page of recommended books (html)
 *   GET  hmreader/web/recommend/source?bookId=&siteId=   links to the book's other source sites,
 *        each carrying siteId and siteName (html)
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers five routes on the server: JSON book recommendations and feedback in the GuGuRoutes
 * envelope, and three HTML pages built by page(). The recommendation looks the book up in the data
 * folder's library first, then in its hmreader subfolder, and comma-joins the ids of that shelf's
 * other books, answering null data when there are none. The detail and recommend pages read only
 * the first library. Source links come from hmreader/sites.json, skipping the requested siteId.
 */
public class ReaderPageRoutes {

    static final String API = "/hmreader/api/";
    static final String WEB = "/hmreader/web/";

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());
        final Library novels = new Library(new File(server.getDataDir(), "hmreader"));

        server.route(API + "book/recommend", call -> {
            Library shelf = library.book(call.param("bookId")) != null ? library : novels;
            Library.Book book = shelf.book(call.param("bookId"));
            if (book == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
            }
            StringBuilder ids = new StringBuilder();
            for (Library.Book other : shelf.books()) {
                if (!other.id.equals(book.id)) {
                    ids.append(ids.length() == 0 ? "" : ",").append(other.id);
                }
            }
            if (ids.length() == 0) {
                return GuGuRoutes.ok(null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookId", book.id);
            data.put("h5Url", call.baseUrl + "hmreader/web/book/recommend");
            data.put("recommendIds", ids.toString());
            return GuGuRoutes.ok(data);
        });

        server.route(API + "feedback", call -> call.param("content").trim().isEmpty()
                ? GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "empty feedback") : GuGuRoutes.ok(null));

        server.route(WEB + "book/detail", call -> {
            Library.Book book = library.book(call.param("bookId"));
            if (book == null) {
                return StubServer.Answer.notFound(call.path);
            }
            return StubServer.Answer.html(page(GuGuRoutes.escape(book.name),
                    "<p>" + GuGuRoutes.escape(book.author) + "</p><p>" + GuGuRoutes.escape(book.intro) + "</p>"));
        });

        server.route(WEB + "book/recommend", call -> {
            StringBuilder items = new StringBuilder();
            for (String id : call.param("bookId").split(",")) {
                Library.Book book = id.isEmpty() ? null : library.book(id);
                if (book != null) {
                    items.append("<li><a href=\"").append(call.baseUrl).append("hmreader/web/book/detail?bookId=")
                            .append(book.id).append("\">").append(GuGuRoutes.escape(book.name)).append("</a></li>");
                }
            }
            return StubServer.Answer.html(page("recommend", "<ul>" + items + "</ul>"));
        });

        server.route(WEB + "recommend/source", call -> {
            File sites = new File(server.getDataDir(), "hmreader/sites.json");
            StringBuilder items = new StringBuilder();
            if (sites.isFile()) {
                for (JsonElement site : new JsonParser().parse(new String(Files.readAllBytes(sites.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray()) {
                    String siteId = site.getAsJsonObject().get("siteId").getAsString();
                    if (siteId.equals(call.param("siteId"))) {
                        continue;
                    }
                    String name = site.getAsJsonObject().get("name").getAsString();
                    items.append("<li><a href=\"").append(call.baseUrl).append("hmreader/web/recommend/source?bookId=")
                            .append(call.param("bookId")).append("&siteId=").append(siteId).append("&siteName=")
                            .append(URLEncoder.encode(name, "UTF-8")).append("\">")
                            .append(GuGuRoutes.escape(name)).append("</a></li>");
                }
            }
            return StubServer.Answer.html(page("sources", "<ul>" + items + "</ul>"));
        });
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }
}
