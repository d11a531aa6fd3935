/*
 * Stand-in for the app's HTTP server (not the real server): the safe tab's endpoints. Devices and
 * guardians come from devices.json; fences ("efences"), track days ("tracks") and service outlets
 * ("outlets") from safe.json. A device's fences are readable by any of its guardians; adding,
 * editing and deleting need a bound guardian (status "1"); default fences cannot be deleted.
 * Track days are sent as a text array (the app unescapes it) with Chinese as \\uXXXX, the form the
 * app's track cache edits in place.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SafeEndpoints {

    private static final String[] FENCE_FIELDS = {"id", "type", "isdefault", "checktimedate", "efence_name",
            "start_time", "end_time", "latitude", "longitude", "radius", "searchkeyword"};
    private static final String[] POINT_FIELDS = {"pos_x", "pos_y", "type", "start_time", "end_time", "charge", "address"};

    private SafeEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("device_getDevicePos", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject g : s.where("guardians", "uid", uid(call))) {
                JSONObject device = s.find("devices", "id", g.optString("device_id"));
                if (device != null) data.put(devicePos(s, device, g));
            }
            return StubServer.ok(data);
        });
        s.on("device_getPerDevicePos", call -> {
            JSONObject device = s.find("devices", "id", call.p("device_id"));
            JSONObject g = guardian(s, call);
            if (device == null || g == null) return StubServer.error("设备不存在");
            return StubServer.ok(devicePos(s, device, g));
        });
        s.on("device_getEfence", call -> {
            JSONObject device = s.find("devices", "id", call.p("device_id"));
            if (device == null || guardian(s, call) == null) return StubServer.error("设备不存在");
            ensureDefaults(s, device);
            String type = call.p("type");
            List<JSONObject> rows = new ArrayList<>();
            for (String t : new String[]{"1", "2"}) {
                if (!"0".equals(type) && !t.equals(type)) continue;
                for (String def : new String[]{"1", "0"}) {
                    for (JSONObject f : s.where("efences", "device_id", device.getString("id"))) {
                        if (t.equals(f.optString("type")) && def.equals(f.optString("isdefault"))) rows.add(f);
                    }
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject f : rows) {
                JSONObject o = new JSONObject();
                for (String k : FENCE_FIELDS) o.put(k, f.optString(k));
                data.put(o);
            }
            return StubServer.ok(data);
        });
        s.on("device_addEfence", call -> {
            JSONObject refused = refuseUnbound(s, call);
            if (refused != null) return refused;
            String name = call.p("efence_name");
            String type = call.p("type");
            if (name == null || name.trim().isEmpty()) return StubServer.error("请输入围栏名称");
            if (!"1".equals(type) && !"2".equals(type)) return StubServer.error("围栏类型错误");
            Double.parseDouble(call.p("lat"));
            Double.parseDouble(call.p("lng"));
            Integer.parseInt(call.p("radius"));
            JSONObject f;
            String efenceId = call.p("efence_id");
            if (efenceId != null) {
                f = fence(s, call.p("device_id"), efenceId);
                if (f == null) return StubServer.error("围栏不存在");
            } else {
                f = new JSONObject();
                f.put("id", s.nextId("efences"));
                f.put("device_id", call.p("device_id"));
                f.put("isdefault", "0");
                s.table("efences").put(f);
            }
            f.put("type", type);
            f.put("efence_name", name);
            f.put("latitude", call.p("lat"));
            f.put("longitude", call.p("lng"));
            f.put("radius", call.p("radius"));
            for (String k : new String[]{"start_time", "end_time", "checktimedate", "searchkeyword"}) {
                f.put(k, call.p(k) == null ? "" : call.p(k));
            }
            JSONObject data = new JSONObject();
            data.put("id", f.get("id"));
            return StubServer.ok(data);
        });
        s.on("device_delEfence", call -> {
            JSONObject refused = refuseUnbound(s, call);
            if (refused != null) return refused;
            JSONObject f = fence(s, call.p("device_id"), call.p("efence_id"));
            if (f == null) return StubServer.error("围栏不存在");
            if ("1".equals(f.optString("isdefault"))) return StubServer.error("此栏目为默认，不可删除");
            s.remove("efences", f);
            return StubServer.ok("");
        });
        StubServer.Endpoint track = call -> {
            JSONObject device = s.find("devices", "id", call.p("device_id"));
            if (device == null || guardian(s, call) == null) return StubServer.error("设备不存在");
            long since = 0;
            try {
                since = Long.parseLong(call.p("datetime"));
            } catch (Exception none) {
                // no datetime: the whole history
            }
            long updatetime = 0;
            List<JSONObject> days = days(s, device.getString("id"));
            StringBuilder text = new StringBuilder("[");
            for (JSONObject day : days) {
                updatetime = Math.max(updatetime, day.optLong("updated"));
                if (day.optLong("updated") <= since) continue;
                if (text.length() > 1) text.append(',');
                text.append("{\"dateline\":").append(day.getLong("dateline")).append(",\"data\":[");
                JSONArray points = day.getJSONArray("points");
                for (int i = 0; i < points.length(); i++) {
                    JSONObject p = points.getJSONObject(i);
                    text.append(i == 0 ? "{" : ",{");
                    for (int k = 0; k < POINT_FIELDS.length; k++) {
                        if (k > 0) text.append(',');
                        text.append('"').append(POINT_FIELDS[k]).append("\":\"").append(escape(p.optString(POINT_FIELDS[k]))).append('"');
                    }
                    text.append('}');
                }
                text.append("]}");
            }
            text.append(']');
            JSONObject data = new JSONObject();
            data.put("updatetime", String.valueOf(updatetime));
            data.put("data", text.toString());
            return StubServer.ok(data);
        };
        s.on("device_getTrackNew", track);
        s.on("device_getTrack", track);
        s.on("device_getServiceList", call -> {
            JSONArray data = new JSONArray();
            JSONArray outlets = s.table("outlets");
            for (int i = 0; i < outlets.length(); i++) {
                JSONObject o = outlets.getJSONObject(i);
                JSONObject r = new JSONObject();
                r.put("name", o.optString("name"));
                r.put("address", o.optString("address"));
                r.put("contact", o.isNull("contact") ? JSONObject.NULL : o.getString("contact"));
                r.put("pos_x", o.optString("pos_x"));
                r.put("pos_y", o.optString("pos_y"));
                data.put(r);
            }
            return StubServer.ok(data);
        });
    }

    /** The account: the master_id the app sends, else the envelope's uid. */
    private static String uid(StubServer.Call call) {
        String m = call.p("master_id");
        return m != null && !m.isEmpty() ? m : String.valueOf(call.uid);
    }

    private static JSONObject guardian(StubServer s, StubServer.Call call) {
        for (JSONObject g : s.where("guardians", "device_id", call.p("device_id"))) {
            if (uid(call).equals(g.optString("uid"))) return g;
        }
        return null;
    }

    private static JSONObject refuseUnbound(StubServer s, StubServer.Call call) throws Exception {
        if (s.find("devices", "id", call.p("device_id")) == null) return StubServer.error("设备不存在");
        JSONObject g = guardian(s, call);
        if (g == null || !"1".equals(g.optString("status"))) return StubServer.error("请先绑定设备");
        return null;
    }

    private static JSONObject fence(StubServer s, String deviceId, String id) {
        for (JSONObject f : s.where("efences", "id", id)) {
            if (f.optString("device_id").equals(deviceId)) return f;
        }
        return null;
    }

    /** Every device has the two default safe fences, home and school, centred on it until set. */
    private static void ensureDefaults(StubServer s, JSONObject device) throws Exception {
        for (JSONObject f : s.where("efences", "device_id", device.getString("id"))) {
            if ("1".equals(f.optString("isdefault"))) return;
        }
        for (String name : new String[]{"家", "学校"}) {
            JSONObject f = new JSONObject();
            f.put("id", s.nextId("efences"));
            f.put("device_id", device.getString("id"));
            f.put("type", "1");
            f.put("isdefault", "1");
            f.put("efence_name", name);
            f.put("latitude", device.optString("pos_x"));
            f.put("longitude", device.optString("pos_y"));
            f.put("radius", "300");
            for (String k : new String[]{"start_time", "end_time", "checktimedate", "searchkeyword"}) f.put(k, "");
            s.table("efences").put(f);
        }
    }

    /** A device's track days, newest first. */
    private static List<JSONObject> days(StubServer s, String deviceId) {
        List<JSONObject> days = s.where("tracks", "device_id", deviceId);
        days.sort((a, b) -> Long.compare(b.optLong("dateline"), a.optLong("dateline")));
        return days;
    }

    private static JSONObject devicePos(StubServer s, JSONObject device, JSONObject g) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "imei", "nickname", "sex", "face", "pos_x", "pos_y"}) o.put(k, device.optString(k));
        o.put("status", g.optString("status"));
        String lastTime = "";
        String address = "";
        List<JSONObject> days = days(s, device.getString("id"));
        if (!days.isEmpty()) {
            JSONArray points = days.get(0).getJSONArray("points");
            if (points.length() > 0) {
                JSONObject p = points.getJSONObject(points.length() - 1);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                lastTime = df.format(new Date(days.get(0).getLong("dateline") * 1000)) + " " + p.optString("end_time");
                address = p.optString("address");
            }
        }
        o.put("last_time", lastTime);
        o.put("address", address);
        return o;
    }

    /** JSON string escaping, with Chinese as backslash-u and lowercase hex as the app writes it. */
    private static String escape(String v) {
        StringBuilder b = new StringBuilder();
        for (char c : v.toCharArray()) {
            if (c >= 19968) b.append("\\u").append(Integer.toHexString(c));
            else if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
