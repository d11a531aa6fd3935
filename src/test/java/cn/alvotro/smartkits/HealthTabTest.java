/*
 * Robolectric tests for Main_JiangKang_Activity, the health tab, on a 360x640dp xxhdpi screen
 * against a fresh StubServer. Each test logs account 1 in by writing the uid, the phone, the
 * DES-encrypted password and, if given, the remembered device id into the user preferences. It
 * then opens the tab and idles until the total steps show the expected device's figure. The tests
 * cover the totals, the average, the best day, the goal ring, the 32-day bar chart, device
 * switching, the goal wheel saved on the server, the replay of earlier replies when the server
 * fails, and the share card sent to WeChat. WXAPIFactory.SENT is cleared in setUp, so each test
 * sees only its own sends.
 */
package cn.alvotro.smartkits;

import static cn.alvotro.smartkits.ServerSupport.idleFor;
import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.util.view.WheelView;

import com.github.mikephil.charting.charts.BarChart;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Des;
import stubserver.StubServer;

/** The health tab: steps of the chosen device, its goal, the offline replay and the share card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HealthTabTest {

	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = ServerSupport.server();
		WXAPIFactory.SENT.clear();
	}

	/** Account 1 (guardian of devices 1 and 2) is logged in; jiluid is the remembered device, null for none. */
	private SharedPreferences login(String jiluid) throws Exception {
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = user.edit().putInt("uid", 1).putString("phone", "13800000001")
				.putString("pass", Des.encrypt(StubServer.DEFAULT_KEY, "123456"));
		if (jiluid != null) e.putString("jiluid", jiluid);
		e.commit();
		return user;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the tab and waits until the steps of the chosen device are shown. */
	private static ActivityController<Main_JiangKang_Activity> open(String total) throws Exception {
		ActivityController<Main_JiangKang_Activity> c = Robolectric.buildActivity(Main_JiangKang_Activity.class).setup();
		// idleUntil keeps running the looper until zongbushu shows total, so the server replies
		// have been applied.
		idleUntil(() -> total.equals(text(c.get(), R.id.zongbushu)));
		return c;
	}

	private static String day(int offset) {
		// Gives today plus offset days in ISO form (yyyy-MM-dd), the same form compared with
		// create_time below.
		return LocalDate.now().plusDays(offset).toString();
	}

	@Test
	public void stepsOfTheLast30DaysAndTwoMoreFillTheChartTotalsAndRing() throws Exception {
		login("1");
		Main_JiangKang_Activity a = open("55500").get();
		// 7 days with steps in the window (the one 35 days ago is outside it)
		assertEquals("7928", text(a, R.id.pingju));
		// The total 55500 over 7 days is 7928.57, shown truncated as 7928.
		assertEquals("12000", text(a, R.id.maxbushu));
		assertEquals("6500", text(a, R.id.pageview_circle_big_tv));
		// 6500 against a goal of 10000 is 65%.
		assertEquals("完成65%", text(a, R.id.pageview_circle_goalunit_tv));
		assertEquals("10000步", text(a, R.id.mubiao));
		BarChart chart = (BarChart) a.findViewById(R.id.chart_salt);
		List<String> days = new ArrayList<String>();
		// Builds 32 labels in MM.dd form, from 29 days ago to 2 days ahead, so today is index 29.
		for (int k = -29; k <= 2; k++) days.add(LocalDate.now().plusDays(k).format(DateTimeFormatter.ofPattern("MM.dd")));
		assertEquals(days, chart.getData().getXVals());
		assertEquals(29, chart.getHighlighted()[0].getXIndex());
		// Bars are fractions of the goal; today is 6500 / 10000 = 0.65.
		assertEquals(0.65f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);
		// Index 27 is two days ago, whose bar reaches 1.
		assertEquals(1f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(27).getVal(), 0.001f);
	}

	@Test
	public void firstRunChoosesADeviceThenTheChosenDeviceAndDayAreShownAndRemembered() throws Exception {
		SharedPreferences user = login(null);
		ActivityController<Main_JiangKang_Activity> c = Robolectric.buildActivity(Main_JiangKang_Activity.class).setup();
		Main_JiangKang_Activity a = c.get();
		ListView faces = (ListView) a.findViewById(R.id.faces);
		// With no remembered device, the first listed device is selected and its steps are loaded.
		idleUntil(() -> faces.getCount() == 2 && !"0".equals(text(a, R.id.zongbushu)));
		assertTrue(((Face) faces.getAdapter().getItem(0)).isIsseleted());

		a.findViewById(R.id.rel_base_left).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showFaces).getVisibility());
		// Finds which of the two rows is device 2.
		int pos = "2".equals(((Face) faces.getAdapter().getItem(0)).getId()) ? 0 : 1;
		faces.performItemClick(faces.getAdapter().getView(pos, null, faces), pos, pos);
		// Device 2 has 7000 over two days, an average of 3500. Today's 3000 against a goal of 6000
		// is 50%.
		idleUntil(() -> "7000".equals(text(a, R.id.zongbushu)));
		assertEquals(View.GONE, a.findViewById(R.id.showFaces).getVisibility());
		assertEquals("3500", text(a, R.id.pingju));
		assertEquals("3000", text(a, R.id.pageview_circle_big_tv));
		assertEquals("完成50%", text(a, R.id.pageview_circle_goalunit_tv));
		assertEquals("6000步", text(a, R.id.mubiao));

		// a tap on the chart shows the day under it
		BarChart chart = (BarChart) a.findViewById(R.id.chart_salt);
		long t = SystemClock.uptimeMillis();
		float x = chart.getWidth() * 0.45f, y = chart.getHeight() / 2f;
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		int offset = chart.getHighlighted()[0].getXIndex() - 29;
		// The tap at 45% of the width may land on any day, so the expected figure follows the
		// highlighted index: 0 is today with 3000, -1 is yesterday with 4000, and any other day
		// has 0.
		int steps = offset == 0 ? 3000 : offset == -1 ? 4000 : 0;
		assertEquals(steps + "", text(a, R.id.pageview_circle_big_tv));
		// For example, 4000 of 6000 is 66.7%, shown as 66% because of integer division.
		assertEquals("完成" + (steps == 0 ? 0 : steps * 100 / 6000) + "%", text(a, R.id.pageview_circle_goalunit_tv));
		// The distance and energy scale with steps. The share card below gives 3.90 km and 260
		// kcal for 6500 steps.
		if (steps == 4000) assertEquals("行走 2.40 千米 消耗热量 160 千卡", text(a, R.id.pingjia_text));

		c.pause();
		// Pausing saves the chosen device as jiluid, so a new tab opens device 2 first with its
		// total of 7000.
		assertEquals("2", user.getString("jiluid", ""));
		Main_JiangKang_Activity b = open("7000").get();
		assertEquals("2", ((Face) ((ListView) b.findViewById(R.id.faces)).getAdapter().getItem(0)).getId());
	}

	@Test
	public void aRememberedDeviceNoLongerListedGivesWayToTheFirstAndItsAvatarShows() throws Exception {
		// the device that was chosen last (9) is gone from the account; device 1 has an avatar of its own
		s.find("devices", "id", "1").put("face", "life/shoes_short.png");
		login("9");
		Main_JiangKang_Activity a = Robolectric.buildActivity(Main_JiangKang_Activity.class).setup().get();
		ListView faces = (ListView) a.findViewById(R.id.faces);
		android.widget.ImageView avatar = (android.widget.ImageView) a.findViewById(R.id.rel_left_img);
		// Waits for the device list and for the loading dialog to close.
		idleUntil(() -> faces.getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		Face first = (Face) faces.getAdapter().getItem(0);
		assertEquals("1", first.getId());
		assertTrue(first.isIsseleted());
		assertEquals("55500", text(a, R.id.zongbushu));
		// The avatar image loads later than the list.
		idleUntil(() -> avatar.getDrawable() != null);
		assertEquals(View.VISIBLE, avatar.getVisibility());
	}

	@Test
	public void goalIsStoredOnTheServerAndShownOnReload() throws Exception {
		login("1");
		Main_JiangKang_Activity a = open("55500").get();
		a.findViewById(R.id.setting).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wv = (WheelView) d.findViewById(R.id.wheel_view_wv);
		// Lets the wheel lay out, so its rows have a height.
		idleFor(100);
		// the user turns the wheel to "8000" (offset 2: two blank rows first)
		int row = ((ViewGroup) wv.getChildAt(0)).getChildAt(0).getHeight();
		// Scrolling 3 row heights gives index round(3) = 3 in WheelView.onScrollChanged.
		wv.scrollTo(0, 3 * row);
		long t = SystemClock.uptimeMillis();
		// ACTION_UP alone starts the wheel's 300 ms snap and listener call, hence the 400 ms idle.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(400);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("8000步", text(a, R.id.mubiao));
		// 6500 of 8000 is 81.25%, shown as 81%.
		assertEquals("完成81%", text(a, R.id.pageview_circle_goalunit_tv));
		// The goal must reach the server as tonum 8000 on device 1's row for today.
		idleUntil(() -> {
			for (JSONObject r : s.where("steps", "device_id", "1")) {
				if (day(0).equals(r.optString("create_time"))) return r.optInt("tonum") == 8000;
			}
			return false;
		});

		Main_JiangKang_Activity b = open("55500").get();
		assertEquals("8000步", text(b, R.id.mubiao));
		assertEquals("完成81%", text(b, R.id.pageview_circle_goalunit_tv));
	}

	@Test
	public void offlineTheLastRepliesAreShownAgainAndTheGoalIsLocked() throws Exception {
		login("1");
		open("55500");
		// the server can't be reached any more: every call to it fails
		s.db = null;
		Main_JiangKang_Activity b = Robolectric.buildActivity(Main_JiangKang_Activity.class).setup().get();
		// The total still shows after the first open's replies are replayed, together with a
		// network error toast.
		idleUntil(() -> "55500".equals(text(b, R.id.zongbushu)));
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		assertEquals("6500", text(b, R.id.pageview_circle_big_tv));
		b.findViewById(R.id.setting).performClick();
		// Setting the goal is refused with a toast.
		assertEquals("当前网络无法连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareCardShowsTheChosenDayAndGoesToWeChatAsAnImage() throws Exception {
		login("1");
		Main_JiangKang_Activity a = open("55500").get();
		a.findViewById(R.id.rel_base_right).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		JiangKang_ShareView_Activity sv = Robolectric.buildActivity(JiangKang_ShareView_Activity.class, i).setup().get();
		// The card shows today's 6500 steps for device 1.
		assertEquals("6500", text(sv, R.id.bushu_text));
		assertEquals("小明", text(sv, R.id.name_text));
		assertEquals("生命在于运动，还要多走走哦", text(sv, R.id.pinglun_text));
		assertEquals("行走 3.90 千米 消耗热量 260 千卡", text(sv, R.id.pingjia_text));
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM月dd日")), text(sv, R.id.data_text));
		// 6500 steps light the second star but not the third.
		assertEquals(View.VISIBLE, sv.findViewById(R.id.xing2).getVisibility());
		assertEquals(View.GONE, sv.findViewById(R.id.xing3).getVisibility());
		assertNotNull(((android.widget.ImageView) sv.findViewById(R.id.faceImage)).getDrawable());

		sv.findViewById(R.id.weixinImg).performClick();
		sv.findViewById(R.id.friendImg).performClick();
		// Chat and then moments, one request each, in click order.
		assertEquals(2, WXAPIFactory.SENT.size());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		// The card goes as image bytes along with a thumbnail.
		assertTrue(((WXImageObject) chat.message.mediaObject).imageData.length > 0);
		assertTrue(chat.message.thumbData.length > 0);
		sv.findViewById(R.id.closeView).performClick();
		assertTrue(sv.isFinishing());
	}
}
