/*
 * Stand-in for the app's HTTP server (not the real server): a small working replacement on this
 * machine, at the address that the app's R.string.domain names. It speaks the app's envelope
 * (util/JiaMiUtil + util/DESUtil), hands out session keys (device_getToken) and keeps real state,
 * seeded from the JSON files in stubs/server/data/ (their top-level keys are merged).
 * The endpoints live in the *Endpoints classes beside this one, each registered by name.
 * Run standalone: StubServer.main (see README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {

    /** The default key of the envelope, the one the app's JiaMiUtil holds. */
    public static final String DEFAULT_KEY = "YOUR_DES_KEY";

    /** Each area's endpoints: a class in this package with {@code static void register(StubServer)}. */
    private static final String[] MODULES = {"AccountEndpoints", "SafeEndpoints", "DeviceEndpoints",
            "DeviceTabEndpoints", "SettingEndpoints", "HealthEndpoints", "LifeEndpoints", "LearnEndpoints", "PushEndpoints"};

    private static StubServer instance;

    /** The current state: one JSONArray per table. */
    public JSONObject db;
    /** Session keys handed out by device_getToken. */
    public final List<String> sessionKeys = new ArrayList<>();

    public final File dir;
    public final int port;
    private HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Plain> plains = new HashMap<>();

    /** One enveloped call: the decoded params, the uid of the envelope and the key it came under. */
    public static final class Call {
        public int uid;
        public Map<String, String> params = new HashMap<>();
        public String key;

        public String p(String name) {
            return params.get(name);
        }
    }

    public interface Endpoint {
        JSONObject handle(Call call) throws Exception;
    }

    /** A plain (not enveloped) route; path is what follows the route's prefix. */
    public interface Plain {
        void handle(HttpExchange exchange, String path) throws Exception;
    }

    /**
     * Starts the server, or makes this one the listening one: each Robolectric sandbox loads its own copy of this
     * class, so the listening HttpServer (a JDK class, the same in all of them) is kept in the system properties.
     */
    public static synchronized StubServer start() throws Exception {
        Object listening = System.getProperties().get(StubServer.class.getName());
        if (instance == null || listening != instance.http) {
            if (listening != null) ((HttpServer) listening).stop(0);
            if (instance == null) instance = new StubServer(new File(System.getProperty("stubs.dir", "stubs")).getAbsoluteFile());
            instance.listen();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("server stand-in on http://127.0.0.1:" + s.port + "/");
    }

    private StubServer(File stubsDir) throws Exception {
        dir = stubsDir;
        String strings = new String(Files.readAllBytes(new File(dir.getParentFile(),
                "src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"domain\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(strings);
        if (!m.find()) throw new IllegalStateException("R.string.domain names no port on this machine");
        port = Integer.parseInt(m.group(1));
        reset();
        for (String module : MODULES) {
            try {
                Class.forName("stubserver." + module).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException absent) {
                // that area adds no endpoints
            }
        }
        plain("/upload/", (ex, path) -> sendFile(ex, file(path)));
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        System.getProperties().put(StubServer.class.getName(), http);
    }

    /** Reloads the seed data: every test starts from it. */
    public synchronized void reset() throws Exception {
        db = new JSONObject();
        sessionKeys.clear();
        File[] files = new File(dir, "server/data").listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                String k = it.next();
                db.put(k, part.get(k));
            }
        }
    }

    public void on(String name, Endpoint e) {
        if (endpoints.put(name, e) != null) throw new IllegalStateException("endpoint twice: " + name);
    }

    public void plain(String prefix, Plain p) {
        if (plains.put(prefix, p) != null) throw new IllegalStateException("route twice: " + prefix);
    }

    // ---- state helpers ----

    public JSONArray table(String name) {
        JSONArray t = db.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            try {
                db.put(name, t);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return t;
    }

    /** Rows of a table whose field equals value (compared as text). */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.optString(field, null))) rows.add(row);
        }
        return rows;
    }

    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void remove(String table, JSONObject row) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            if (t.opt(i) == row) {
                t.remove(i);
                return;
            }
        }
    }

    /** One more than the largest numeric "id" in the table. */
    public int nextId(String table) {
        int max = 0;
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row != null) max = Math.max(max, row.optInt("id", 0));
        }
        return max + 1;
    }

    /** A file under stubs/server/files, or one uploaded since the start. */
    public File file(String path) {
        return new File(new File(dir, "server/files"), path);
    }

    // ---- replies ----

    public static JSONObject reply(int errcode, String msg, Object data) throws Exception {
        JSONObject r = new JSONObject();
        r.put("errcode", errcode);
        r.put("msg", msg);
        r.put("data", data == null ? "" : data);
        return r;
    }

    public static JSONObject ok(Object data) throws Exception {
        return reply(0, "成功", data);
    }

    public static JSONObject error(String msg) throws Exception {
        return reply(1, msg, null);
    }

    // ---- the envelope ----

    /**
     * Opens a request's smartkitsvalue: the outer layer under the default key, the params under the default or a
     * session key. The call's key stays null when the params open under no key that this server holds.
     */
    public Call open(String smartkitsvalue) throws Exception {
        JSONObject outer = new JSONObject(Des.decrypt(DEFAULT_KEY, smartkitsvalue));
        Call call = new Call();
        call.uid = outer.optInt("uid", 0);
        String params = URLDecoder.decode(outer.getString("params"), "UTF-8");
        List<String> keys = new ArrayList<>();
        keys.add(DEFAULT_KEY);
        synchronized (this) {
            keys.addAll(sessionKeys);
        }
        for (String k : keys) {
            try {
                String json = Des.decrypt(k, params);
                if (!"[]".equals(json)) {
                    JSONObject o = new JSONObject(json);
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String name = it.next();
                        call.params.put(name, o.getString(name));
                    }
                }
                call.key = k;
                return call;
            } catch (Exception wrongKey) {
                // try the next key
            }
        }
        return call;
    }

    /** Seals a reply the way JiaMiUtil.jiemi opens it. */
    public static String seal(String key, JSONObject reply) throws Exception {
        JSONObject outer = new JSONObject();
        outer.put("data", Des.encrypt(key, reply.toString()));
        return Des.encrypt(DEFAULT_KEY, outer.toString());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/task/") && endpoints.containsKey(path.substring(6))) {
                Map<String, String> form = form(new String(body(ex), StandardCharsets.UTF_8));
                Call call = open(form.get("smartkitsvalue"));
                JSONObject r;
                if (call.key == null) {
                    // a session key this server doesn't hold (handed out before a restart): the reply goes under the
                    // default key, which the phone can't open, so that the app drops its key and asks for a new one
                    call.key = DEFAULT_KEY;
                    r = error("密钥无效");
                } else {
                    synchronized (this) {
                        r = endpoints.get(path.substring(6)).handle(call);
                    }
                }
                send(ex, 200, "text/plain; charset=utf-8", seal(call.key, r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String best = null;
            for (String prefix : plains.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    plains.get(best).handle(ex, path.substring(best.length()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".xml") ? "text/xml; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }
}
