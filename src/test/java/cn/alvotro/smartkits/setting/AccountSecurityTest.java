/*
 * Tests the account screen that settings opens: the nickname edit, the two position switches, the
 * password change and logging out, each against the stub server holding account 1. openAccount
 * builds the main tabs into ViewMainActivity.viewMain, opens settings, waits for its header name,
 * then clicks the account entry and builds the account screen from the intent that settings
 * started for a result. Results travel back only when a test passes them with receiveResult, child
 * to parent, as the system would. The settings field keeps the screen from the last openAccount
 * call so tests can check that it finishes.
 */
package cn.alvotro.smartkits.setting;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.ChangeActivity;
import cn.alvotro.smartkits.MainActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.ViewMainActivity;
import stubserver.StubServer;

/** Account and security: nickname, the two position switches, the password change, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	/**
	 * Set by each openAccount call; the password and logout tests read it to assert that settings
	 * is finishing.
	 */
	private SettingActivity settings;

	/** Settings (loaded) and, above it, the account screen as settings starts it; the main tabs behind both. */
	private Zhanghaoyuanquan_Activity openAccount() throws Exception {
		// Only built, not set up; the password and logout tests later assert that this very
		// instance is finishing.
		ViewMainActivity.viewMain = Robolectric.buildActivity(ViewMainActivity.class).get();
		settings = SettingSupport.open();
		TextView name = settings.findViewById(R.id.set_Name);
		// The account entry's intent carries nickname and switch extras taken from the loaded
		// header (see SettingScreenTest), so the click waits until the name text is filled.
		idleUntil(() -> name.getText().length() > 0);
		settings.findViewById(R.id.tv_setting_zhanghao).performClick();
		IntentForResult start = shadowOf(settings).getNextStartedActivityForResult();
		// Built from the exact intent settings sent, so its extras reach the account screen.
		return Robolectric.buildActivity(Zhanghaoyuanquan_Activity.class, start.intent).setup().get();
	}

	@Test
	public void nicknameBlankRefusedNewOneReachesAccountAndHeader() throws Exception {
		// Leaves uid 1, the phone number and the encrypted password 123456 in the "user"
		// preferences.
		StubServer s = SettingSupport.loggedIn();
		Zhanghaoyuanquan_Activity account = openAccount();
		account.findViewById(R.id.update_name_bb).performClick();
		IntentForResult edit = shadowOf(account).getNextStartedActivityForResult();
		// Request code 7 ties the nickname screen's answer to the account screen; the nickname
		// screen also finishes with result code 7.
		assertEquals(7, edit.requestCode);
		Update_Name_Activity un = Robolectric.buildActivity(Update_Name_Activity.class, edit.intent).setup().get();
		EditText field = un.findViewById(R.id.resetphone);
		// The field starts with the nickname that came down through the extras, the server's value
		// for account 1.
		assertEquals("爸爸", field.getText().toString());

		// Spaces only count as empty: a toast appears and the screen stays open, so the input is
		// trimmed before the check.
		field.setText("   ");
		un.findViewById(R.id.rel_base_right).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(un.isFinishing());

		// Surrounding spaces are stripped before saving, so " 小明 " is stored on the server as
		// "小明".
		field.setText(" 小明 ");
		un.findViewById(R.id.rel_base_right).performClick();
		idleUntil(un::isFinishing);
		assertEquals("小明", SettingSupport.account(s).getString("nickname"));
		assertEquals(7, shadowOf(un).getResultCode());

		// Passes the nickname result up by hand; pressing back then finishes the account screen
		// with code 8, which settings reads to refresh its header nickname.
		shadowOf(account).receiveResult(edit.intent, shadowOf(un).getResultCode(), shadowOf(un).getResultIntent());
		account.findViewById(R.id.rel_base_left).performClick();
		assertEquals(8, shadowOf(account).getResultCode());
		shadowOf(settings).receiveResult(account.getIntent(), 8, shadowOf(account).getResultIntent());
		assertEquals("小明", ((TextView) settings.findViewById(R.id.set_nickName)).getText().toString());
	}

	@Test
	public void positionSwitchesStoredOnServerAndInPreferences() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		Zhanghaoyuanquan_Activity account = openAccount();
		// Opening the account screen has already stored isshowfather as true, since loggedIn
		// leaves no such key.
		assertTrue(SettingSupport.user().getBoolean("isshowfather", false));

		// The map switch drives isShowMyPosition and the father switch drives isReturnMyPosition;
		// both go to the server as "0" and are mirrored in the preferences.
		account.findViewById(R.id.view_switch_map).performClick();
		account.findViewById(R.id.view_switch_father).performClick();
		// Waits for both fields, since each click sends its own request and the replies may land
		// in either order.
		idleUntil(() -> "0".equals(SettingSupport.account(s).optString("isShowMyPosition"))
				&& "0".equals(SettingSupport.account(s).optString("isReturnMyPosition")));
		assertEquals("0", SettingSupport.user().getString("isShowMyPosition", ""));
		assertFalse(SettingSupport.user().getBoolean("isshowfather", true));

		// A second click on the father switch sends "1" and turns the preference back to true.
		account.findViewById(R.id.view_switch_father).performClick();
		idleUntil(() -> "1".equals(SettingSupport.account(s).optString("isReturnMyPosition")));
		assertTrue(SettingSupport.user().getBoolean("isshowfather", false));
	}

	/**
	 * Fills old, new and repeated password and submits, returning without waiting so each test
	 * waits on its own outcome.
	 */
	private ChangeActivity changePassword(String old, String now, String again) throws Exception {
		Zhanghaoyuanquan_Activity account = openAccount();
		account.findViewById(R.id.update_pass_bb).performClick();
		Intent started = shadowOf(account).getNextStartedActivity();
		ChangeActivity c = Robolectric.buildActivity(ChangeActivity.class, started).setup().get();
		((EditText) c.findViewById(R.id.resetphone)).setText(old);
		((EditText) c.findViewById(R.id.resetpass)).setText(now);
		((EditText) c.findViewById(R.id.again_resetpass)).setText(again);
		c.findViewById(R.id.rel_base_right).performClick();
		return c;
	}

	@Test
	public void wrongOldPasswordShowsServerMessage() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		ChangeActivity c = changePassword("654321", "abc123", "abc123");
		// The old password 654321 does not match 123456; the screen shows the server's message,
		// stays open, and the stored password is unchanged.
		idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		assertEquals("123456", SettingSupport.account(s).getString("password"));
	}

	@Test
	public void passwordChangedLogsOutAndNewOneLogsIn() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		ChangeActivity c = changePassword("123456", "abc123", "abc123");
		// On success the screen finishes, uid is removed (the -1 default comes back), login is
		// started, and settings and the main tabs finish too.
		idleUntil(c::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SettingSupport.user().getInt("uid", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing() && ViewMainActivity.viewMain.isFinishing());

		// Logging in again with abc123 sets uid 1, which shows the server really stored the new
		// password.
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginview_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.loginview_pass)).setText("abc123");
		login.findViewById(R.id.loginview_btn).performClick();
		idleUntil(() -> SettingSupport.user().getInt("uid", -1) == 1);
	}

	@Test
	public void logoutClearsAccountAndOpensLogin() throws Exception {
		SettingSupport.loggedIn();
		Zhanghaoyuanquan_Activity account = openAccount();
		account.findViewById(R.id.more_setting_btn_exit).performClick();
		// Exit asks for confirmation; the positive button confirms, and idling runs what that
		// click posted before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, SettingSupport.user().getInt("uid", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		assertTrue(account.isFinishing() && settings.isFinishing() && ViewMainActivity.viewMain.isFinishing());
	}
}
