/*
 * Stand-in for the app's server (not the real server): the life tab's page config. The table
 * "live_config" (data/life.json) holds the three pages (slot 0 shoes, 1 clothes, 2 watch): the
 * buy link ("" = the app's own page; a path is served here), title, share text, and the banner
 * and share images (paths under /upload/, files in stubs/server/files/).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LifeEndpoints {

    private LifeEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("device_getLiveConfig", call -> {
            String host = "http://127.0.0.1:" + s.port;
            List<JSONObject> rows = new ArrayList<>();
            JSONArray t = s.table("live_config");
            for (int i = 0; i < t.length(); i++) rows.add(t.getJSONObject(i));
            rows.sort((a, b) -> Integer.compare(a.optInt("slot"), b.optInt("slot")));
            JSONArray data = new JSONArray();
            for (JSONObject row : rows) {
                String link = row.optString("link");
                String shortImg = row.optString("short_img");
                data.put(new JSONObject()
                        .put("link", link.startsWith("/") ? host + link : link)
                        .put("title", row.optString("title"))
                        .put("share", row.optString("share"))
                        .put("short_img", "".equals(shortImg) ? "" : host + "/upload/" + shortImg)
                        .put("img", host + "/upload/" + row.optString("img")));
            }
            return StubServer.ok(data);
        });
    }
}
