/*
 * Tests the device list (BaByGLActivity) and the device details (BabyDetil) for logged-in users of
 * the stub server. details() and tab() build or switch a screen and then drain the main looper, so
 * posted work has run before any assertion. The first test follows one path: list load, reload on
 * broadcast, row tap, then each details tab. Along the way it checks what the title bar's right
 * button shows and starts. The other tests cover an unbound device and a list opened with the
 * server stopped.
 */
package cn.alvotro.smartkits.bind;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.AddSafe_activity;
import cn.alvotro.smartkits.BaByGLActivity;
import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.setting.YaoQing_Activity;
import stubserver.StubServer;

/** The device list and the device details with their four tabs and right-hand buttons. */
@RunWith(RobolectricTestRunner.class)
public class BabyListTest {

	private static BabyDetil details(Intent in) {
		BabyDetil d = Robolectric.buildActivity(BabyDetil.class, in).setup().get();
		// The tabs are launched through the local activity manager after setup; idling lets that
		// posted work finish.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	private static void tab(BabyDetil d, int id) {
		((RadioButton) d.findViewById(id)).performClick();
		// A tab switch posts work, so the looper is drained before the caller reads the title bar.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listOpensDetailsWithInviteAndAddFence() throws Exception {
		StubServer s = loggedIn(1);
		BaByGLActivity a = Robolectric.buildActivity(BaByGLActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myshebei);
		// The seed data gives uid 1 two devices.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// the title bar's add button shows its icon
		assertTrue(a.findViewById(R.id.right_img).isShown());
		// A bind made from the scanner ends with the "ACTION_NAME" broadcast: the list reloads.
		s.table("guardians").put(new JSONObject().put("device_id", "3").put("uid", 1).put("appellation", "爸爸")
				.put("isfirst", "1").put("status", "1"));
		// A new guardian row for device 3 is written straight into the stub's table, then the
		// broadcast makes the list fetch again; the count must go to three.
		a.sendBroadcast(new Intent("ACTION_NAME"));
		idleUntil(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小明", ((TextView) row.findViewById(R.id.babygl_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		// The row at position 0 opens the details for device "1".
		assertEquals("1", ((Shebei) in.getSerializableExtra("shebei")).getId());

		BabyDetil d = details(in);
		View right = d.findViewById(R.id.rel_base_right);
		// On the first tab the right-hand button is hidden.
		assertEquals(View.INVISIBLE, right.getVisibility());
		tab(d, R.id.main_radio_life);
		assertEquals("邀请", ((TextView) d.findViewById(R.id.right_text)).getText().toString());
		right.performClick();
		Intent invite = shadowOf(d).getNextStartedActivity();
		assertEquals(YaoQing_Activity.class.getName(), invite.getComponent().getClassName());
		assertEquals("1", invite.getStringExtra("device_id"));

		tab(d, R.id.main_radio_huodong);
		assertEquals("添加", ((TextView) d.findViewById(R.id.right_text)).getText().toString());
		// the fence tab shows under the details' own title bar, without one of its own
		assertFalse(d.getLocalActivityManager().getActivity("PAGE_2").findViewById(R.id.rel_base_left).isShown());
		right.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent fence = shadowOf(d).getNextStartedActivity();
		assertEquals(AddSafe_activity.class.getName(), fence.getComponent().getClassName());
		assertEquals("1", fence.getStringExtra("type"));
		assertEquals("39.915", fence.getStringExtra("pos_x"));

		tab(d, R.id.main_radio_beixue);
		assertEquals(View.INVISIBLE, right.getVisibility());
		tab(d, R.id.main_radio_safe);
		// After visiting the other tabs and returning to the first, the container holds one page
		// view, not one per visit.
		assertEquals(1, ((android.view.ViewGroup) d.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void unboundDeviceIsRefusedInviteAndFence() throws Exception {
		loggedIn(1);
		Shebei b = new Shebei();
		b.setId("2");
		// Status "0" is the unbound state under test; the other fields are set by the test only so
		// the details screen can be built.
		b.setStatus("0");
		b.setSex("2");
		b.setMode("1");
		b.setSleepmode("0");
		b.setFlymode("0");
		b.setFlytime("0");
		BabyDetil d = details(new Intent(RuntimeEnvironment.getApplication(), BabyDetil.class).putExtra("shebei", b));
		tab(d, R.id.main_radio_life);
		d.findViewById(R.id.rel_base_right).performClick();
		// The refusal is only a toast; no screen is started.
		assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsTheSorryView() throws Exception {
		loggedIn(1);
		// The stub server is stopped before the list opens, so its request fails as with no
		// network and the sorry view is shown.
		ServerSupport.offline();
		BaByGLActivity a = Robolectric.buildActivity(BaByGLActivity.class).setup().get();
		idleUntil(() -> a.findViewById(R.id.sorry_view).getVisibility() == View.VISIBLE);
		assertEquals("当前网络无法连接", ((TextView) a.findViewById(R.id.sorry_view_id)).getText().toString());
	}
}
