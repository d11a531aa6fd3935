/*
 * Tests the device profile tab SheBei_tab1 against a StubServer. Each edit (nickname, birthday,
 * height and weight, sex, avatar and the three switches) is checked in the server's device row d.
 * A second tab, built after a fresh open, must then show the stored values. Other tests cover
 * switches that fail while the device is offline, a guardian with status "0" being refused, and an
 * unbind by the first guardian, who picks a successor. A later rebind becomes a request to that
 * successor. on reads a switch's private state field, so the checks see what the switch holds
 * rather than what it draws.
 */
package cn.alvotro.smartkits.device;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.device.DeviceTabSupport.click;
import static cn.alvotro.smartkits.device.DeviceTabSupport.dialogView;
import static cn.alvotro.smartkits.device.DeviceTabSupport.guardian;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static cn.alvotro.smartkits.device.DeviceTabSupport.open;
import static cn.alvotro.smartkits.device.DeviceTabSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.HeightWeightActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei_tab1;
import cn.alvotro.smartkits.util.view.WheelView;
import stubserver.StubServer;

/** The profile tab: edits stored on the device and read back, switches, unbind and rebind. */
@RunWith(RobolectricTestRunner.class)
public class SheBeiTab1Test {

	private static boolean on(int id, SheBei_tab1 a) {
		return ReflectionHelpers.<Boolean>getField(a.findViewById(id), "state");
	}

	@Test
	public void profileEditsAndSwitchesStoredAndReadBack() throws Exception {
		StubServer s = loggedIn(1);
		JSONObject d = s.find("devices", "id", "1");
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		// The shown height has "cm" appended; the server stores only the number ("125" below is
		// shown as "125cm").
		assertEquals("120cm", ((TextView) a.findViewById(R.id.shenggaoText)).getText().toString());
		assertEquals("爸爸", ((TextView) a.findViewById(R.id.chenghutext)).getText().toString());

		EditText nick = (EditText) a.findViewById(R.id.bind_nickname);
		nick.setText("小明明");
		// The nickname is saved when the field loses focus; the listener is called directly
		// because focus never moves in the test.
		nick.getOnFocusChangeListener().onFocusChange(nick, false);
		idleUntil(() -> "小明明".equals(d.optString("nickname")));

		click(a, R.id.tv_setting_shengri);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 5 is June and the stored birthday is 2015-06-13.
		picker.updateDate(2015, 5, 13);
		press(DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> "2015-06-13".equals(d.optString("birthday")));

		click(a, R.id.tv_setting_shenggao);
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(HeightWeightActivity.class.getName(), asked.getComponent().getClassName());
		// The height screen gets the current height as shown, including "cm".
		assertEquals("120cm", asked.getStringExtra("height"));
		// Delivers the height screen's result with request code 8; the values sent back are stored
		// without a unit.
		shadowOf(a).receiveResult(asked, 8, new Intent().putExtra("height", "125").putExtra("weight", "27"));
		idleUntil(() -> "125".equals(d.optString("height")) && "27".equals(d.optString("weight")));

		click(a, R.id.gril);
		idleUntil(() -> "0".equals(d.optString("sex")));

		// avatar: album pick, crop, upload; the stored path goes out with the sex
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.upload_img);
		press(DialogInterface.BUTTON_POSITIVE); // "相册"
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop screen returns its bitmap in the "data" extra. The upload stores a path
		// starting with "face/", and a file exists there on the server.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(225, 225, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> d.optString("face").startsWith("face/"));
		assertTrue(s.file(d.getString("face")).isFile());

		click(a, R.id.view_switch_shengdian);
		// Turning this switch on stores mode "2".
		idleUntil(() -> "2".equals(d.optString("mode")));
		click(a, R.id.view_switch_yejian);
		// The switch shows on only after the server accepts the change, so the test waits for it
		// instead of asserting at once.
		idleUntil(() -> on(R.id.view_switch_yejian, a)); // set once the server agrees
		assertEquals("1", d.getString("sleepmode"));

		// flight mode: the wheels' defaults (3 h 30 min) become the time it ends
		long before = System.currentTimeMillis() / 1000;
		click(a, R.id.view_switch_feixing);
		press(DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> "1".equals(d.optString("flymode")));
		long ends = Long.parseLong(d.getString("flytime"));
		assertTrue(ends >= before + 12600 && ends <= before + 12660);
		click(a, R.id.view_switch_feixing);
		// Once on, flight mode cannot be turned off from this tab: a toast is shown and the switch
		// stays on.
		assertEquals("飞行模式无法取消", ShadowToast.getTextOfLatestToast());
		assertTrue(on(R.id.view_switch_feixing, a));

