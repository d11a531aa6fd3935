package cn.alvotro.smartkits.device;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.device.DeviceTabSupport.click;
import static cn.alvotro.smartkits.device.DeviceTabSupport.guardian;
import static cn.alvotro.smartkits.device.DeviceTabSupport.loggedIn;
import static cn.alvotro.smartkits.device.DeviceTabSupport.open;
import static cn.alvotro.smartkits.device.DeviceTabSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.HeightWeightActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei_tab1;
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
		assertEquals("120cm", ((TextView) a.findViewById(R.id.shenggaoText)).getText().toString());
		assertEquals("爸爸", ((TextView) a.findViewById(R.id.chenghutext)).getText().toString());

		EditText nick = (EditText) a.findViewById(R.id.bind_nickname);
		nick.setText("小明明");
		nick.getOnFocusChangeListener().onFocusChange(nick, false);
		idleUntil(() -> "小明明".equals(d.optString("nickname")));

		click(a, R.id.tv_setting_shengri);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2015, 5, 13);
		press(DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> "2015-06-13".equals(d.optString("birthday")));

		click(a, R.id.tv_setting_shenggao);
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(HeightWeightActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("120cm", asked.getStringExtra("height"));
		shadowOf(a).receiveResult(asked, 8, new Intent().putExtra("height", "125").putExtra("weight", "27"));
		idleUntil(() -> "125".equals(d.optString("height")) && "27".equals(d.optString("weight")));

		click(a, R.id.gril);
		idleUntil(() -> "0".equals(d.optString("sex")));

		click(a, R.id.view_switch_shengdian);
		idleUntil(() -> "2".equals(d.optString("mode")));
		click(a, R.id.view_switch_yejian);
		idleUntil(() -> "1".equals(d.optString("sleepmode")));
		assertTrue(on(R.id.view_switch_yejian, a));

		// flight mode: the wheels' defaults (3 h 30 min) become the time it ends
		long before = System.currentTimeMillis() / 1000;
		click(a, R.id.view_switch_feixing);
		press(DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> "1".equals(d.optString("flymode")));
		long ends = Long.parseLong(d.getString("flytime"));
		assertTrue(ends >= before + 12600 && ends <= before + 12660);
		click(a, R.id.view_switch_feixing);
		assertEquals("飞行模式无法取消", ShadowToast.getTextOfLatestToast());
		assertTrue(on(R.id.view_switch_feixing, a));

		// read back: the tab opened again shows what the server now holds
		open(s, "1", 1);
		SheBei_tab1 b = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		assertEquals("小明明", ((EditText) b.findViewById(R.id.bind_nickname)).getText().toString());
		assertEquals("2015-06-13", ((TextView) b.findViewById(R.id.shengritext)).getText().toString());
		assertEquals("125cm", ((TextView) b.findViewById(R.id.shenggaoText)).getText().toString());
		assertEquals(0, b.findViewById(R.id.grilgou).getVisibility());
		assertTrue(on(R.id.view_switch_shengdian, b) && on(R.id.view_switch_yejian, b) && on(R.id.view_switch_feixing, b));
		assertTrue(((TextView) b.findViewById(R.id.feixingtishi2)).getText().toString().endsWith("将自动结束"));
	}

	@Test
	public void failedSwitchRollsBack() throws Exception {
		StubServer s = loggedIn(1);
		JSONObject d = s.find("devices", "id", "1");
		d.put("online", "0");
		d.put("mode", "2");
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		assertTrue(on(R.id.view_switch_shengdian, a));
		click(a, R.id.view_switch_shengdian);
		idleUntil(() -> "设备不在线，设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(on(R.id.view_switch_shengdian, a));
		assertEquals("2", BabyDetil.shebei.getMode());
		click(a, R.id.view_switch_yejian);
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(on(R.id.view_switch_yejian, a));
		assertEquals("2", d.getString("mode"));
		assertFalse(d.has("sleepmode"));
	}

	@Test
	public void unboundDeviceRefusesEdits() throws Exception {
		StubServer s = loggedIn(1);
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
	public void firstGuardianUnbindsHandingOverThenRebinds() throws Exception {
		StubServer s = loggedIn(1);
		open(s, "1", 1);
		SheBei_tab1 a = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		click(a, R.id.jichubangding);
		press(DialogInterface.BUTTON_NEGATIVE); // "确定"
		idleUntil(a::isFinishing);
		assertEquals("0", guardian(s, "1", 1).getString("status"));
		assertEquals("1", guardian(s, "1", 2).getString("isfirst"));

		// rebinding while another guardian is first: a request waiting for them
		open(s, "1", 1);
		SheBei_tab1 b = Robolectric.buildActivity(SheBei_tab1.class).setup().get();
		click(b, R.id.jichubangding);
		idleUntil(b::isFinishing);
		assertEquals("2", guardian(s, "1", 1).getString("status"));
	}
}
