/*
 * The settings area of the server stand-in (not the real server): the account header and its switches
 * (device_init), editing them (device_editInfo), the avatar upload (device_uploadface, multipart, stored
 * under files/face/ so /upload/face/... serves it) and the password change (device_changePwd).
 * State: the rows of "accounts" (accounts.json).
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public final class SettingEndpoints {
    private SettingEndpoints() {
    }

    /** The fields device_editInfo stores as they are sent. */
    private static final String[] EDITABLE = {"nickname", "face", "ishasnew", "isShowMyPosition",
            "isReturnMyPosition", "free_starttime", "free_endtime"};

    public static void register(StubServer s) {
        s.on("device_init", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            JSONObject a = s.find("accounts", "uid", call.p("master_id"));
            if (a == null) return StubServer.error("用户不存在");
            JSONObject d = new JSONObject();
            d.put("name", a.optString("name"));
            d.put("nickname", a.optString("nickname"));
            d.put("face", a.optString("face"));
            d.put("ishasnew", a.optString("ishasnew", "0"));
            d.put("isShowMyPosition", a.optString("isShowMyPosition", "1"));
            d.put("isReturnMyPosition", a.optString("isReturnMyPosition", "1"));
            d.put("freemode", a.optString("freemode", "0"));
            d.put("free_starttime", a.optString("free_starttime"));
            d.put("free_endtime", a.optString("free_endtime"));
            return StubServer.ok(d);
        });

        s.on("device_editInfo", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            JSONObject a = s.find("accounts", "uid", call.p("master_id"));
            if (a == null) return StubServer.error("用户不存在");
            String nickname = call.p("nickname");
            if (nickname != null && nickname.trim().isEmpty()) return StubServer.error("昵称不能为空");
            for (String f : EDITABLE) {
                if (call.p(f) != null) a.put(f, call.p(f));
            }
            // the do-not-disturb switch comes as freemodel and is read back as freemode
            if (call.p("freemodel") != null) a.put("freemode", call.p("freemodel"));
            return StubServer.ok("");
        });

        s.on("device_changePwd", call -> {
            JSONObject expired = AccountEndpoints.expired(s, call);
            if (expired != null) return expired;
            JSONObject a = s.find("accounts", "uid", call.p("master_id"));
            if (a == null) return StubServer.error("用户不存在");
            String oldPwd, newPwd;
            try {
                oldPwd = Des.decrypt(StubServer.DEFAULT_KEY, call.p("old_pwd"));
                newPwd = Des.decrypt(StubServer.DEFAULT_KEY, call.p("new_pwd"));
            } catch (Exception e) {
                return StubServer.error("数据格式错误");
            }
            if (!oldPwd.equals(a.optString("password"))) return StubServer.error("原密码错误");
            if (newPwd.isEmpty()) return StubServer.error("新密码不能为空");
            a.put("password", newPwd);
            return StubServer.ok("");
        });

        // multipart/form-data with one file; the reply is the stored path, relative to /upload/
        s.plain("/task/device_uploadface", (ex, rest) -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                StubServer.send(ex, 400, "text/plain", "no multipart body".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            byte[] body = StubServer.body(ex);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("filename=\"");
            int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
            int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
            if (end < 0) {
                StubServer.send(ex, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = text.substring(part + 10, text.indexOf('"', part + 10));
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".png";
            String path = "face/" + System.nanoTime() + ext;
            File f = s.file(path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, start + 4, end));
            StubServer.send(ex, 200, "text/plain; charset=utf-8", path.getBytes(StandardCharsets.UTF_8));
        });
    }
}