		// read back: the tab opened again shows what the server now holds
		open(s, "1", 1);
		SheBei_tab1 b = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		assertEquals("小明明", ((EditText) b.findViewById(R.id.bind_nickname)).getText().toString());
		assertEquals("2015-06-13", ((TextView) b.findViewById(R.id.shengritext)).getText().toString());
		assertEquals("125cm", ((TextView) b.findViewById(R.id.shenggaoText)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.grilgou).getVisibility());
		// The avatar view's tag holds the stored path.
		assertEquals(d.getString("face"), b.findViewById(R.id.griluserid).getTag());
		assertTrue(on(R.id.view_switch_shengdian, b) && on(R.id.view_switch_yejian, b) && on(R.id.view_switch_feixing, b));
		assertTrue(((TextView) b.findViewById(R.id.feixingtishi2)).getText().toString().endsWith("将自动结束"));
	}

	@Test
	public void failedSwitchRollsBack() throws Exception {
		StubServer s = loggedIn(1);
		JSONObject d = s.find("devices", "id", "1");
		// With the device offline the server refuses settings, and the toast below reports it.
		d.put("online", "0");
		d.put("mode", "2");
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		assertTrue(on(R.id.view_switch_shengdian, a));
		click(a, R.id.view_switch_shengdian);
		idleUntil(() -> "设备不在线，设置失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the switch returns to on and the model keeps mode "2".
		assertTrue(on(R.id.view_switch_shengdian, a));
		assertEquals("2", BabyDetil.shebei.getMode());
		click(a, R.id.view_switch_yejian);
		// The second failure's toast makes the count 2; the switch stays off and nothing is
		// stored.
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(on(R.id.view_switch_yejian, a));
		assertEquals("2", d.getString("mode"));
		assertFalse(d.has("sleepmode"));

		// flight mode shorter than 10 minutes is refused before anything is sent
		click(a, R.id.view_switch_feixing);
		((WheelView) dialogView(R.id.wheel_view_wv)).setSeletion(0);
		((WheelView) dialogView(R.id.wheel_view_wv2)).setSeletion(0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("最小设置时间10分钟", ShadowToast.getTextOfLatestToast());
		assertFalse(on(R.id.view_switch_feixing, a));
		assertFalse(d.has("flymode"));
	}

	@Test
	public void unboundDeviceRefusesEdits() throws Exception {
		StubServer s = loggedIn(1);
		// Status "0" for this guardian means unbound: the tab offers rebinding and refuses edits,
		// and no date dialog opens.
		guardian(s, "1", 1).put("status", "0");
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		assertEquals("重新绑定设备", ((TextView) a.findViewById(R.id.jichubangding)).getText().toString());
		click(a, R.id.view_switch_shengdian);
		assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_setting_shengri);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstGuardianUnbindsPickingSuccessorThenRebinds() throws Exception {
		StubServer s = loggedIn(1);
		// Adds uid 3 as a guardian who is not first, so uid 1 has two other guardians, uids 2 and
		// 3.
		s.table("guardians").put(new JSONObject().put("device_id", "1").put("uid", 3).put("appellation", "奶奶")
				.put("isfirst", "0").put("status", "1"));
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		click(a, R.id.jichubangding);
		press(DialogInterface.BUTTON_NEGATIVE); // "确定"
		// more than one other guardian: the dialog lists them (the first preselected); pick the second
		idleUntil(() -> dialogView(R.id.jianhuren_list) != null
				&& ((ListView) dialogView(R.id.jianhuren_list)).getAdapter() != null);
		ListView others = (ListView) dialogView(R.id.jianhuren_list);
		assertEquals(2, others.getAdapter().getCount());
		// a row that showed a guardian's photo, reused for one without a photo, shows the default one
		ImageView img = (ImageView) others.getAdapter().getView(0, null, others).findViewById(R.id.jianhurenimg);
		// Gives row 0's image a bitmap, then reuses that row view for row 1; row 1 has no photo,
		// so the image must fall back to empty_photo.
		img.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		others.getAdapter().getView(1, (View) img.getParent(), others);
		assertEquals(R.drawable.empty_photo, shadowOf(img.getDrawable()).getCreatedFromResId());
		// Position 1 is the second listed guardian, uid 3, who becomes first below.
		others.performItemClick(null, 1, 1);
		dialogView(R.id.confirm).performClick();
		idleUntil(a::isFinishing);
		// After the unbind, uid 1 has status "0", uid 3 is first and uid 2 is still not first.
		assertEquals("0", guardian(s, "1", 1).getString("status"));
		assertEquals("1", guardian(s, "1", 3).getString("isfirst"));
		assertEquals("0", guardian(s, "1", 2).getString("isfirst"));

		// rebinding while another guardian is first: a request waiting for them
		open(s, "1", 1);
		SheBei_tab1 b = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		click(b, R.id.jichubangding);
		idleUntil(b::isFinishing);
		// Rebinding while uid 3 is first sets uid 1's status to "2" and leaves a type "4" message
		// for uid 3 with master_id 1.
		assertEquals("2", guardian(s, "1", 1).getString("status"));
		JSONObject request = s.find("messages", "uid", 3); // for the first guardian to approve
		assertEquals("4", request.getString("type"));
		assertEquals("1", request.getString("master_id"));
	}
}
