/*
 * Part of the stub server (see StubServer): buying chapters of the hmreader books, under
 * <server>/hmreader/api/ like HmreaderRoutes, with the envelope of GuGuRoutes {"code": 0,
 * "message": "ok", "data": ...}; code 1 "no such book", 4 "unpaid". Orders answer unpaid and no
 * balance is ever recharged; only a test's own StubServer.markPaid makes a fee chapter bought.
 *
 *   POST hmreader/api/order type=chapter|chapters|from|book&userId=&bookId=&chapterId=&count=
 *        [&orderType=&price=&goOn=]             code 4 unpaid
 *   POST hmreader/api/vt9/order userId=&bookId=&chapterId=&chapterIndex=[&price=]
 *                                               code 4 unpaid
 *   GET  hmreader/api/order/charge?userId=&bookId=&chapterId=&count=
 *        data [{bookId, downChapters, chargeChapters, totalPrice, totalPromotionPrice}]: the run
 *        of count chapters from chapterId (count -1: to the end of the book); chargeChapters its
 *        fee chapters not bought, totalPrice their price ("0.30"), totalPromotionPrice the price
 *        after the batch discount (50 chapters and more 0.9, 100 and more 0.8), "" without one
 *   GET  hmreader/api/user/account?userId=      data {balance "0.00", vt9Balance "0.00"}
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayRoutes {

    static final String API = HmreaderRoutes.API;

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());

        server.route(API + "order", call -> GuGuRoutes.error(GuGuRoutes.ERROR_UNPAID, "unpaid"));

        server.route(API + "vt9/order", call -> GuGuRoutes.error(GuGuRoutes.ERROR_UNPAID, "unpaid"));

        server.route(API + "order/charge", call -> {
            Library.Book book = library.book(call.param("bookId"));
            if (book == null) {
                return GuGuRoutes.error(GuGuRoutes.ERROR_NOT_FOUND, "no such book");
            }
            int start = Math.max(1, GuGuRoutes.toInt(call.param("chapterId")));
            int left = Math.max(0, book.chapters.size() - start + 1);
            int count = GuGuRoutes.toInt(call.param("count"));
            int down = count < 0 ? left : Math.min(count, left);
            int charge = 0;
            for (int index = start; index < start + down; index++) {
                if (HmreaderRoutes.isUnpaid(server, book, index)) {
                    charge++;
                }
            }
            double price = charge * book.chapterPrice;
            double discount = charge >= 100 ? 0.8 : charge >= 50 ? 0.9 : 1.0;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bookId", book.id);
            info.put("downChapters", down);
            info.put("chargeChapters", charge);
            info.put("totalPrice", money(price));
            info.put("totalPromotionPrice", discount < 1.0 ? money(price * discount) : "");
            List<Map<String, Object>> infos = new ArrayList<>();
            infos.add(info);
            return GuGuRoutes.ok(infos);
        });

        server.route(API + "user/account", call -> {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("balance", "0.00");
            account.put("vt9Balance", "0.00");
            return GuGuRoutes.ok(account);
        });
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
