/*
 * Part of the stub server (see StubServer): the user pages of the "mine" tab, as VersionInfo.init
 * derives them (plugin/template/user/payrecord.vhtml and purchaserecord.vhtml). Nobody is signed
 * in and nothing is ever paid here, so both records are empty.
 */
package stubserver;

public class StoreRoutes {

    public static void register(final StubServer server) {
        server.route("/plugin/template/user/payrecord.vhtml", call -> StubServer.Answer.html(emptyRecord("充值记录")));
        server.route("/plugin/template/user/purchaserecord.vhtml", call -> StubServer.Answer.html(emptyRecord("消费记录")));
    }

    private static String emptyRecord(String title) {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body>\n<h1>" + title + "</h1>\n<p id=\"records\">暂无记录</p>\n</body>\n</html>\n";
    }
}
