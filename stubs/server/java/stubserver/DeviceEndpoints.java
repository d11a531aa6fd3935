/*
 * Stand-in for the app's HTTP server (not the real server): the device endpoints of the scan,
 * bind, join, device list and message center screens. State: the "devices" and "guardians" tables
 * (devices.json) and the "messages" table (messages.json).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceEndpoints {

    private DeviceEndpoints() {
    }

    /** While a test sets it, device_delMessage waits before it deletes; other calls go on meanwhile. */
    public static volatile boolean holdDelMessage;

    public static void register(StubServer s) {
        // The scanned QR code names a device by its device_code.
        s.on("device_getDeviceByCode", call -> {
            String uid = call.p("master_id");
            JSONObject device = s.find("devices", "device_code", call.p("device_code"));
            if (isEmpty(uid) || device == null) return StubServer.error("无效的二维码");
            if (guardian(s, device.getString("id"), uid) != null) return StubServer.error("您已绑定该设备");
            JSONObject data = new JSONObject();
            data.put("id", device.getString("id"));
            data.put("period", device.optString("validity"));
            data.put("nickname", device.optString("nickname"));
            data.put("face", device.optString("face"));
            data.put("sex", device.optString("sex"));
            data.put("hasparent", s.where("guardians", "device_id", device.getString("id")).isEmpty() ? "0" : "1");
            return StubServer.ok(data);
        });

        // The first parent binds a device that has no guardian yet and fills in the child's profile.
        s.on("device_bind", call -> {
            for (String name : new String[] {"master_id", "device_id", "nickname", "birthday", "height", "weight", "appellation", "sex"}) {
                if (isEmpty(call.p(name))) return StubServer.error("请填写完整的宝贝信息");
            }
            JSONObject device = s.find("devices", "id", call.p("device_id"));
            if (device == null) return StubServer.error("设备不存在");
            if (!s.where("guardians", "device_id", call.p("device_id")).isEmpty()) {
                return StubServer.error("该设备已有监护人，请申请加入");
            }
            device.put("nickname", call.p("nickname"));
            device.put("birthday", call.p("birthday"));
            // The bind screen sends "170cm"/"18kg"; the profile tab adds the units itself.
            device.put("height", call.p("height").replaceAll("[^0-9.]", ""));
            device.put("weight", call.p("weight").replaceAll("[^0-9.]", ""));
            device.put("sex", call.p("sex"));
            device.put("face", call.p("face") == null ? "" : call.p("face"));
            addGuardian(s, call.p("device_id"), call.p("master_id"), call.p("appellation"), "1");
            return StubServer.reply(0, "绑定成功", "");
        });

        s.on("device_getDeviceList", call -> {
            String uid = call.p("master_id");
            if (isEmpty(uid)) return StubServer.error("参数错误");
            JSONArray data = new JSONArray();
            for (JSONObject g : s.where("guardians", "uid", uid)) {
                JSONObject d = s.find("devices", "id", g.getString("device_id"));
                if (d == null) continue;
                JSONObject o = new JSONObject();
                o.put("id", d.getString("id"));
                o.put("device_code", d.optString("device_code"));
                o.put("imei", d.optString("imei"));
                o.put("period", d.optString("validity"));
                o.put("nickname", d.optString("nickname"));
                o.put("face", d.optString("face"));
                o.put("sex", d.optString("sex"));
                o.put("birthday", d.optString("birthday"));
                o.put("height", d.optString("height"));
                o.put("weight", d.optString("weight"));
                o.put("pos_x", d.optString("pos_x"));
                o.put("pos_y", d.optString("pos_y"));
                o.put("charge", d.optString("charge", "100"));
                o.put("mode", d.optString("mode", "1"));
                o.put("flymode", d.optString("flymode", "0"));
                o.put("flytime", d.optString("flytime", "0"));
                o.put("sleepmode", d.optString("sleepmode", "0"));
                o.put("appellation", g.optString("appellation"));
                o.put("isfirst", g.optString("isfirst"));
                o.put("status", g.optString("status", "1"));
                data.put(o);
            }
            return StubServer.ok(data);
        });

        // A parent asks to join a device that has guardians: a type "4" message for its first guardian.
        s.on("device_join", call -> {
            String uid = call.p("master_id"), deviceId = call.p("device_id");
            if (isEmpty(uid) || isEmpty(deviceId) || isEmpty(call.p("appellation"))) return StubServer.error("请填写称呼");
            JSONObject device = s.find("devices", "id", deviceId);
            if (device == null) return StubServer.error("设备不存在");
            if (guardian(s, deviceId, uid) != null) return StubServer.error("您已是该设备的监护人");
            JSONObject first = null;
            for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
                if (first == null || "1".equals(g.optString("isfirst"))) first = g;
            }
            if (first == null) return StubServer.error("该设备还没有监护人");
            for (JSONObject m : s.where("messages", "master_id", uid)) {
                if ("4".equals(m.optString("type")) && deviceId.equals(m.optString("eid")) && !"1".equals(m.optString("status"))) {
                    return StubServer.error("已提交申请，请等待管理员通过");
                }
            }
            joinRequest(s, first, deviceId, device, uid, call.p("appellation"), "加入");
            return StubServer.reply(0, "申请已提交，请等待管理员通过", "");
        });

        // The first guardian approves a join request: the requester (master_id) becomes a guardian.
        s.on("device_joinConfirm", call -> {
            JSONObject m = s.find("messages", "id", call.p("message_id"));
            if (m == null || !"4".equals(m.optString("type")) || m.optInt("uid") != call.uid
                    || !m.optString("master_id").equals(call.p("master_id"))) {
                return StubServer.error("申请不存在");
            }
            if ("1".equals(m.optString("status"))) return StubServer.error("该申请已通过");
            if (guardian(s, m.getString("eid"), m.getString("master_id")) == null) {
                addGuardian(s, m.getString("eid"), m.getString("master_id"), m.optString("appellation"), "0");
            } else {
                // a rebind request (device_rebind): the waiting guardian becomes active again
                guardian(s, m.getString("eid"), m.getString("master_id")).put("status", "1");
            }
            m.put("status", "1");
            return StubServer.reply(0, "已通过", "");
        });

        // One tab ("1" system, "2" daily) of the user's messages, newest first, a page at a time.
        s.on("device_getMessage", call -> {
            String uid = call.p("master_id"), tab = call.p("type");
            if (isEmpty(uid) || isEmpty(tab)) return StubServer.error("参数错误");
            int offset = parse(call.p("offset"), 0), size = parse(call.p("size"), 10);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : s.where("messages", "uid", uid)) {
                if (tab.equals(m.optString("tab"))) rows.add(m);
            }
            rows.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")) != 0
                    ? Long.compare(b.optLong("create_time"), a.optLong("create_time"))
                    : Integer.compare(b.optInt("id"), a.optInt("id")));
            JSONArray data = new JSONArray();
            for (int i = Math.max(offset, 0); i < rows.size() && i < offset + size; i++) {
                JSONObject m = rows.get(i), o = new JSONObject();
                for (String k : new String[] {"id", "eid", "master_id", "title", "status", "type", "create_time", "desc", "pic"}) {
                    o.put(k, m.optString(k));
                }
                data.put(o);
            }
            return StubServer.ok(data);
        });

        s.on("device_delMessage", call -> {
            while (holdDelMessage) s.wait(20);
            JSONObject m = s.find("messages", "id", call.p("message_id"));
            if (m == null || !m.optString("uid").equals(call.p("master_id"))) return StubServer.error("消息不存在");
            s.remove("messages", m);
            return StubServer.reply(0, "删除成功", "");
        });
    }

    static JSONObject guardian(StubServer s, String deviceId, String uid) {
        for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
            if (g.optString("uid").equals(uid)) return g;
        }
        return null;
    }

    private static void addGuardian(StubServer s, String deviceId, String uid, String appellation, String isfirst) throws Exception {
        JSONObject g = new JSONObject();
        g.put("device_id", deviceId);
        g.put("uid", Integer.parseInt(uid));
        g.put("appellation", appellation);
        g.put("isfirst", isfirst);
        g.put("status", "1");
        s.table("guardians").put(g);
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }

    private static int parse(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A type "4" join request ("加入" or "重新加入") from uid for the device's first guardian, who then has something new. */
    static void joinRequest(StubServer s, JSONObject first, String deviceId, JSONObject device, String uid,
            String appellation, String verb) throws Exception {
        JSONObject account = s.find("accounts", "uid", uid);
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(s.nextId("messages")));
        m.put("uid", first.getInt("uid"));
        m.put("tab", "1");
        m.put("type", "4");
        m.put("eid", deviceId);
        m.put("master_id", uid);
        m.put("appellation", appellation);
        m.put("title", "加入申请");
        m.put("desc", (account == null ? uid : account.optString("name")) + "申请以“" + appellation + "”的身份" + verb
                + (device == null ? "" : device.optString("nickname")) + "的监护");
        m.put("pic", account == null ? "" : account.optString("face"));
        m.put("status", "0");
        m.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.table("messages").put(m);
        JSONObject firstAccount = s.find("accounts", "uid", first.get("uid"));
        if (firstAccount != null) firstAccount.put("ishasnew", "1");
    }
}
