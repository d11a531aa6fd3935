/*
 * Exercises the service outlets map, the hand-off to navigation and the offline map screen. Outlet
 * markers are matched through the WangDian object BaiDuMapUtil attaches to each one. With a phone
 * fix set, the map has one marker more than without. The navigation test follows intents across
 * three activities, building each one from the intent the previous one started, and passes the
 * guide's result back by hand.
 */
package cn.alvotro.smartkits.safe;

import static cn.alvotro.smartkits.ServerSupport.idleFor;
import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.BNGuideActivity;
import cn.alvotro.smartkits.Navi_Activity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.Service_outlets_activity;
import cn.alvotro.smartkits.model.WangDian;
import cn.alvotro.smartkits.setting.OfflineMapActivity;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.NotificationService;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

/** Service outlets, navigation to one, and the offline map download. */
@RunWith(RobolectricTestRunner.class)
public class OutletsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the phone fix to zero; tests that need a fix set it after this.
		SafeSupport.loggedIn(1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first marker whose attached object is a WangDian with this name, or null if
	 * there is none.
	 */
	private static Marker outlet(BaiduMap map, String name) {
		for (Marker m : SafeSupport.markers(map)) {
			Object w = BaiDuMapUtil.getMarkerObject(m);
			if (w instanceof WangDian && name.equals(((WangDian) w).getName())) return m;
		}
		return null;
	}

	@Test
	public void showsOutletsWithTheNearestOnTheCardCallsAndNavigates() throws Exception {
		// A phone fix gives the map a my-position marker and lets distances be shown on the card.
		NotificationService.x = 39.915;
		NotificationService.y = 116.404;
		Intent i = new Intent().putExtra("isShowMyPosition", "1");
		Service_outlets_activity a = Robolectric.buildActivity(Service_outlets_activity.class, i).setup().get();
		// The outlets load asynchronously; the card becomes visible once they are placed.
		idleUntil(() -> a.findViewById(R.id.showView).getVisibility() == View.VISIBLE);
		BaiduMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		// my position and three outlets: the one without coordinates is left out
		assertEquals(4, SafeSupport.markers(map).size());
		// The card starts on the nearest outlet, with its distance in metres.
		assertEquals("东城服务中心", text(a, R.id.title));
		assertTrue(text(a, R.id.gongli).endsWith("米"));

		a.findViewById(R.id.callphone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Calling starts an ACTION_CALL intent with the outlet's number as a tel: URI.
		assertEquals("tel:13800000011", call.getDataString());

		// Tapping another outlet's marker swaps the card. That outlet has no number, so calling
		// shows a toast instead of starting an activity.
		map.clickMarker(outlet(map, "西城服务点"));
		assertEquals("西城服务点", text(a, R.id.title));
		a.findViewById(R.id.callphone).performClick();
		assertEquals("暂无服务电话", ShadowToast.getTextOfLatestToast());

		// the list, nearest first
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showListView).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.riliList);
		// Three rows, matching the three outlets with coordinates.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("东城服务中心", ((WangDian) lv.getAdapter().getItem(0)).getName());
		assertEquals("常熟服务点", ((WangDian) lv.getAdapter().getItem(2)).getName());

		// Navigation goes from the phone fix to the chosen outlet. startx and endx carry the
		// latitudes, 39.915 for the fix and 39.912 for the outlet.
		a.findViewById(R.id.daohang).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals(Navi_Activity.class.getName(), navi.getComponent().getClassName());
		assertEquals(39.915, navi.getDoubleExtra("startx", 0), 1e-9);
		assertEquals(39.912, navi.getDoubleExtra("endx", 0), 1e-9);

		// navigation: the engine starts, the route is planned and the guide opens; its end closes both
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Navi_Activity n = Robolectric.buildActivity(Navi_Activity.class, navi).setup().get();
		// Route planning finishes asynchronously; wait until the guide has been started for a
		// result.
		idleUntil(() -> shadowOf(n).peekNextStartedActivityForResult() != null);
		Intent guide = shadowOf(n).getNextStartedActivityForResult().intent;
		assertEquals(BNGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getSerializableExtra("routePlanNode") instanceof BNRoutePlanNode);

		BNGuideActivity g = Robolectric.buildActivity(BNGuideActivity.class, guide).setup().get();
		g.findViewById(R.id.rel_base_left).performClick();
		assertTrue(g.isFinishing());
		// Robolectric does not pass results between activities by itself, so the guide's result
		// code is delivered explicitly. The navigation screen must then finish as well.
		shadowOf(n).receiveResult(guide, shadowOf(g).getResultCode(), null);
		assertTrue(n.isFinishing());
	}

	@Test
	public void offlineMapDownloadsACityAndKeepsItsStateForSettings() throws Exception {
		OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.offline_list);
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("江苏省 苏州市", ((TextView) row.findViewById(R.id.offline_city)).getText().toString());
		// Row 2 is the city checked above. Clicking it starts a download whose state is stored in
		// the user preferences under lxmapDown, first as zhengzaiDown.
		lv.performItemClick(row, 2, 2);
		android.content.SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("zhengzaiDown", user.getString("lxmapDown", ""));
		// After idleFor(1500) the state must read yiDown, and a freshly built row shows the
		// finished label.
		idleFor(1500);
		assertEquals("yiDown", user.getString("lxmapDown", ""));
		row = lv.getAdapter().getView(2, null, lv);
		assertEquals("已下载", ((TextView) row.findViewById(R.id.offline_state)).getText().toString());
	}

	@Test
	public void withoutAFixTheOutletsShowAndNavigationWaitsForOne() throws Exception {
		Intent i = new Intent().putExtra("isShowMyPosition", "1");
		Service_outlets_activity a = Robolectric.buildActivity(Service_outlets_activity.class, i).setup().get();
		idleUntil(() -> a.findViewById(R.id.showView).getVisibility() == View.VISIBLE);
		// Without a fix there is no my-position marker, so only the three outlets are on the map,
		// and navigation starts nothing.
		assertEquals(3, SafeSupport.markers(((MapView) a.findViewById(R.id.map)).getMap()).size());
		a.findViewById(R.id.daohang).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
