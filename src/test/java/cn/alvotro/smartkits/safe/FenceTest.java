/*
 * Drives the fence list and the add or edit fence screen against a stub server. Each test logs in
 * through SafeSupport and starts Safe_weilanActivity or AddSafe_activity with intent extras. It
 * then clicks views and waits with idleUntil until the asynchronous replies reach the UI. Finally
 * it checks both the screen and the rows the stub server now holds. Some tests set
 * NotificationService.x and y as the phone fix before a screen opens, and SafeSupport resets them
 * to zero in setUp.
 */
package cn.alvotro.smartkits.safe;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.AddSafe_activity;
import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.Safe_weilanActivity;
import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.model.Weilan;
import cn.alvotro.smartkits.util.NotificationService;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import stubserver.StubServer;

/** The fence list, its filters and swipe-delete, and adding or editing a fence. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

	/**
	 * Stub server from the login in setUp; tests read its tables to see what a screen saved or
	 * deleted, and change them to make the server refuse.
	 */
	private StubServer s;

	@Before
	public void setUp() throws Exception {
		// Logs in as account 1 and clears the static device, phone fix and cache, so nothing from
		// an earlier test leaks in.
		s = SafeSupport.loggedIn(1);
	}

	/**
	 * Starts the fence list for a device, with the device position passed as string extras, and
	 * runs it through setup(). The rows load asynchronously, so callers wait on the adapter count
	 * before touching them.
	 */
	private static Safe_weilanActivity list(String deviceId) {
		Intent i = new Intent().putExtra("device_id", deviceId).putExtra("pos_x", "39.915").putExtra("pos_y", "116.404");
		return Robolectric.buildActivity(Safe_weilanActivity.class, i).setup().get();
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.safe_weilan);
	}

	/**
	 * Imitates a swipe-delete by building the row's view through the adapter and clicking its
	 * delete button directly, with no gesture. The position counts section headers as rows too.
	 */
	private static void swipeDelete(Activity a, int position) {
		ListView lv = rows(a);
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.item_right).performClick();
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a time button, then sets and confirms the dialog it opened. This relies on the click
	 * showing a TimePickerDialog at once, so that it is ShadowDialog's latest dialog.
	 */
	private static void pickTime(Activity a, int button, int h, int m) {
		a.findViewById(button).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listGroupsFencesFiltersAndOpensARowForEditing() throws Exception {
		Safe_weilanActivity a = list("1");
		ListView lv = rows(a);
		// Five rows in all: two section headers and three fences, in the order the comment below
		// gives.
		idleUntil(() -> lv.getAdapter().getCount() == 5);
		ListAdapter ad = lv.getAdapter();
		// 默认围栏, 家, 学校, 自定义围栏, 少年宫: the headers are not tappable, the fences are
		assertFalse(ad.isEnabled(0));
		assertTrue(ad.isEnabled(1));
		assertFalse(ad.isEnabled(3));
		assertTrue(ad.isEnabled(4));

		// Position 4 is the last fence of the custom section. Clicking it must start the editor
		// with that fence object, type 1 and the same device id.
		lv.performItemClick(ad.getView(4, null, lv), 4, 4);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddSafe_activity.class.getName(), edit.getComponent().getClassName());
		assertEquals("少年宫", ((Weilan) edit.getSerializableExtra("weilan")).getEfence_name());
		assertEquals("1", edit.getStringExtra("type"));
		assertEquals("1", edit.getStringExtra("device_id"));

		// Switching to the other filter reloads the list to a single row, whose editor gets type 2
		// instead of 1.
		a.findViewById(R.id.richang).performClick();
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void swipeDeletesACustomFenceButNotADefaultOne() throws Exception {
		Safe_weilanActivity a = list("1");
		ListView lv = rows(a);
		idleUntil(() -> lv.getAdapter().getCount() == 5);
		// Row 4 is the custom fence with id 3 on the server. After the delete the list reloads to
		// four rows and that server row is gone.
		swipeDelete(a, 4);
		idleUntil(() -> lv.getAdapter().getCount() == 4);
		assertNull(s.find("efences", "id", 3));

		// Row 1 is a default fence: the app refuses with a toast before any request, so server row
		// 1 is still there.
		swipeDelete(a, 1);
		assertEquals("此栏目为默认，不可删除", ShadowToast.getTextOfLatestToast());
		assertNotNull(s.find("efences", "id", 1));
	}

	@Test
	public void deleteIsRefusedForAnUnboundDevice() throws Exception {
		// the app's own check, on the device the details screen holds
		Shebei device = new Shebei();
		device.setId("1");
		device.setStatus("0");
		device.setPos_x("39.915");
		device.setPos_y("116.404");
		// BabyDetil.shebei is static, and a status of 0 on it makes the app refuse locally. It is
		// nulled right after so the next part and later tests are not affected.
		BabyDetil.shebei = device;
		Safe_weilanActivity a = list("1");
		idleUntil(() -> rows(a).getAdapter().getCount() == 5);
		swipeDelete(a, 4);
		assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
		BabyDetil.shebei = null;

		// the server's: account 2's binding to device 1 is still waiting for confirmation
		SafeSupport.loggedIn(2);
		s.where("guardians", "uid", 2).get(0).put("status", "0");
		Safe_weilanActivity b = list("1");
		idleUntil(() -> rows(b).getAdapter().getCount() == 5);
		swipeDelete(b, 4);
		idleUntil(() -> "请先绑定设备".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(s.find("efences", "id", 3));
	}

	@Test
	public void addsAFenceFromDragSearchRadiusTimesAndDaysAndTheListShowsIt() throws Exception {
		// Sets the phone fix that the add screen takes as its first centre; its address then comes
		// from the stub's reverse lookup.
		NotificationService.x = 31.6105;
		NotificationService.y = 120.7968;
		// The list is opened first so the test can later see it reload from the broadcast the add
		// screen sends on save.
		Safe_weilanActivity list = list("1");
		idleUntil(() -> rows(list).getAdapter().getCount() == 5);

		Intent i = new Intent().putExtra("device_id", "1").putExtra("type", "1").putExtra("pos_x", "39.915").putExtra("pos_y", "116.404");
		AddSafe_activity a = Robolectric.buildActivity(AddSafe_activity.class, i).setup().get();
		idleUntil(() -> "学府路18号".equals(text(a, R.id.address)));

		// drag the map: the fence follows the centre and takes its street as name
		map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.612, 120.785)));
		// Dragging the map moves the circle to the new centre and refills the name field with the
		// looked-up address.
		idleUntil(() -> "文化路25号".equals(text(a, R.id.address)));

		// a place search with suggestions
		AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.safe_search);
		search.setText("人民");
		// Suggestions arrive asynchronously, so the test waits until the adapter is set and has
		// entries.
		idleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
		assertEquals("人民公园", search.getAdapter().getItem(0));
		// The GO action searches the typed text. The fence moves to the place found, which is
		// checked through the circle overlay's centre.
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		idleUntil(() -> "公园路2号".equals(text(a, R.id.address)));
		assertEquals(31.6152, SafeSupport.circle(map(a)).getCenter().latitude, 1e-6);

		// the radius buttons work through the layout's onClick
		a.findViewById(R.id.weilanbtn2).performClick();
		Circle c = SafeSupport.circle(map(a));
		// The circle is redrawn at 500 at once on the click, without idling.
		assertEquals(500, c.getRadius());

		pickTime(a, R.id.startTimer, 8, 30);
		pickTime(a, R.id.endTimer, 17, 0);
		a.findViewById(R.id.dataTimer).performClick();
		ListView days = (ListView) a.findViewById(R.id.xingqi);
		// Picks the first and third rows of the week list; the saved value joins them with a
		// space, as the checktimedate assertion shows.
		for (int d : new int[]{0, 2}) days.performItemClick(days.getAdapter().getView(d, null, days), d, d);
		a.findViewById(R.id.weekclose).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.showweek).getVisibility());

		// Save; the screen finishes only after the server has accepted the fence.
		a.findViewById(R.id.rel_base_right).performClick();
		idleUntil(a::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The fence's name is what the search put into the address field, so the row is found by
		// that name. Times are stored zero-padded as HH:mm, for example 8 and 30 become 08:30.
		JSONObject f = s.find("efences", "efence_name", "公园路2号");
		assertEquals("500", f.getString("radius"));
		assertEquals("08:30", f.getString("start_time"));
		assertEquals("17:00", f.getString("end_time"));
		assertEquals("周一 周三", f.getString("checktimedate"));
		assertEquals("1", f.getString("type"));
		assertEquals(31.6152, Double.parseDouble(f.getString("latitude")), 1e-6);
		// the list reloads on the broadcast
		idleUntil(() -> rows(list).getAdapter().getCount() == 6);
	}

	@Test
	public void saveRefusesAMissingNameNoDaysAndAStartAfterTheEnd() throws Exception {
		NotificationService.x = 31.6105;
		NotificationService.y = 120.7968;
		Intent i = new Intent().putExtra("device_id", "1").putExtra("type", "1");
		AddSafe_activity a = Robolectric.buildActivity(AddSafe_activity.class, i).setup().get();
		// Waits for the lookup to fill the name field, then empties it, so the first refusal is
		// for the missing name.
		idleUntil(() -> text(a, R.id.address).length() > 0);
		((EditText) a.findViewById(R.id.address)).setText("");
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals("请输入围栏名称", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.address)).setText("补习班");
		// Only a start time is picked and no day, so the second refusal is for the missing days.
		pickTime(a, R.id.startTimer, 18, 0);
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals("请输入周期", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.dataTimer).performClick();
		ListView days = (ListView) a.findViewById(R.id.xingqi);
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		a.findViewById(R.id.weekclose).performClick();
		// An end of 08:00 before the start of 18:00 gives the third refusal. The screen stays open
		// and nothing is saved under that name.
		pickTime(a, R.id.endTimer, 8, 0);
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals("到达时间不能晚于23:59", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(s.find("efences", "efence_name", "补习班"));
	}

	@Test
	public void editingAFenceWithoutACentreFallsBackToTheDefaultCentreAndSavesTheNewRadius() throws Exception {
		// A default fence with no centre coordinates. The intent also passes empty device
		// coordinates and the phone fix is zero, so the screen must fall back to the fixed centre
		// the assertions pin to six decimals.
		Weilan w = new Weilan();
		w.setId("1");
		w.setType("1");
		w.setIsdefault("1");
		w.setEfence_name("家");
		w.setRadius("300");
		w.setStart_time("07:00");
		w.setEnd_time("18:00");
		w.setChecktimedate("周一");
		Intent i = new Intent().putExtra("weilan", w).putExtra("device_id", "1").putExtra("type", "1")
				.putExtra("pos_x", "").putExtra("pos_y", "");
		AddSafe_activity a = Robolectric.buildActivity(AddSafe_activity.class, i).setup().get();
		Circle c = SafeSupport.circle(map(a));
		assertEquals(31.610517, c.getCenter().latitude, 1e-6);
		assertEquals(120.796795, c.getCenter().longitude, 1e-6);
		// Editing a default fence disables the name field.
		assertFalse(a.findViewById(R.id.address).isEnabled());

		// weilanbtn3 sets radius 1000. Saving writes it while keeping the name and the default
		// flag.
		a.findViewById(R.id.weilanbtn3).performClick();
		a.findViewById(R.id.rel_base_right).performClick();
		idleUntil(a::isFinishing);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		JSONObject f = s.find("efences", "id", 1);
		assertEquals("1000", f.getString("radius"));
		assertEquals("家", f.getString("efence_name"));
		assertEquals("1", f.getString("isdefault"));
	}

	@Test
	public void withoutAPhoneFixANewFenceStartsAndStaysAtTheDevice() throws Exception {
		Intent i = new Intent().putExtra("device_id", "1").putExtra("type", "1").putExtra("pos_x", "39.915").putExtra("pos_y", "116.404");
		// With the phone fix left at zero, the circle starts at the device position from the
		// extras.
		AddSafe_activity a = Robolectric.buildActivity(AddSafe_activity.class, i).setup().get();
		idleUntil(() -> text(a, R.id.address).length() > 0);
		assertEquals(39.915, SafeSupport.circle(map(a)).getCenter().latitude, 1e-6);

		// the current-location button has nothing to go to yet
		a.findViewById(R.id.dingwei_text).performClick();
		idleUntil(() -> true);
		// The location button has no fix to go to, so the centre must still be the device's.
		assertEquals(116.404, SafeSupport.circle(map(a)).getCenter().longitude, 1e-6);
	}

	@Test
	public void editingKeepsTheDraggedCentreWhenTheRadiusChanges() throws Exception {
		Safe_weilanActivity list = list("1");
		ListView lv = rows(list);
		idleUntil(() -> lv.getAdapter().getCount() == 5);
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		// Builds the editor from the exact intent the list fired, so it edits the fence with id 3,
		// as the server check at the end shows.
		AddSafe_activity a = Robolectric.buildActivity(AddSafe_activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.612, 120.785)));
		idleUntil(() -> "文化路25号".equals(text(a, R.id.address)));

		a.findViewById(R.id.weilanbtn3).performClick();
		// A radius change must keep the dragged centre rather than jump back to the fence's stored
		// one.
		idleUntil(() -> SafeSupport.circle(map(a)).getRadius() == 1000);
		assertEquals(31.612, SafeSupport.circle(map(a)).getCenter().latitude, 1e-6);
		// a place search moves the fence and keeps the radius it shows and saves
		AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.safe_search);
		search.setText("人民公园");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		idleUntil(() -> "公园路2号".equals(text(a, R.id.address)));
		// After the search moves the circle, it keeps radius 1000. The saved row holds that radius
		// and the searched latitude.
		assertEquals(1000, SafeSupport.circle(map(a)).getRadius());
		a.findViewById(R.id.rel_base_right).performClick();
		idleUntil(a::isFinishing);
		JSONObject f = s.find("efences", "id", 3);
		assertEquals("1000", f.getString("radius"));
		assertEquals(31.6152, Double.parseDouble(f.getString("latitude")), 1e-6);
	}
}
