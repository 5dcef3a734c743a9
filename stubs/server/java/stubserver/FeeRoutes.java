/*
 * Part of the stub server (see StubServer): the sign-in of the ggread plugin server, a plain
 * stand-in for the SMS login. getidentifycode.ajax issues a six-digit code for a phone number (no
 * SMS is sent; tests read it with codeFor); login.ajax accepts that code and answers the user:
 * {"userId": "u<phone>", "token": "..."}; any other code is refused with code 3 (not signed in).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.GuGuRoutes.ERROR_NOT_SIGNED_IN;
import static stubserver.GuGuRoutes.error;
import static stubserver.GuGuRoutes.ok;
import static stubserver.GuGuRoutes.signed;

public class FeeRoutes {

    /** The code issued last for each phone number. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static void register(final StubServer server) {
        server.route("/plugin/app/user/getidentifycode.ajax", signed(call -> {
            String phone = call.param("phonenum");
            if (phone.isEmpty()) {
                return error(ERROR_NOT_SIGNED_IN, "no phone number");
            }
            CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return ok("sent");
        }));
        server.route("/plugin/app/user/login.ajax", signed(call -> {
            String phone = call.param("phonenum");
            String code = CODES.get(phone);
            if (code == null || !code.equals(call.param("code"))) {
                return error(ERROR_NOT_SIGNED_IN, "wrong code, not signed in");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userId", "u" + phone);
            data.put("token", UUID.randomUUID().toString());
            return ok(data);
        }));
    }

    /** For tests only (the SMS the user would get): the code issued for this phone number, or null. */
    public static String codeFor(String phone) {
        return CODES.get(phone);
    }
}
