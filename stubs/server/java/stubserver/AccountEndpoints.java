/*
 * The server stand-in's account side: session keys, login, SMS codes, registration, password reset,
 * feedback, the splash config and a device's guardians; and the plain pages (terms, privacy, FAQ),
 * the update XML with its APK. State: accounts (accounts.json), guardians (devices.json), the tables
 * codes and feedback, and the objects loading and update (start.json).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("device_getToken", call -> {
            JSONObject account = s.find("accounts", "phone", call.p("username"));
            if (account == null || !account.optString("password").equals(plain(call.p("password")))) {
                return StubServer.error("用户名或密码错误");
            }
            String key = newKey();
            s.sessionKeys.add(key);
            JSONObject data = new JSONObject();
            data.put("key", key);
            return StubServer.ok(data);
        });

        s.on("device_getloading", call -> {
            JSONObject loading = s.db.getJSONObject("loading");
            JSONObject data = new JSONObject();
            data.put("img", url(s, loading.optString("img")));
            data.put("link", url(s, loading.optString("link")));
            data.put("title", loading.optString("title"));
            data.put("share", url(s, loading.optString("share")));
            return StubServer.ok(data);
        });

        s.on("device_login", call -> {
            JSONObject account = s.find("accounts", "phone", call.p("username"));
            if (account == null) {
                return StubServer.error("该手机号未注册");
            }
            if (!account.optString("password").equals(plain(call.p("password")))) {
                return StubServer.error("密码错误");
            }
            String imei = plain(call.p("udid"));
            if (imei != null) {
                account.put("imei", imei);
            }
            JSONObject data = new JSONObject();
            data.put("uid", account.getInt("uid"));
            data.put("name", account.optString("name"));
            data.put("password", call.p("password"));
            data.put("isbind", s.where("guardians", "uid", account.get("uid")).isEmpty() ? "0" : "1");
            data.put("isShowMyPosition", account.optString("isShowMyPosition", "1"));
            return StubServer.ok(data);
        });

        s.on("device_getCode", call -> {
            String phone = call.p("phone");
            String type = call.p("type");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return StubServer.error("手机号码不正确");
            }
            boolean known = s.find("accounts", "phone", phone) != null;
            if ("2".equals(type) && !known) {
                return StubServer.error("该手机号未注册");
            }
            if (!"2".equals(type) && known) {
                return StubServer.error("该手机号已注册");
            }
            for (JSONObject old : s.where("codes", "phone", phone)) {
                s.remove("codes", old);
            }
            JSONObject code = new JSONObject();
            code.put("phone", phone);
            code.put("type", "2".equals(type) ? "2" : "1");
            // No SMS goes out here. The six-digit code is only stored in the codes table, where
            // device_changePassword and device_regist look it up, even though the reply says it
            // was sent; a real SMS-code endpoint would text it to the phone.
            code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("codes").put(code);
            return StubServer.reply(0, "验证码已发送", null);
        });

        s.on("device_changePassword", call -> {
            JSONObject account = s.find("accounts", "phone", call.p("phone"));
            if (account == null) {
                return StubServer.error("该手机号未注册");
            }
            if (!useCode(s, call.p("phone"), "2", call.p("code"))) {
                return StubServer.error("验证码错误");
            }
            String password = plain(call.p("password"));
            if (password == null || password.isEmpty()) {
                return StubServer.error("请输入密码");
            }
            account.put("password", password);
            JSONObject data = new JSONObject();
            data.put("password", call.p("password"));
            return StubServer.reply(0, "修改成功", data);
        });

        s.on("device_regist", call -> {
            String phone = call.p("phone");
            if (s.find("accounts", "phone", phone) != null) {
                return StubServer.error("该手机号已注册");
            }
            if (!useCode(s, phone, "1", call.p("code"))) {
                return StubServer.error("验证码错误");
            }
            String password = plain(call.p("password"));
            if (password == null || password.isEmpty()) {
                return StubServer.error("请输入密码");
            }
            int uid = 0;
            JSONArray accounts = s.table("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                uid = Math.max(uid, accounts.getJSONObject(i).optInt("uid"));
            }
            JSONObject account = new JSONObject();
            account.put("uid", uid + 1);
            account.put("phone", phone);
            account.put("password", password);
            account.put("name", phone);
            account.put("nickname", "");
            account.put("face", "");
            account.put("isShowMyPosition", "1");
            account.put("ishasnew", "0");
            accounts.put(account);
            JSONObject data = new JSONObject();
            data.put("uid", uid + 1);
            return StubServer.reply(0, "注册成功", data);
        });

        s.on("device_feedbackInfo", call -> {
            JSONObject expired = expired(s, call);
            if (expired != null) return expired;
            String desc = call.p("desc") == null ? "" : call.p("desc").trim();
            if (desc.isEmpty()) {
                return StubServer.error("请输入反馈意见");
            }
            JSONObject row = new JSONObject();
            row.put("id", s.nextId("feedback"));
            row.put("master_id", call.p("master_id"));
            row.put("nickname", call.p("nickname"));
            row.put("desc", desc);
            row.put("time", System.currentTimeMillis() / 1000);
            s.table("feedback").put(row);
            return StubServer.reply(0, "提交成功", null);
        });

        s.on("device_getparent", call -> {
            JSONObject expired = expired(s, call);
            if (expired != null) return expired;
            String master = call.p("master_id");
            List<JSONObject> rows = s.where("guardians", "device_id", call.p("device_id"));
            JSONArray data = new JSONArray();
            List<JSONObject> ordered = new ArrayList<>();
            for (JSONObject g : rows) {
                if (String.valueOf(g.opt("uid")).equals(master)) ordered.add(0, g);
                else if (!"0".equals(g.optString("status"))) ordered.add(g); // one who unbound is no guardian now
            }
            // The join screen (BindShebeiActivity2) shows the family to a parent who scanned the device: not yet a guardian.
            if (ordered.isEmpty()) {
                return StubServer.error("您不是该设备的监护人");
            }
            for (JSONObject g : ordered) {
                JSONObject account = s.find("accounts", "uid", g.opt("uid"));
                JSONObject row = new JSONObject();
                row.put("id", String.valueOf(g.opt("uid")));
                row.put("face", account == null ? "" : account.optString("face"));
                row.put("name", account == null ? "" : account.optString("name"));
                row.put("nickname", account == null ? "" : account.optString("nickname"));
                row.put("appellation", g.optString("appellation"));
                row.put("isfirst", g.optString("isfirst", "0"));
                row.put("status", g.optString("status", "1"));
                data.put(row);
            }
            return StubServer.ok(data);
        });

        // 条款与隐私 (WebView POST type=1|2), the FAQ page
        s.plain("/task/device_getText", (ex, rest) -> {
            String type = StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8)).get("type");
            StubServer.sendFile(ex, s.file("1".equals(type) ? "text/privacy.html" : "text/terms.html"));
        });
        s.plain("/task/device_getQuestions", (ex, rest) -> StubServer.sendFile(ex, s.file("text/questions.html")));
        // the official site (R.string.website)
        s.plain("/site/", (ex, rest) -> StubServer.sendFile(ex, s.file("text/site.html")));

        // version.xml from the server's state, and the packages beside it
        s.plain("/update/", (ex, rest) -> {
            if ("version.xml".equals(rest)) {
                JSONObject update = s.db.getJSONObject("update");
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n<version>" + update.get("version")
                        + "</version>\n<name>" + update.optString("name") + "</name>\n<url>" + update.optString("url")
                        + "</url>\n</info>\n";
                StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.sendFile(ex, s.file("update/" + rest));
            }
        });
    }

    /**
     * A request that names master_id must come under a session key from device_getToken. Under the
     * default key the account has no session (device_getToken refused the password the app holds,
     * e.g. it was changed since): errcode 3 sends the app back to login. Null when the session is live.
     */
    public static JSONObject expired(StubServer s, StubServer.Call call) throws Exception {
        if (call.p("master_id") != null && StubServer.DEFAULT_KEY.equals(call.key)) {
            return StubServer.reply(3, "登录已过期，请重新登录", null);
        }
        return null;
    }

    private static boolean useCode(StubServer s, String phone, String type, String code) {
        for (JSONObject row : s.where("codes", "phone", phone)) {
            if (type.equals(row.optString("type")) && row.optString("code").equals(code)) {
                s.remove("codes", row);
                return true;
            }
        }
        return false;
    }

    /** A value the app sent DES-encrypted under the default key, or null. */
    private static String plain(String encrypted) {
        if (encrypted == null) return null;
        try {
            return Des.decrypt(StubServer.DEFAULT_KEY, encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    private static String newKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** A path under /upload/ on this server as a full URL; full URLs, "" and "-1" stay. */
    private static String url(StubServer s, String path) {
        if (path.isEmpty() || "-1".equals(path) || path.startsWith("http")) return path;
        return "http://127.0.0.1:" + s.port + "/upload/" + path;
    }
}
