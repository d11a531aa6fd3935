package cn.alvotro.smartkits.bind;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;



import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.util.ConfirmDialog;
import stubserver.StubServer;

/** What the scan, bind, device list and message tests share. */
final class BindSupport {

	private BindSupport() {
	}

	static JSONObject guardian(StubServer s, String deviceId, int uid) {
		for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
			if (g.optInt("uid") == uid) return g;
		}
		return null;
	}

	/** Types an appellation into the open ConfirmDialog and confirms it. */
	static void confirmText(String text) {
		ConfirmDialog d = (ConfirmDialog) ShadowDialog.getLatestDialog();
		d.text7_com.setText(text);
		d.findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag over a view, in ten moves. */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		// The finger rests before it lifts: no fling.
		for (int i = 1; i <= 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 + i * 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
