/*
 * Part of the stub server (see StubServer): the hmreader API of the shelf update check, the
 * account and operations presenters (app.mine) and the ad and mall configs, under
 * <server>/hmreader/api/ like HmreaderRoutes, with its envelope {"code": 0, "message": "ok",
 * "data": ...}; code 1 "no such book, record or activity", 3 "not signed in".
 *
 * Data: the books of the data folder (Library) and account/account.json {"shelf": [book ids of
 * the user's server shelf], "province", "mall", "adConfigs"}, account/positions.json
 * [OperationPosition, each content with the "gift" that taking part wins], account/pay.html.
 * Sign-in answers not signed in; pay orders stay unpaid; the consumption records are the
 * chapters a test marked paid (StubServer.markPaid).
 *
 *   GET  hmreader/api/shelf/books?userId=        data [Book] (as book/info, with visibility true) of
 *        the server shelf
 *   GET  hmreader/api/shelf/updates?bookIds=a,b  data [{bookId, siteId, siteName, count, chId,
 *        chName, status}] for the ids of books the server has (others are left out)
 *   GET  hmreader/api/user/id?deviceId=          data "<user id>" (numeric, fixed per device)
 *   GET  hmreader/api/user/consumes?userId=&pageIndex=&pageSize=[&beginTime=&endTime=]
 *        data [{userOrderNo, bookId, bookName, chapterId, chapterName, amount, time}]
 *   GET  hmreader/api/user/consume?userOrderNo=  data one such record
 *   POST hmreader/api/user/login/thirdparty      code 3 not signed in
 *   POST hmreader/api/activity/participate       code 3 not signed in
 *   GET  hmreader/api/user/province?deviceId=    data {provinceId, provinceName, cityLev}
 *   POST hmreader/api/pay/order amount=&token=&userId=&deviceId=
 *        data {orderId, amount, status "unpaid", payUrl}
 *   GET  hmreader/api/pay/url?userId=            data {url} of the pay page below
 *   GET  hmreader/web/pay?userId=                the pay page (html)
 *   GET  hmreader/api/operation/positions?lastTime=&cityLev=&vipType=&mac=
 *        data [OperationPosition {posId, posContent [{type, advert, activity}]}]
 *   POST hmreader/api/operation/participate userId=&actId=
 *        data {giftType, giftAmount} of that sign-in or gift activity
 *   GET  hmreader/api/ad/configs                 data AppAdConfigs
 *   GET  hmreader/api/mall                       data {title, url}
 *   POST ad/request                              the ad server (AdApi.requestAd): {"ads": []},
 *        nothing to show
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

public class AccountRoutes {

    static final String API = HmreaderRoutes.API;

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());
        final File dir = new File(server.getDataDir(), "account");

        server.route(API + "shelf/books", call -> {
            List<Map<String, Object>> books = new ArrayList<>();
            for (JsonElement id : account(dir).getAsJsonArray("shelf")) {
                Library.Book book = library.book(id.getAsString());
                if (book != null) {
                    Map<String, Object> data = HmreaderRoutes.book(book);
                    data.put("visibility", true);
                    books.add(data);
                }
            }
            return GuGuRoutes.ok(books);
        });

        server.route(API + "shelf/updates", call -> {
            List<Map<String, Object>> updates = new ArrayList<>();
            for (String id : call.param("bookIds").split(",")) {
                Library.Book book = id.trim().isEmpty() ? null : library.book(id.trim());
                if (book == null) {
                    continue;
                }
                Library.Chapter latest = book.chapters.isEmpty() ? null : book.chapters.get(book.chapters.size() - 1);
                Map<String, Object> update = new LinkedHashMap<>();
                update.put("bookId", book.id);
                update.put("siteId", 0);
                update.put("siteName", "");
                update.put("count", book.chapters.size());
                update.put("chId", latest == null ? "" : String.valueOf(latest.index));
                update.put("chName", latest == null ? "" : latest.title);
                update.put("status", book.serial ? "0" : "1");
                updates.add(update);
            }
            return GuGuRoutes.ok(updates);
        });

        server.route(API + "user/id", call -> {
            String deviceId = call.param("deviceId");
            if (deviceId.isEmpty()) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no device id");
            }
            return GuGuRoutes.ok(String.valueOf(100000 + (deviceId.hashCode() & 0x7fffffff) % 900000));
        });

        server.route(API + "user/consumes", call -> GuGuRoutes.ok(records(server, library)));

        server.route(API + "user/consume", call -> {
            for (Map<String, Object> record : records(server, library)) {
                if (record.get("userOrderNo").equals(call.param("userOrderNo"))) {
                    return GuGuRoutes.ok(record);
                }
            }
            return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such record");
        });

        server.route(API + "user/login/thirdparty", call -> GuGuRoutes.error(GuGuRoutes.ERROR_NOT_SIGNED_IN, "not signed in"));

        server.route(API + "activity/participate", call -> GuGuRoutes.error(GuGuRoutes.ERROR_NOT_SIGNED_IN, "not signed in"));

        server.route(API + "user/province", call -> GuGuRoutes.ok(account(dir).get("province")));

        server.route(API + "pay/order", call -> {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderId", "order-" + call.param("userId") + "-" + call.param("amount"));
            order.put("amount", GuGuRoutes.toInt(call.param("amount")));
            order.put("status", "unpaid");
            order.put("payUrl", call.baseUrl + "hmreader/web/pay?userId=" + call.param("userId"));
            return GuGuRoutes.ok(order);
        });

        server.route(API + "pay/url", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", call.baseUrl + "hmreader/web/pay?userId=" + call.param("userId"));
            return GuGuRoutes.ok(data);
        });

        server.route("/hmreader/web/pay", call ->
                StubServer.Answer.html(read(new File(dir, "pay.html")).replace("{{userId}}", call.param("userId"))));

        server.route(API + "operation/positions", call -> GuGuRoutes.ok(positions(dir)));

        server.route(API + "operation/participate", call -> {
            for (JsonElement position : positions(dir)) {
                for (JsonElement content : position.getAsJsonObject().getAsJsonArray("posContent")) {
                    JsonObject item = content.getAsJsonObject();
                    if (item.has("activity") && item.has("gift")
                            && item.getAsJsonObject("activity").get("id").getAsString().equals(call.param("actId"))) {
                        return GuGuRoutes.ok(item.get("gift"));
                    }
                }
            }
            return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such activity");
        });

        server.route(API + "ad/configs", call -> GuGuRoutes.ok(account(dir).get("adConfigs")));

        server.route(API + "mall", call -> GuGuRoutes.ok(account(dir).get("mall")));

        server.route("/ad/request", call -> StubServer.Answer.json("{\"ads\": []}"));
    }

    /** One record per chapter a test marked paid. */
    static List<Map<String, Object>> records(StubServer server, Library library) throws IOException {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Library.Book book : library.books()) {
            for (Library.Chapter chapter : book.chapters) {
                if (server.isPaid(book.id, chapter.index)) {
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("userOrderNo", book.id + "-" + chapter.index);
                    record.put("bookId", book.id);
                    record.put("bookName", book.name);
                    record.put("chapterId", String.valueOf(chapter.index));
                    record.put("chapterName", chapter.title);
                    record.put("amount", String.valueOf(book.chapterPrice));
                    record.put("time", "");
                    records.add(record);
                }
            }
        }
        return records;
    }

    static JsonObject account(File dir) throws IOException {
        return new JsonParser().parse(read(new File(dir, "account.json"))).getAsJsonObject();
    }

    static JsonArray positions(File dir) throws IOException {
        return new JsonParser().parse(read(new File(dir, "positions.json"))).getAsJsonArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
