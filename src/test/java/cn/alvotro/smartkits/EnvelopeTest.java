/*
 * Checks the request and reply envelope from both ends. Requests built by JiaMiUtil.jiami must
 * open with StubServer.open, and replies sealed by StubServer.seal must open with JiaMiUtil.jiemi.
 * The key is StubServer.DEFAULT_KEY when no token is stored, and the stored session token
 * otherwise, with the stored uid carried along. A reply sealed under any other key opens to an
 * empty string.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.JiaMiUtil;
import stubserver.StubServer;

/** The app's envelope (JiaMiUtil + DESUtil) against the server stand-in's side of it. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Map<String, String> params() {
        Map<String, String> m = new HashMap<>();
        m.put("phone", "13800000001");
        return m;
    }

    @Test
    public void defaultKeyRoundTrip() throws Exception {
        StubServer s = ServerSupport.server();
        // The sealed request is the smartkitsvalue entry of the map jiami returns.
        StubServer.Call call = s.open(JiaMiUtil.jiami(params(), "", app).get("smartkitsvalue"));
        assertEquals("13800000001", call.p("phone"));
        assertEquals(StubServer.DEFAULT_KEY, call.key);
        String reply = JiaMiUtil.jiemi(app, StubServer.seal(call.key, StubServer.ok("x")));
        // The reply built by ok("x") opens to JSON whose data field is x.
        assertEquals("x", new JSONObject(reply).getString("data"));
    }

    @Test
    public void sessionKeyRoundTripAndUid() throws Exception {
        StubServer s = ServerSupport.server();
        s.sessionKeys.add("k3y-0f-session");
        // A stored token and uid switch jiami from the default key to the session key.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", "k3y-0f-session").putInt("uid", 7).commit();
        StubServer.Call call = s.open(JiaMiUtil.jiami(params(), "", app).get("smartkitsvalue"));
        assertEquals("k3y-0f-session", call.key);
        assertEquals(7, call.uid);
        String reply = JiaMiUtil.jiemi(app, StubServer.seal(call.key, StubServer.ok("y")));
        assertEquals("y", new JSONObject(reply).getString("data"));
        // a reply sealed under a key the app does not hold opens to nothing
        assertEquals("", JiaMiUtil.jiemi(app, StubServer.seal(StubServer.DEFAULT_KEY, StubServer.ok("z"))));
    }

    @Test
    public void requestUnderAKeyTheServerDoesNotHoldSucceedsAfterTheAppsRecovery() throws Exception {
        StubServer s = ServerSupport.server();
        // logged in before the server restarted: the server no longer holds the phone's session key
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("uid", 1).putString("phone", "13800000001")
                .putString("pass", new DESUtil(StubServer.DEFAULT_KEY).encrypt("123456")).putString("token", "key-before-restart").commit();
        BaByGLActivity a = Robolectric.buildActivity(BaByGLActivity.class).setup().get();
        ListView list = a.findViewById(R.id.myshebei);
        // Both devices appearing shows the request finally went through. The key it used must now
        // be the server's first session key and the stored token.
        ServerSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(s.sessionKeys.get(0), app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void valuesWithQuotesBackslashesAndLineBreaksArriveAsTyped() throws Exception {
        StubServer s = ServerSupport.server();
        // hashMapToString writes the map as compact JSON with no spaces.
        assertEquals("{\"phone\":\"13800000001\"}", JiaMiUtil.hashMapToString(params()));
        Map<String, String> m = params();
        // Quotes, a backslash and a line break must arrive unchanged after jiami and open.
        m.put("content", "灯\"不亮\" C:\\temp\n第二行");
        StubServer.Call call = s.open(JiaMiUtil.jiami(m, "", app).get("smartkitsvalue"));
        assertEquals("灯\"不亮\" C:\\temp\n第二行", call.p("content"));
        assertEquals("13800000001", call.p("phone"));
    }
}
