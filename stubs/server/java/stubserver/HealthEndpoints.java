/*
 * Stand-in for the app's server (not the real server): the health tab's endpoints. The table
 * "steps" (data/health.json) holds one row per device and day: the steps the device counted
 * (number) and that day's goal (tonum). A seed row names its day relative to today ("day": 0 is
 * today, -1 yesterday); on first use it gets its date (create_time), which it keeps.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HealthEndpoints {

    /** The days the health tab shows: the 30 up to today and the 2 after it. */
    static final int DAYS_BEFORE = 29, DAYS_AFTER = 2;

    private HealthEndpoints() {
    }

    public static void register(StubServer s) {
        // One device's daily records within the tab's days: steps, goal, distance, calories, stars.
        s.on("device_getSteps", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            String deviceId = call.p("device_id");
            if (!guards(s, call.p("master_id"), deviceId)) return StubServer.error("您没有查看该设备的权限");
            LocalDate today = LocalDate.now();
            JSONArray data = new JSONArray();
            for (JSONObject row : s.where("steps", "device_id", deviceId)) {
                LocalDate day = LocalDate.parse(dated(row, today).getString("create_time"));
                if (day.isBefore(today.minusDays(DAYS_BEFORE)) || day.isAfter(today.plusDays(DAYS_AFTER))) continue;
                data.put(record(row));
            }
            return StubServer.ok(data);
        });

        // Sets the goal of one device's day (dateline, yyyy-MM-dd); a day with no record gets one.
        s.on("device_updateSteps", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            String deviceId = call.p("device_id");
            if (!guards(s, call.p("master_id"), deviceId)) return StubServer.error("您没有修改该设备的权限");
            int num;
            LocalDate day;
            try {
                num = Integer.parseInt(call.p("num"));
                day = LocalDate.parse(call.p("dateline"));
            } catch (NumberFormatException | DateTimeParseException | NullPointerException e) {
                return StubServer.error("参数错误");
            }
            if (num <= 0) return StubServer.error("参数错误");
            LocalDate today = LocalDate.now();
            JSONObject found = null;
            for (JSONObject row : s.where("steps", "device_id", deviceId)) {
                if (day.toString().equals(dated(row, today).getString("create_time"))) found = row;
            }
            if (found == null) {
                found = new JSONObject().put("id", s.nextId("steps")).put("device_id", deviceId)
                        .put("create_time", day.toString()).put("number", 0).put("desc", "");
                s.table("steps").put(found);
            }
            found.put("tonum", num);
            return StubServer.ok(record(found));
        });
    }

    /** Whether this account (master_id) is a guardian of the device. */
    static boolean guards(StubServer s, String masterId, String deviceId) {
        for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
            if (g.optString("uid").equals(masterId) && !"0".equals(g.optString("status", "1"))) return true;
        }
        return false;
    }

    /** Gives a seed row (day relative to today) its date. */
    private static JSONObject dated(JSONObject row, LocalDate today) throws Exception {
        if (!row.has("create_time")) row.put("create_time", today.plusDays(row.optInt("day")).toString());
        return row;
    }

    /** A day's record as the app reads it (all fields text): distance 0.6 m and 0.04 kcal a step. */
    private static JSONObject record(JSONObject row) throws Exception {
        int number = row.optInt("number");
        int tonum = row.optInt("tonum", 10000);
        double done = tonum > 0 ? (double) number / tonum : 0;
        int star = done >= 1 ? 4 : done >= 0.8 ? 3 : done >= 0.5 ? 2 : 1;
        return new JSONObject()
                .put("id", row.opt("id").toString())
                .put("create_time", row.getString("create_time"))
                .put("number", String.valueOf(number))
                .put("tonum", String.valueOf(tonum))
                .put("total", String.valueOf(Math.round(number * 0.6)))
                .put("cal", String.valueOf(Math.round(number * 0.04)))
                .put("star", String.valueOf(star))
                .put("desc", row.optString("desc"));
    }
}
