/*
 * Static helpers for the device-tab tests. open builds a Shebei from the server's device row and
 * this uid's guardian row, then stores it in the static BabyDetil.shebei. The tests call open
 * before building a tab activity. guardian finds one guardian row. click, press and dialogView
 * drive views and the latest dialog; click and press idle the main looper afterwards so that
 * posted work has run.
 */
package cn.alvotro.smartkits.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.model.Shebei;
import stubserver.StubServer;

/** What the device-tab tests share: a logged-in guardian, the device model the details screen holds, dialogs. */
final class DeviceTabSupport {

	private DeviceTabSupport() {
	}

	/** Puts into BabyDetil.shebei what the device list hands the details screen for this guardian. */
	static Shebei open(StubServer s, String deviceId, int uid) {
		JSONObject d = s.find("devices", "id", deviceId);
		// If uid has no guardian row for the device, g stays null and the appellation line throws
		// a NullPointerException. If several rows match, the last one wins.
		JSONObject g = null;
		for (JSONObject row : s.where("guardians", "device_id", deviceId)) {
			if (row.optInt("uid") == uid) g = row;
		}
		Shebei b = new Shebei();
		b.setId(deviceId);
		b.setTitle(d.optString("nickname"));
		b.setSex(d.optString("sex"));
		b.setFace(d.optString("face"));
		b.setBirthday(d.optString("birthday"));
		b.setHeight(d.optString("height"));
		b.setWeight(d.optString("weight"));
		b.setValidity_time(d.optString("validity"));
		// Missing keys get defaults: mode "1", and sleepmode, flymode and flytime "0"; the device
		// row may lack them, as failedSwitchRollsBack checks for sleepmode.
		b.setMode(d.optString("mode", "1"));
		b.setSleepmode(d.optString("sleepmode", "0"));
		b.setFlymode(d.optString("flymode", "0"));
		b.setFlytime(d.optString("flytime", "0"));
		b.setAppellation(g.optString("appellation"));
		b.setIsfirst(g.optString("isfirst"));
		b.setStatus(g.optString("status"));
		BabyDetil.shebei = b;
		return b;
	}

	/**
	 * Returns the server's stored row itself, so a test can change it (for example its status)
	 * before opening a screen. Returns null when uid is not a guardian of the device.
	 */
	static JSONObject guardian(StubServer s, String deviceId, int uid) {
		for (JSONObject row : s.where("guardians", "device_id", deviceId)) {
			if (row.optInt("uid") == uid) return row;
		}
		return null;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so that handlers and dialogs posted by the click have run before
		// the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest AlertDialog. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}
}
