/*
 * Exercises the login, registration and password reset screens against the StubServer that setUp
 * fetches before each test. login fills the login form, clicks, waits until the screen either
 * finishes or toasts, and returns the intent it started; MainTabsTest reuses login and text to
 * reach the main tabs. Registration and reset read the SMS code the server stored in its "codes"
 * table, then end the screen's countdown thread through stopCountdown. Stored passwords are
 * compared in encrypted form, computed with Des.encrypt and StubServer.DEFAULT_KEY.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Des;
import stubserver.StubServer;

/** Login, registration and password reset against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        // Kept in a field because smsCode and the account lookups query this server's tables.
        s = ServerSupport.server();
    }

    /** Logs in on the login screen; returns the screen it opened (null when it only toasted). */
    static Intent login(String phone, String pass) throws Exception {
        // Uses a bare intent to MainActivity with no extras, so both fields start empty.
        return login(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), phone, pass);
    }

    static Intent login(Intent intent, String phone, String pass) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Clears earlier toasts so that the wait below cannot be satisfied by a toast from a
        // previous step.
        ShadowToast.reset();
        // A null phone leaves the field as the screen filled it from the intent; registerThenLogIn
        // relies on this.
        if (phone != null) text(a.findViewById(R.id.loginview_phone), phone);
        text(a.findViewById(R.id.loginview_pass), pass);
        a.findViewById(R.id.loginview_btn).performClick();
        // Success finishes the activity and failure only toasts, so either ends the wait; after a
        // failure the next line returns null.
        ServerSupport.idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Takes Object so callers can pass findViewById results uncast; anything other than an
     * EditText throws ClassCastException.
     */
    static void text(Object view, String text) {
        ((EditText) view).setText(text);
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The same "user" preferences the login screen writes uid, phone, pass and isShowMyPosition
     * into.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Ends a screen's 60 s countdown thread and waits until its button is back. */
    static void stopCountdown(android.app.Activity a, int button) throws Exception {
        // Reaches private fields by name through reflection, so renaming phonerun or
        // mThreadIsRunning in the activity breaks this helper only at run time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(a, "phonerun"), "mThreadIsRunning", false);
        // The button is enabled again once the thread sees the flag and the countdown ends.
        ServerSupport.idleUntil(() -> a.findViewById(button).isEnabled());
    }

    /** Waits for the code the server sent to a phone and returns it. */
    private String smsCode(String phone) throws Exception {
        // The code arrives asynchronously, so this polls the server's table before reading the
        // record a second time.
        ServerSupport.idleUntil(() -> s.find("codes", "phone", phone) != null);
        return s.find("codes", "phone", phone).getString("code");
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainTabs() throws Exception {
        Intent next = login("13800000001", "123456");
        assertEquals(ViewMainActivity.class.getName(), next.getComponent().getClassName());
        // Account 13800000001 has uid 1 on the server; the -1 default would mean nothing was
        // stored.
        assertEquals(1, user().getInt("uid", -1));
        assertEquals("13800000001", user().getString("phone", ""));
        // The password is stored DES-encrypted with the default key, never as typed.
        assertEquals(Des.encrypt(StubServer.DEFAULT_KEY, "123456"), user().getString("pass", ""));
        assertEquals("1", user().getString("isShowMyPosition", ""));
    }

    @Test
    public void accountWithoutDeviceOpensTheScanner() throws Exception {
        // Account 13800000003 has no device, so login leads to the scanner, marked with the
        // "first" extra.
        Intent next = login("13800000003", "123456");
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("first", next.getStringExtra("first"));
    }

    @Test
    public void wrongPasswordToastsAndClearsAndTheIconsClear() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        text(a.findViewById(R.id.loginview_phone), "13800000001");
        text(a.findViewById(R.id.loginview_pass), "000000");
        a.findViewById(R.id.loginview_btn).performClick();
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login empties both fields as well as toasting.
        assertEquals("", text(a.findViewById(R.id.loginview_phone)));
        assertEquals("", text(a.findViewById(R.id.loginview_pass)));
        // Still -1: a failed login stores no user.
        assertEquals(-1, user().getInt("uid", -1));

        text(a.findViewById(R.id.loginview_phone), "138");
        text(a.findViewById(R.id.loginview_pass), "12");
        // Each field's close icon empties only its own field.
        a.findViewById(R.id.loginview_phone_close).performClick();
        a.findViewById(R.id.loginview_pass_close).performClick();
        assertEquals("", text(a.findViewById(R.id.loginview_phone)));
        assertEquals("", text(a.findViewById(R.id.loginview_pass)));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the login screen the right title button leads to registration.
        login.findViewById(R.id.rel_base_right).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        a.findViewById(R.id.tv_regist_privacy).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(ParvacyActivity.class.getName(), page.getComponent().getClassName());
        // The bundle key carries the activity's full class name as a prefix.
        assertEquals("tv_regist_privacy", page.getBundleExtra("cn.alvotro.smartkits.RegistActivity.type").getString("type"));

        text(a.findViewById(R.id.regist_phone), "13900000009");
        a.findViewById(R.id.regist_code_btn).performClick();
        // The button is disabled at once, when the countdown starts, before the code has even
        // arrived.
        assertFalse(a.findViewById(R.id.regist_code_btn).isEnabled());
        text(a.findViewById(R.id.regist_code), smsCode("13900000009"));
        text(a.findViewById(R.id.regist_pass), "abc123");
        a.findViewById(R.id.regist_btn).performClick();
        // A successful registration finishes the screen and starts the login screen, carrying the
        // phone in a bundle.
        ServerSupport.idleUntil(a::isFinishing);
        Intent back = shadowOf(a).getNextStartedActivity();
        // Stopped before the assertions that follow, so the thread ends even if one of them fails.
        stopCountdown(a, R.id.regist_code_btn);
        assertEquals("13900000009", back.getBundleExtra("cn.alvotro.smartkits.RegistActivity.bundle").getString("phone"));

        // the login screen comes back with the phone filled in; the new account logs in
        Intent next = login(back, null, "abc123");
        assertEquals("13900000009", user().getString("phone", ""));
        // The new account has no device yet, so it also opens the scanner.
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerRefusesAKnownPhoneAndAWrongCode() throws Exception {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        text(a.findViewById(R.id.regist_phone), "13800000001");
        a.findViewById(R.id.regist_code_btn).performClick();
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The known phone is refused with a toast.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        // Reset so that the next wait needs a fresh toast.
        ShadowToast.reset();
        text(a.findViewById(R.id.regist_phone), "13900000008");
        // The "x" prefix makes the entered code wrong while the real one was still issued for this
        // phone.
        text(a.findViewById(R.id.regist_code), "x" + smsCodeAfterClick(a));
        text(a.findViewById(R.id.regist_pass), "abc123");
        a.findViewById(R.id.regist_btn).performClick();
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code creates no account.
        assertEquals(null, s.find("accounts", "phone", "13900000008"));
        // The second code request started a countdown, which must be ended here.
        stopCountdown(a, R.id.regist_code_btn);
    }

    private String smsCodeAfterClick(RegistActivity a) throws Exception {
        // Waits for the button to come back after the refused first request before asking again.
        ServerSupport.idleUntil(() -> a.findViewById(R.id.regist_code_btn).isEnabled());
        a.findViewById(R.id.regist_code_btn).performClick();
        return smsCode(text(a.findViewById(R.id.regist_phone)));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        text(a.findViewById(R.id.resetpass), "x");
        // The password field's close icon empties it.
        a.findViewById(R.id.resetpass_close).performClick();
        assertEquals("", text(a.findViewById(R.id.resetpass)));

        text(a.findViewById(R.id.resetphone), "13800000002");
        a.findViewById(R.id.reset_code_btn).performClick();
        String code = smsCode("13800000002");
        // Waits until the button shows the countdown suffix, proving the countdown has begun.
        ServerSupport.idleUntil(() -> text(a.findViewById(R.id.reset_code_btn)).endsWith("秒重新获取"));
        assertFalse(a.findViewById(R.id.reset_code_btn).isEnabled());
        text(a.findViewById(R.id.reset_code), code);
        text(a.findViewById(R.id.resetpass), "654321");
        a.findViewById(R.id.reset_queren_btn).performClick();
        ServerSupport.idleUntil(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new password replaces the stored one, again in encrypted form.
        assertEquals(Des.encrypt(StubServer.DEFAULT_KEY, "654321"), user().getString("pass", ""));
        stopCountdown(a, R.id.reset_code_btn);

        // The old password now fails: login returns null because the screen only toasted.
        assertEquals(null, login("13800000002", "123456"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(ViewMainActivity.class.getName(), login("13800000002", "654321").getComponent().getClassName());
    }

    @Test
    public void resetRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
        ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        text(a.findViewById(R.id.resetphone), "13911112222");
        a.findViewById(R.id.reset_code_btn).performClick();
        // An unregistered phone is refused with a toast.
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // the countdown stops and the button comes back
        ServerSupport.idleUntil(() -> a.findViewById(R.id.reset_code_btn).isEnabled());
        // The button shows its initial label again once the countdown stops.
        assertEquals("获取验证码", text(a.findViewById(R.id.reset_code_btn)));

        ShadowToast.reset();
        text(a.findViewById(R.id.resetphone), "13800000001");
        // No code was requested for this phone, so "123" must be refused.
        text(a.findViewById(R.id.reset_code), "123");
        text(a.findViewById(R.id.resetpass), "654321");
        a.findViewById(R.id.reset_queren_btn).performClick();
        ServerSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The server's record keeps the old plain password, so a refused reset changes nothing.
        assertTrue("123456".equals(s.find("accounts", "phone", "13800000001").getString("password")));
    }
}
