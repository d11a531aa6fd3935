package cn.alvotro.smartkits.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.alvotro.smartkits.Main_SafeActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.LockPatternView;
import stubserver.StubServer;

/** What the settings tests share: a logged-in phone (as the login screen leaves it) and drawing on the lock view. */
final class SettingSupport {

	private SettingSupport() {
	}

	/** Starts the server stand-in and leaves the "user" preferences as a login of account 1 (password 123456) does. */
	static StubServer loggedIn() throws Exception {
		StubServer s = ServerSupport.server();
		user().edit().putInt("uid", 1).putString("phone", "13800000001")
				.putString("pass", new DESUtil(StubServer.DEFAULT_KEY).encrypt("123456")).commit();
		return s;
	}

	/** Settings as the app opens them: the safe tab's right title button ("设置"). */
	static SettingActivity open() {
		Main_SafeActivity safe = Robolectric.buildActivity(Main_SafeActivity.class).setup().get();
		safe.findViewById(R.id.rel_base_right).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(safe).getNextStartedActivity()).setup().get();
	}

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	static JSONObject account(StubServer s) {
		return s.find("accounts", "uid", 1);
	}

	/** Draws through the given cells (0..8, row by row) with one finger: down, moves, up. */
	static void draw(LockPatternView v, int... cells) {
		shadowOf(Looper.getMainLooper()).idle();
		float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			x = w * (cells[i] % 3 + 0.5f);
			y = h * (cells[i] / 3 + 0.5f);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
