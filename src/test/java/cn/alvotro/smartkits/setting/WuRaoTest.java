/*
 * Tests the do-not-disturb screen: switching on sends the default 22:00–06:00 window, the hours
 * dialog changes it, a fresh screen reads it back, and switching off clears it. window joins the
 * account's mode and two times into one string that the waits compare against. pick drives the
 * dialog's two WheelViews by scrolling and confirms, returning the start hour shown when it
 * opened.
 */
package cn.alvotro.smartkits.setting;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.util.view.WheelView;
import stubserver.StubServer;

/** Do-not-disturb: on with the default window, hours from the dialog, read back on reopening, off. */
@RunWith(RobolectricTestRunner.class)
public class WuRaoTest {

	/**
	 * On with defaults reads "1 22:00-06:00"; off with both times empty reads "0 -".
	 */
	private static String window(JSONObject a) {
		return a.optString("freemode") + " " + a.optString("free_starttime") + "-" + a.optString("free_endtime");
	}

	/** Opens the hours dialog, picks from..to and confirms; returns the start hour the dialog opened with. */
	private static String pick(WuRao_Activity w, int fromHour, int toHour) {
		w.findViewById(R.id.update_pass_bb).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Idling lays out the dialog so the wheels' children have a height to scroll by.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView from = d.findViewById(R.id.wheel_view_wv), to = d.findViewById(R.id.wheel_view_wv2);
		String shown = from.getSeletedItem();
		// The wheel content spans 28 rows (24 hours and two blanks at each end); with 2800 px of
		// content one row is 100 px, so hour 21 scrolls to 2100.
		from.scrollTo(0, fromHour * from.getChildAt(0).getHeight() / 28); // one item = content / (24 hours + 2 x 2 blanks)
		to.scrollTo(0, toHour * to.getChildAt(0).getHeight() / 28);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shown;
	}

	@Test
	public void windowOnSetByDialogReadBackThenOff() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		JSONObject account = SettingSupport.account(s);
		WuRao_Activity w = Robolectric.buildActivity(WuRao_Activity.class).setup().get();
		// Clicks wait until the loading dialog is dismissed, which happens with the first reply.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes with device_init's reply

		w.findViewById(R.id.view_switch).performClick();
		idleUntil(() -> "1 22:00-06:00".equals(window(account)));
		assertEquals("22:00至06:00", ((TextView) w.findViewById(R.id.wuraotext)).getText().toString());

		// The dialog opens on the current start, 22:00, before 21 and 7 are picked.
		assertEquals("22:00", pick(w, 21, 7));
		idleUntil(() -> "1 21:00-07:00".equals(window(account)));

		WuRao_Activity again = Robolectric.buildActivity(WuRao_Activity.class).setup().get();
		TextView label = again.findViewById(R.id.wuraotext);
		idleUntil(() -> label.getText().length() > 0);
		assertEquals("21:00至07:00", label.getText().toString());
		// The hours button is visible while the mode is on and invisible once it is off.
		assertEquals(View.VISIBLE, again.findViewById(R.id.update_pass_bb).getVisibility());

		again.findViewById(R.id.view_switch).performClick();
		idleUntil(() -> "0 -".equals(window(account)));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.update_pass_bb).getVisibility());
	}

	@Test
	public void offAndOnAgainKeepsTheHoursPickedInTheDialog() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		JSONObject account = SettingSupport.account(s);
		WuRao_Activity w = Robolectric.buildActivity(WuRao_Activity.class).setup().get();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		w.findViewById(R.id.view_switch).performClick();
		idleUntil(() -> "1 22:00-06:00".equals(window(account)));
		pick(w, 21, 7);
		idleUntil(() -> "1 21:00-07:00".equals(window(account)));
		// Turning off clears the server's times, yet turning on again sends the hours last picked
		// in the dialog rather than the default window.
		w.findViewById(R.id.view_switch).performClick();
		idleUntil(() -> "0 -".equals(window(account)));
		w.findViewById(R.id.view_switch).performClick();
		idleUntil(() -> "1 21:00-07:00".equals(window(account)));
		assertEquals("21:00至07:00", ((TextView) w.findViewById(R.id.wuraotext)).getText().toString());
	}
}
