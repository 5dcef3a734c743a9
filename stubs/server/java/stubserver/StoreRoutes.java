/*
 * Part of the stub server (see StubServer): the user pages of the "mine" tab, as VersionInfo.init
 * derives them (plugin/template/user/payrecord.vhtml and purchaserecord.vhtml), from the page
 * template pages/record.html. Nobody is signed in and nothing is ever paid here, so both records
 * are empty.
 */
package stubserver;

import java.util.Collections;

public class StoreRoutes {

    public static void register(final StubServer server) {
        final Library library = new Library(server.getDataDir());
        server.route("/plugin/template/user/payrecord.vhtml",
                call -> StubServer.Answer.html(library.page("record", Collections.singletonMap("title", "充值记录"))));
        server.route("/plugin/template/user/purchaserecord.vhtml",
                call -> StubServer.Answer.html(library.page("record", Collections.singletonMap("title", "消费记录"))));
    }
}
