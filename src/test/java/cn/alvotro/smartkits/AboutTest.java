/*
 * Robolectric tests for the About screen, feedback, the privacy, terms and FAQ pages, and the
 * session key. They run against a fresh StubServer from ServerSupport.server(). sendFeedback opens
 * SuggestionActivity, clears old toasts, types the text, clicks send and idles until a toast
 * appears. Each test then reads the outcome from the latest toast and from the server's tables.
 * Tests that need an account log in first through LoginTest.login. post checks page content by
 * talking to the server's port directly.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.util.JianhuRenConfirmDialog;

import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** About, feedback, the web pages, and the session key with its expiry. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = ServerSupport.server();
    }

    /**
     * Clicks the view with the given id and returns the class name of the activity it started. If
     * nothing was started, the next started intent is null and this throws.
     */
    private static String opened(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private SuggestionActivity sendFeedback(String text) throws Exception {
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // Cleared before the click, so the wait below ends on this send's toast and not on one
        // left from login.
        ShadowToast.reset();
        LoginTest.text(a.findViewById(R.id.desc), text);
        a.findViewById(R.id.suggestion_btn).performClick();
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    @Test
    public void aboutOpensTheGuideTheWebsiteAndFeedback() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.ab_huanyin).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideViewActivity1.class.getName(), guide.getComponent().getClassName());
        // The guide receives the extra "about" with the value "about".
        assertEquals("about", guide.getStringExtra("about"));
        assertEquals(FangwenGw.class.getName(), opened(a, R.id.tv_setting_website));
        assertEquals(SuggestionActivity.class.getName(), opened(a, R.id.tv_setting_msg));
    }

    @Test
    public void feedbackIsSentUnderASessionKeyStoredAndThanked() throws Exception {
        LoginTest.login("13800000001", "123456");
        // The text is typed with surrounding spaces; the row stored at the end must hold the
        // trimmed text.
        SuggestionActivity a = sendFeedback("  定位有时不准  ");
        assertEquals("感谢你的反馈！我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The input box is emptied after a successful send.
        assertEquals("", LoginTest.text(a.findViewById(R.id.desc)));
        JSONArray rows = s.table("feedback");
        assertEquals(1, rows.length());
        // master_id "1" is the uid of the account logged in above.
        assertEquals("1", rows.getJSONObject(0).getString("master_id"));
        assertEquals("定位有时不准", rows.getJSONObject(0).getString("desc"));
        // the request named master_id, so it went under the key device_getToken handed out
        assertEquals(1, s.sessionKeys.size());
        // The one key the server handed out must equal the token saved in the user preferences.
        assertEquals(s.sessionKeys.get(0), LoginTest.user().getString("token", ""));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        LoginTest.login("13800000001", "123456");
        // Whitespace alone counts as empty, so nothing reaches the feedback table.
        sendFeedback("   ");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        assertEquals(0, s.table("feedback").length());
    }

    @Test
    public void goneSessionReturnsToLoginWithTheServersMessage() throws Exception {
        LoginTest.login("13800000001", "123456");
        // the password was changed on another phone: device_getToken refuses the one this phone holds
        s.find("accounts", "uid", 1).put("password", "999999");
        SuggestionActivity a = sendFeedback("你好");
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The activity finishes after the message, and only then is the next started activity
        // checked.
        ServerSupport.idleUntil(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, s.table("feedback").length());
        // the ended login is not kept: the next start from the launcher opens login too
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).edit().putBoolean("isFirstUse", false).commit();
        // With the first-use flag cleared above, a launch from the launcher goes to MainActivity
        // because the stored login was dropped.
        assertEquals(MainActivity.class.getName(), StartTest.launch().getComponent().getClassName());
    }

    @Test
    public void guardianPickerListsTheOtherGuardiansOfTheDevice() throws Exception {
        LoginTest.login("13800000001", "123456");
        // a guardian who has unbound the device is not offered
        s.table("guardians").put(new JSONObject().put("device_id", "1").put("uid", 3).put("isfirst", "0").put("status", "0"));
        // Device 1 is placed in the static BabyDetil.shebei before the dialog is built.
        BabyDetil.shebei = new Shebei();
        BabyDetil.shebei.setId("1");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        JianhuRenConfirmDialog d = new JianhuRenConfirmDialog(host, "请选择解绑后第一监护人", "确定", "取消",
                Volley.newRequestQueue(host), "1");
        d.show();
        // Waits until the guardian list request has filled jianhurens.
        ServerSupport.idleUntil(() -> !d.jianhurens.isEmpty());
        // data[0] is the asking guardian himself; the others follow
        assertEquals(1, d.jianhurens.size());
        assertEquals("2", d.jianhurens.get(0).getId());
        assertEquals("13800000002", d.jianhurens.get(0).getName());
        // The only candidate comes already checked.
        assertTrue(d.jianhurens.get(0).isIschecked());
    }

    /**
     * Sends body as a raw POST straight to the StubServer, without the app's envelope, and returns
     * the reply text. getInputStream throws IOException on an error status.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.port + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void privacyAndTermsPages() throws Exception {
        // Each row holds the type string given to ParvacyActivity, the expected title, and the
        // type number sent to device_getText.
        for (String[] t : new String[][] {{"tv_regist_privacy", "隐私政策", "1"}, {"tv_regist_terms", "使用条款", "2"}}) {
            Bundle type = new Bundle();
            type.putString("type", t[0]);
            // The type arrives as a Bundle inside an extra named after RegistActivity.
            Intent i = new Intent().putExtra("cn.alvotro.smartkits.RegistActivity.type", type);
            ParvacyActivity a = Robolectric.buildActivity(ParvacyActivity.class, i).setup().get();
            assertEquals(t[1], LoginTest.text(a.findViewById(R.id.pravacy_title)));
            assertTrue(post("/task/device_getText", "type=" + t[2]).contains("<h1>" + t[1] + "</h1>"));
        }
    }

    @Test
    public void faqPageWithAFeedbackButtonAndTheOfficialSite() throws Exception {
        // changjianwenti set to true makes FangwenGw show the FAQ page. Without it, the same
        // activity opens the official site, as checked below.
        Intent i = new Intent().putExtra("changjianwenti", true);
        FangwenGw a = Robolectric.buildActivity(FangwenGw.class, i).setup().get();
        assertEquals("常见问题", LoginTest.text(a.findViewById(R.id.comon_top_title)));
        // The FAQ URL is the yuming string resource followed by the task path.
        String url = a.getString(R.string.yuming) + "task/device_getQuestions";
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.parvacy_webView)).getLastLoadedUrl());
        assertTrue(post("/task/device_getQuestions", "").contains("常见问题"));
        // The right button in the header opens feedback.
        assertEquals(SuggestionActivity.class.getName(), opened(a, R.id.rel_base_right));

        FangwenGw site = Robolectric.buildActivity(FangwenGw.class).setup().get();
        assertEquals("访问官网", LoginTest.text(site.findViewById(R.id.comon_top_title)));
        URL siteUrl = new URL(shadowOf((WebView) site.findViewById(R.id.parvacy_webView)).getLastLoadedUrl());
        // The site URL must point at the test server's host and port.
        assertEquals("127.0.0.1:" + s.port, siteUrl.getAuthority());
        assertTrue(post(siteUrl.getPath(), "").contains("<h1>智能童伴</h1>"));
    }
}
