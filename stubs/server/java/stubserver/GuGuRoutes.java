/*
 * Part of the stub server (see StubServer): the servers of the ggread code, as VersionInfo.init
 * derives them from the base URL: the plugin server under /plugin/ (JSON under ajax/ and app/, pages
 * under template/) and the Migu server under /migu (signed requests only).
 *
 * JSON answers: {"code": 0, "message": "ok", "data": ...}; errors: code 1 no such book or chapter,
 * 3 not signed in, 4 unpaid, 5 bad sign.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GuGuRoutes {

    static final int ERROR_NOT_FOUND = 1;
    static final int ERROR_NOT_SIGNED_IN = 3;
    static final int ERROR_UNPAID = 4;
    static final int ERROR_BAD_SIGN = 5;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());

        // ---- plugin server: books ----
        server.route("/plugin/ajax/book/getbaseinfo.ajax", call -> {
            Library.Book book = library.book(call.param("contentid"));
            if (book == null) {
                return error(ERROR_NOT_FOUND, "no such book");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("contentId", book.id);
            data.put("name", book.name);
            data.put("author", book.author);
            data.put("coverUrl", "");
            data.put("count", book.chapters.size());
            data.put("feeChapter", book.freeChapterCount);
            data.put("latestChapterIndex", book.chapters.size());
            data.put("bookType", book.serial ? 2 : 1);
            data.put("isOver", book.serial ? 0 : 1);
            return ok(data);
        });
        server.route("/plugin/ajax/book/getcatalog.ajax", call -> {
            Library.Book book = library.book(call.param("contentid"));
            if (book == null) {
                return error(ERROR_NOT_FOUND, "no such book");
            }
            List<Map<String, Object>> lists = new ArrayList<>();
            for (Library.Chapter chapter : page(book.chapters, call.param("pageindex"), call.param("pagesize"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("chapterIndex", chapter.index);
                item.put("chapterName", chapter.title);
                lists.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("contentId", book.id);
            data.put("lists", lists);
            return ok(data);
        });
        server.route("/plugin/ajax/book/getcharpter.ajax", call -> {
            Library.Book book = library.book(call.param("contentid"));
            Library.Chapter chapter = book == null ? null : book.chapter(toInt(call.param("chapterindex")));
            if (chapter == null) {
                return error(ERROR_NOT_FOUND, "no such chapter");
            }
            boolean readable = readable(server, book, chapter);
            Map<String, Object> download = new LinkedHashMap<>();
            download.put("contentID", book.id);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("chapterIndex", chapter.index);
            data.put("isOrder", readable);
            data.put("chapter", readable ? chapter.content() : "<title>" + chapter.title + "</title>");
            data.put("download", download);
            return ok(data);
        });
        server.route("/plugin/ajax/book/verifycharpter.ajax", call -> {
            Library.Book book = library.book(call.param("contentid"));
            Library.Chapter chapter = book == null ? null : book.chapter(toInt(call.param("chapterindex")));
            if (chapter == null) {
                return error(ERROR_NOT_FOUND, "no such chapter");
            }
            // the same texts BookModel.verifyChapter hashes
            boolean same = md5(chapter.content().replaceAll("[\r\n\t]", "")).equals(call.param("chapterMD5"));
            if (call.params.containsKey("catalogMD5")) {
                StringBuilder catalog = new StringBuilder("[");
                for (Library.Chapter ch : book.chapters) {
                    catalog.append(catalog.length() > 1 ? "," : "")
                            .append("{\"chapterIndex\":").append(ch.index)
                            .append(",\"chapterName\":\"").append(ch.title).append("\"}");
                }
                same &= md5(catalog.append("]").toString()).equals(call.param("catalogMD5"));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("verifyResult", same ? 1 : 0);
            return ok(data);
        });

        // ---- plugin server: user ----
        server.route("/plugin/app/user/feedback.ajax", call -> call.param("content").isEmpty()
                ? error(ERROR_NOT_FOUND, "empty feedback") : ok("received"));
        // sign-in (getidentifycode.ajax, login.ajax): FeeRoutes

        // ---- plugin server: store ----
        // apps recommended beside the store: the data folder holds none
        server.route("/plugin/ajax/app/getrecommend.ajax", call -> ok(new ArrayList<>()));
        server.route("/plugin/ajax/store/getchannels.ajax", call -> {
            List<Map<String, Object>> channels = new ArrayList<>();
            for (Library.Channel channel : library.channels()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", channel.name);
                item.put("url", call.baseUrl + "plugin/template/channel.vhtml?id=" + channel.id);
                channels.add(item);
            }
            return ok(channels);
        });
        server.route("/plugin/template/channel.vhtml", call -> {
            Library.Channel channel = library.channel(call.param("id"));
            if (channel == null) {
                return StubServer.Answer.notFound(call.path + "?id=" + call.param("id"));
            }
            List<Library.Book> books = new ArrayList<>();
            for (String id : channel.books) {
                books.add(library.book(id));
            }
            Map<String, String> values = new LinkedHashMap<>();
            values.put("title", channel.name);
            values.put("books", rows(library, call, books));
            return StubServer.Answer.html(library.page("channel", values));
        });
        server.route("/plugin/template/search.vhtml", call -> {
            String keyword = call.param("keyword");
            List<Library.Book> books = library.search(keyword);
            Map<String, String> values = new LinkedHashMap<>();
            values.put("action", call.baseUrl + "plugin/template/search.vhtml");
            values.put("keyword", escape(keyword));
            values.put("summary", keyword.trim().isEmpty() ? "" : "找到" + books.size() + "本书");
            values.put("books", rows(library, call, books));
            return StubServer.Answer.html(library.page("search", values));
        });
        server.route("/plugin/template/detail.vhtml", call -> {
            Library.Book book = library.book(call.param("contentid"));
            if (book == null) {
                return StubServer.Answer.notFound(call.path + "?contentid=" + call.param("contentid"));
            }
            StringBuilder chapters = new StringBuilder();
            for (Library.Chapter chapter : book.chapters) {
                chapters.append("<li>").append(chapter.title)
                        .append(chapter.index > book.freeChapterCount ? "（付费）" : "").append("</li>\n");
            }
            Map<String, String> values = new LinkedHashMap<>();
            values.put("name", book.name);
            values.put("author", book.author);
            values.put("state", book.serial ? "连载中" : "已完结");
            values.put("count", String.valueOf(book.chapters.size()));
            values.put("free", String.valueOf(book.freeChapterCount));
            values.put("intro", book.intro);
            values.put("readUrl", "ggread://read?contentid=" + book.id + "&amp;source=0");
            values.put("chapters", chapters.toString());
            return StubServer.Answer.html(library.page("detail", values));
        });
        server.route("/plugin/template/user/login.vhtml",
                call -> StubServer.Answer.html(library.page("login", new LinkedHashMap<String, String>())));

        // ---- Migu server (signed) ----
        server.route("/migu/book/detail", signed(call -> {
            Library.Book book = library.book(call.param("bookid"));
            if (book == null) {
                return error(ERROR_NOT_FOUND, "no such book");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookId", book.id);
            data.put("showName", book.name);
            data.put("author", book.author);
            data.put("bigCoverLogo", "");
            data.put("chapterSize", book.chapters.size());
            data.put("freeChapterCount", book.freeChapterCount);
            data.put("status", book.serial ? "0" : "1");
            return ok(data);
        }));
        server.route("/migu/book/catalog", signed(call -> {
            Library.Book book = library.book(call.param("bookid"));
            if (book == null) {
                return error(ERROR_NOT_FOUND, "no such book");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Library.Chapter chapter : page(book.chapters, call.param("page"), call.param("perpage"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("chapterSort", chapter.index);
                item.put("chapterName", chapter.title);
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookId", book.id);
            data.put("chapterList", list);
            return ok(data);
        }));
        server.route("/migu/book/chapter", signed(call -> {
            Library.Book book = library.book(call.param("bookid"));
            Library.Chapter chapter = book == null ? null : book.chapter(toInt(call.param("chaptersort")));
            if (chapter == null) {
                return error(ERROR_NOT_FOUND, "no such chapter");
            }
            boolean readable = readable(server, book, chapter);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookId", book.id);
            data.put("chapterSort", chapter.index);
            data.put("isOrdered", readable ? "1" : "0");
            data.put("content", readable ? chapter.content() : "<title>" + chapter.title + "</title>");
            return ok(data);
        }));
        server.route("/migu/user/balance", signed(call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("balance", 0);
            data.put("ticket", 0);
            return ok(data);
        }));
        server.route("/migu/user/token", signed(call -> error(ERROR_NOT_SIGNED_IN, "not signed in")));
        server.route("/migu/order/list", signed(call -> {
            Library.Book book = library.book(call.param("bookid"));
            if (book == null || book.chapter(toInt(call.param("chaptersort"))) == null) {
                return error(ERROR_NOT_FOUND, "no such chapter");
            }
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("type", "1");
            type.put("price", book.chapterPrice);
            type.put("description", "本章 " + book.chapterPrice + " 元");
            List<Map<String, Object>> orderList = new ArrayList<>();
            orderList.add(type);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderList", orderList);
            return ok(data);
        }));
        server.route("/migu/order/creation", signed(call -> error(ERROR_UNPAID, "unpaid: balance 0")));
        server.route("/migu/order/confirmation", signed(call -> error(ERROR_UNPAID, "unpaid")));
        server.route("/migu/recharge/creation", signed(call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rechargeId", "r-" + call.param("userid") + "-" + call.param("price"));
            data.put("carrier", call.param("carrier"));
            data.put("type", "sms");
            data.put("coin", call.param("price"));
            data.put("port", "");
            data.put("message", "");
            data.put("url", "");
            return ok(data);
        }));
        server.route("/migu/recharge/query", signed(call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", "unpaid");
            return ok(data);
        }));
        server.route("/migu/recharge/verification", signed(call -> error(ERROR_UNPAID, "unpaid")));
    }

    /** A chapter is readable when it is free or a test marked it paid. */
    static boolean readable(StubServer server, Library.Book book, Library.Chapter chapter) {
        return chapter.index <= book.freeChapterCount || server.isPaid(book.id, chapter.index);
    }

    /**
     * The route, for requests whose "sign" is the MD5 of their other parameters sorted by name and
     * joined as k1=v1&k2=v2 (RequestManager.signature(true)).
     */
    static StubServer.Route signed(final StubServer.Route route) {
        return call -> {
            Map<String, String> rest = new TreeMap<>(call.params);
            String sign = rest.remove("sign");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : rest.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
            return md5(text.toString()).equals(sign) ? route.handle(call) : error(ERROR_BAD_SIGN, "bad sign");
        };
    }

    static <T> List<T> page(List<T> all, String pageIndex, String pageSize) {
        int index = Math.max(1, toInt(pageIndex));
        long size = pageSize.isEmpty() ? all.size() : Math.max(0, Long.parseLong(pageSize));
        long from = Math.min(all.size(), (index - 1) * size);
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static String rows(Library library, StubServer.Call call, List<Library.Book> books) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (Library.Book book : books) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("detailUrl", call.baseUrl + "plugin/template/detail.vhtml?contentid=" + book.id);
            values.put("name", book.name);
            values.put("author", book.author);
            rows.append(library.page("row", values).trim()).append('\n');
        }
        return rows.toString();
    }

    static StubServer.Answer ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", 0);
        envelope.put("message", "ok");
        envelope.put("data", data);
        return StubServer.Answer.json(GSON.toJson(envelope));
    }

    static StubServer.Answer error(int code, String message) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        return StubServer.Answer.json(GSON.toJson(envelope));
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
