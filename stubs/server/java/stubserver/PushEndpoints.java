/*
 * Part of the server stand-in (not the real server): the phone's own position, which
 * util/NotificationService uploads on each location fix while "report my position" is on.
 * It is kept on the account (pos_x = latitude, pos_y = longitude, pos_time = seconds).
 */
package stubserver;

import org.json.JSONObject;

public final class PushEndpoints {

    private PushEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("device_changeMasterPos", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            JSONObject account = s.find("accounts", "uid", call.p("master_id"));
            if (account == null) {
                return StubServer.error("用户不存在");
            }
            account.put("pos_x", call.p("pos_x"));
            account.put("pos_y", call.p("pos_y"));
            account.put("pos_time", System.currentTimeMillis() / 1000);
            return StubServer.ok(null);
        });
    }
}
