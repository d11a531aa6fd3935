/*
 * Tests the track screen, which fetches device_getTrackNew for a device. It keeps the reply in the
 * ACache of LruImageCache under the domain string plus that name plus the device id. The last
 * update value is kept under updatetime plus the device id. The newest day plays on open, and
 * playback ends when the seek bar's max and progress both equal the point count and the player's
 * tag is back to idle. Playback runs on the activity's thread field and posts drawing steps
 * through showHandler.
 */
package cn.alvotro.smartkits.safe;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.alvotro.smartkits.GuiJiActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.util.ACache;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.LruImageCache;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import stubserver.StubServer;

/** A day's track from device_getTrackNew, kept in ACache and brought up to date incrementally. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = SafeSupport.loggedIn(1);
	}

	/**
	 * Opens the track screen for device 1 and returns the controller, so a test can drive the
	 * lifecycle down to destroy.
	 */
	private static ActivityController<GuiJiActivity> start() {
		Intent i = new Intent().putExtra("device_id", "1").putExtra("face", "").putExtra("master_id", "1").putExtra("sex", "1");
		return Robolectric.buildActivity(GuiJiActivity.class, i).setup();
	}

	private static GuiJiActivity open() {
		return start().get();
	}

	/**
	 * Builds one point in the stub's track format, with equal start and end times.
	 */
	private static JSONObject point(String x, String y, String time, String address) throws Exception {
		return new JSONObject().put("pos_x", x).put("pos_y", y).put("type", "1").put("start_time", time).put("end_time", time)
				.put("charge", "14").put("address", address);
	}

	/**
	 * Points of the stub track the tests treat as today; tests append to it before opening so the
	 * first load sees the new points.
	 */
	private JSONArray todaysPoints() throws Exception {
		return s.where("tracks", "dateline", 1797393600).get(0).getJSONArray("points");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SeekBar bar(Activity a) {
		return (SeekBar) a.findViewById(R.id.processbar);
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	/** Taps the marker that carries the point with this address; true once the screen takes marker taps again. */
	private static boolean tapPoint(Activity a, String address) {
		for (Marker m : SafeSupport.markers(map(a))) {
			Object f = BaiDuMapUtil.getMarkerObject(m);
			if (f instanceof Face && address.equals(((Face) f).getAddress())) return map(a).clickMarker(m);
		}
		return false;
	}

	/**
	 * Waits until playback reaches the last point and the player tag has returned to idle.
	 */
	private static void waitForEnd(GuiJiActivity a, int points) throws Exception {
		idleUntil(() -> bar(a).getMax() == points && bar(a).getProgress() == points
				&& "回放".equals(a.findViewById(R.id.player).getTag()));
	}

	@Test
	public void playsTheNewestDayScrubsShowsPointInfoAndPicksAnotherDay() throws Exception {
		GuiJiActivity a = open();
		ListView days = (ListView) a.findViewById(R.id.riliList);
		// The days list holds three days, and the title shows the newest.
		idleUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() == 3);
		assertEquals("轨迹(2026-12-16)", text(a, R.id.comon_top_title));
		waitForEnd(a, 3);
		assertEquals("3", text(a, R.id.showNumberAll));

		// scrub to the second point: it is drawn once, then the marker takes taps again
		SeekBar bar = bar(a);
		// Setting progress and then firing the stop-tracking callback by hand imitates the end of
		// a drag. tapPoint returns false until that step is drawn and the map takes marker taps
		// again.
		bar.setProgress(2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idleUntil(() -> tapPoint(a, "东城区王府井大街"));
		View info = map(a).getInfoWindow().getView();
		// Both info window fields end in four spaces.
		assertEquals("东城区王府井大街    ", ((TextView) info.findViewById(R.id.address)).getText().toString());
		assertEquals("11:45    ", ((TextView) info.findViewById(R.id.timer)).getText().toString());
		assertEquals("WIFI", ((TextView) info.findViewById(R.id.zuotextview1)).getText().toString());

		// speed
		a.findViewById(R.id.jiasuView).performClick();
		assertEquals("减速", ((TextView) ((LinearLayout) a.findViewById(R.id.jiasuView)).getChildAt(0)).getText().toString());

		// play, then stop
		a.findViewById(R.id.player).performClick();
		assertEquals(" 停止 ", a.findViewById(R.id.player).getTag());
		a.findViewById(R.id.player).performClick();
		assertEquals(" 回放 ", a.findViewById(R.id.player).getTag());

		// the days list: pick yesterday's track, and the calendar opens the list again with one tap
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showView).getVisibility());
		// Row 1 is the day before, with two points, and picking it hides the list.
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		assertEquals("轨迹(2026-12-15)", text(a, R.id.comon_top_title));
		assertEquals(View.GONE, a.findViewById(R.id.showView).getVisibility());
		waitForEnd(a, 2);
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showView).getVisibility());
		a.findViewById(R.id.rel_base_left).performClick();
	}

	@Test
	public void theNextOpenMergesOnlyTheChangedDayIntoTheCache() throws Exception {
		GuiJiActivity a = open();
		waitForEnd(a, 3);
		a.findViewById(R.id.rel_base_left).performClick();
		ACache cache = LruImageCache.instance().getaCache();
		// After the first open, the stored update value for device 1 is the server's.
		assertEquals("1797400000", cache.getAsString("updatetime1"));

		// the watch reports one more point today
		JSONObject today = s.where("tracks", "dateline", 1797393600).get(0);
		// Raising the updated value and adding a point makes only this day count as changed on the
		// next open.
		today.put("updated", 1797410000);
		today.getJSONArray("points").put(new JSONObject().put("pos_x", "39.912").put("pos_y", "116.401")
				.put("type", "1").put("start_time", "12:40").put("end_time", "12:40").put("charge", "14").put("address", "东城区南池子大街"));

		GuiJiActivity b = open();
		ListView days = (ListView) b.findViewById(R.id.riliList);
		idleUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() == 3);
		waitForEnd(b, 4);
		// The stored update value follows the server, and the last shown time is the new point's.
		assertEquals("1797410000", cache.getAsString("updatetime1"));
		assertEquals("12:40", text(b, R.id.showtimer));
		b.findViewById(R.id.rel_base_left).performClick();
		// the merged cache still holds the other days unchanged
		String cached = cache.getAsString(b.getString(R.string.domain) + "device_getTrackNew1");
		// Each dateline must appear once: the changed day was replaced rather than appended, and
		// the other day was kept.
		assertEquals(1, count(cached, "{\"dateline\":1797307200,"));
		assertEquals(1, count(cached, "{\"dateline\":1797393600,"));
	}

	@Test
	public void aDeviceWithoutAnyTrackShowsTheNoticeInsteadOfPlaying() throws Exception {
		// Device 3 is bound but has no tracks. The notice shows and its update value is stored as
		// 0.
		s.table("guardians").put(new JSONObject().put("device_id", "3").put("uid", 1).put("status", "1"));
		Intent i = new Intent().putExtra("device_id", "3").putExtra("face", "").putExtra("master_id", "1").putExtra("sex", "2");
		GuiJiActivity a = Robolectric.buildActivity(GuiJiActivity.class, i).setup().get();
		idleUntil(() -> a.findViewById(R.id.gonggao).getVisibility() == View.VISIBLE);
		assertEquals("0", LruImageCache.instance().getaCache().getAsString("updatetime3"));
		a.findViewById(R.id.rel_base_left).performClick();
	}

	@Test
	public void aPointWithoutAFixIsLeftOutOfPlayback() throws Exception {
		// A point with empty coordinates is appended. The count stays at 3, so it was skipped.
		todaysPoints().put(point("", "", "12:40", ""));
		GuiJiActivity a = open();
		waitForEnd(a, 3);
		assertEquals("3", text(a, R.id.showNumberAll));
		a.findViewById(R.id.rel_base_left).performClick();
	}

	@Test
	public void aCacheOfMoreThanThirtyDaysKeepsTheNewestThirtyAsValidJson() throws Exception {
		// Adds 28 single-point days, each dateline 86400 lower than the one before. With the 3
		// existing days the cache holds 31, one over the 30 kept.
		for (int k = 1; k <= 28; k++) {
			s.table("tracks").put(new JSONObject().put("device_id", "1").put("dateline", 1797220800L - k * 86400L)
					.put("updated", 1797000000L).put("points", new JSONArray().put(point("39.915", "116.404", "08:00", "东城区东长安街1号"))));
		}
		GuiJiActivity a = open();
		waitForEnd(a, 3);
		a.findViewById(R.id.rel_base_left).performClick();
		// nothing changed since: the next open trims the cached days to 30, dropping the oldest, the array's last
		GuiJiActivity b = open();
		waitForEnd(b, 3);
		b.findViewById(R.id.rel_base_left).performClick();
		String cached = LruImageCache.instance().getaCache().getAsString(b.getString(R.string.domain) + "device_getTrackNew1");
		assertEquals(30, new JSONObject(cached).getJSONObject("data").getJSONArray("data").length());
		assertEquals(-1, cached.indexOf("{\"dateline\":" + (1797220800L - 28 * 86400L)));
	}

	@Test
	public void destroyingTheScreenEndsItsWorker() throws Exception {
		ActivityController<GuiJiActivity> c = start();
		waitForEnd(c.get(), 3);
		// Reads the private thread field by reflection; renaming that field breaks this test.
		Field f = GuiJiActivity.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread worker = (Thread) f.get(c.get());
		// Runs the lifecycle down to destroy, then allows the worker up to 3 seconds to end.
		c.pause().stop().destroy();
		worker.join(3000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void pickingAnotherDayWhileAStepIsDrawnPlaysThatDay() throws Exception {
		// Two more points give today five, so playback has several steps to be interrupted in.
		todaysPoints().put(point("39.912", "116.401", "12:40", "东城区南池子大街")).put(point("39.910", "116.399", "13:00", "东城区天安门广场"));
		GuiJiActivity a = open();
		waitForEnd(a, 5);
		// notes when the worker asks the UI thread to clear the map; the map stays uncleared until the test idles
		CountDownLatch clearing = new CountDownLatch(1);
		// Keeps the real handler so the wrapper can forward every message to it unchanged.
		Handler shown = a.showHandler;
		a.showHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long when) {
				// Only messages whose data carry isclear set to true count down; all others just
				// pass through.
				if (m.getData().getBoolean("isclear")) clearing.countDown();
				return shown.sendMessageAtTime(m, when);
			}
		};
		// Moving to point 4 makes the worker redraw, which starts with a clear request.
		bar(a).setProgress(4);
		// The worker has asked for the clear, but the UI thread has not run it yet because the
		// test has not idled.
		assertTrue(clearing.await(5, TimeUnit.SECONDS));
		// while that step of today's five points waits, yesterday (two points) is picked
		ListView days = (ListView) a.findViewById(R.id.riliList);
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		waitForEnd(a, 2);
		a.findViewById(R.id.rel_base_left).performClick();
	}

	/**
	 * Counts occurrences of part in text, restarting one character past each hit, so overlapping
	 * matches are counted too.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
		return n;
	}
}
