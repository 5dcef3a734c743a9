/*
 * Part of the stub server (see StubServer): the reading voices ("anchors") the hmreader listening
 * screens offer. Envelope as in GuGuRoutes: {"code": 0, "message": "ok", "data": ...}.
 *
 * Data: hmreader/anchors.json [{anchorId, name, iconUrl, voiceName, voiceId, engineType "cloud" /
 * "local", effect, isNew}].
 *
 *   GET hmreader/api/anchor/list      data {"anchors": [anchor, ...]}
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AnchorRoutes {

    public static void register(final StubServer server) {
        final File anchors = new File(server.getDataDir(), "hmreader/anchors.json");
        server.route(HmreaderRoutes.API + "anchor/list", call -> {
            JsonObject data = new JsonObject();
            data.add("anchors", new JsonParser().parse(
                    new String(Files.readAllBytes(anchors.toPath()), StandardCharsets.UTF_8)));
            return GuGuRoutes.ok(data);
        });
    }
}
