/*
 * Drives the safe tab's map of the account's devices. Each device marker carries a Face object,
 * which device() matches by id. Tapping a marker swaps the card and fetches that device's newest
 * position. The track and fence buttons then pass the chosen device on in intent extras. A
 * broadcast with action ACTION_NAME makes the tab reload its devices.
 */
package cn.alvotro.smartkits.safe;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alvotro.smartkits.GuiJiActivity;
import cn.alvotro.smartkits.Main_SafeActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.Safe_weilanActivity;
import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.util.BaiDuMapUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import stubserver.StubServer;

/** The safe tab shows the account's devices and opens a device's track and fences. */
@RunWith(RobolectricTestRunner.class)
public class SafeTabTest {

	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = SafeSupport.loggedIn(1);
	}

	/**
	 * Returns the marker whose attached Face has this id, or null.
	 */
	private static Marker device(BaiduMap map, String id) {
		for (Marker m : SafeSupport.markers(map)) {
			Object f = BaiDuMapUtil.getMarkerObject(m);
			if (f instanceof Face && id.equals(((Face) f).getId())) return m;
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDevicesRefreshesTheChosenOneAndOpensItsTrackAndFences() throws Exception {
		Main_SafeActivity a = Robolectric.buildActivity(Main_SafeActivity.class).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		// Account 1 is bound to two devices; the card shows the first one.
		idleUntil(() -> SafeSupport.markers(map).size() == 2);
		assertEquals("小明", text(a, R.id.safe_name));
		assertEquals("2026-12-16 12:10  东城区东长安街1号", text(a, R.id.safe_time));

		// choosing a device asks for its newest position
		s.find("devices", "id", "2").put("pos_x", "39.930").put("pos_y", "116.380");
		map.clickMarker(device(map, "2"));
		assertEquals("小红", text(a, R.id.safe_name));
		idleUntil(() -> device(map, "2").getPosition().latitude == 39.93);

		a.findViewById(R.id.safe_guiji).performClick();
		Intent guiji = shadowOf(a).getNextStartedActivity();
		assertEquals(GuiJiActivity.class.getName(), guiji.getComponent().getClassName());
		assertEquals("2", guiji.getStringExtra("device_id"));
		// The face extra is an empty string here, and sex is the chosen device's value.
		assertEquals("", guiji.getStringExtra("face"));
		assertEquals("1", guiji.getStringExtra("master_id"));
		assertEquals("2", guiji.getStringExtra("sex"));

		a.findViewById(R.id.safe_weilan).performClick();
		Intent weilan = shadowOf(a).getNextStartedActivity();
		assertEquals(Safe_weilanActivity.class.getName(), weilan.getComponent().getClassName());
		assertEquals("2", weilan.getStringExtra("device_id"));
		// The fence list gets the refreshed position as strings. The stub's 39.930 arrives as
		// 39.93, not as the stored text.
		assertEquals("39.93", weilan.getStringExtra("pos_x"));
		assertEquals("116.38", weilan.getStringExtra("pos_y"));
	}

	@Test
	public void reloadsWhenSettingsBindingOrMessagesBroadcast() throws Exception {
		Main_SafeActivity a = Robolectric.buildActivity(Main_SafeActivity.class).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		idleUntil(() -> SafeSupport.markers(map).size() == 2);
		// A new guardian row binds account 1 to device 3; after the broadcast the reload must add
		// its marker.
		s.table("guardians").put(new JSONObject().put("device_id", "3").put("uid", 1).put("appellation", "爸爸")
				.put("isfirst", "1").put("status", "1"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_NAME"));
		idleUntil(() -> SafeSupport.markers(map).size() == 3);
		assertNotNull(device(map, "3"));
	}
}
