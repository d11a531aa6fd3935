/*
 * Tests binding a device with BindSheBeiActivity against the stub server: filling the profile,
 * setting height and weight on HeightWeightActivity's rulers, and an avatar from album pick and
 * crop. After confirming, the test checks the guardian and device rows stored on the server and
 * the device list. open() starts the screen as the first parent of device "3", with a validity
 * period. The other tests cover the rulers alone, refusal of missing fields, a device that already
 * has a guardian, and a failed avatar upload. Results from started activities are fed back with
 * receiveResult in the order the screen starts them.
 */
package cn.alvotro.smartkits.bind;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.bind.BindSupport.confirmText;
import static cn.alvotro.smartkits.bind.BindSupport.guardian;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static cn.alvotro.smartkits.ServerSupport.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.BaByGLActivity;
import cn.alvotro.smartkits.BindSheBeiActivity;
import cn.alvotro.smartkits.HeightWeightActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ViewMainActivity;
import cn.alvotro.smartkits.util.HeightScrollView;
import cn.alvotro.smartkits.util.WheelMenu;
import stubserver.StubServer;

/** The first parent binds a device: profile, rulers, avatar; missing fields are refused; the device then shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	/**
	 * The "first" extra marks the first parent, and "period" is the validity date shown in the
	 * header text.
	 */
	private static BindSheBeiActivity open() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BindSheBeiActivity.class)
				.putExtra("first", "first").putExtra("period", "2027-12-31").putExtra("shebeiId", "3");
		return Robolectric.buildActivity(BindSheBeiActivity.class, in).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The profile as a parent types it in. */
	private static void fill(Activity a) {
		((EditText) a.findViewById(R.id.bind_nickname)).setText("小明");
		((TextView) a.findViewById(R.id.shengritext)).setText("2015-05-01");
		((TextView) a.findViewById(R.id.chenghutext)).setText("叔叔");
		((TextView) a.findViewById(R.id.shenggaoText)).setText("120cm");
		((TextView) a.findViewById(R.id.tizhongtext)).setText("25kg");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstParentBindsAndSeesTheDevice() throws Exception {
		StubServer s = loggedIn(3);
		// External storage is reported as mounted before the screen opens, for the avatar steps
		// below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BindSheBeiActivity a = open();
		ShadowActivity sa = shadowOf(a);
		assertEquals("您是第一位绑定系统的家长，设备有效期2027-12-31", text(a, R.id.bindView_text));
		((EditText) a.findViewById(R.id.bind_nickname)).setText("小刚");

		a.findViewById(R.id.tv_setting_shengri).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the field shows 2016-03-09.
		date.updateDate(2016, 2, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2016-03-09", text(a, R.id.shengritext));

		a.findViewById(R.id.tv_setting_chenghu).performClick();
		confirmText("爸爸");
		assertEquals("爸爸", text(a, R.id.chenghutext));

		// The rulers: 120 cm and 25 kg, at 6.6 dp a unit from 200 cm at the top and 5 kg at the left.
		a.findViewById(R.id.tv_setting_shenggao).performClick();
		// The ruler screen is started for a result; its intent is used to build it and later to
		// return its result.
		ShadowActivity.IntentForResult hw = sa.getNextStartedActivityForResult();
		HeightWeightActivity h = Robolectric.buildActivity(HeightWeightActivity.class, hw.intent).setup().get();
		idle();
		float density = h.getResources().getDisplayMetrics().density;
		((HeightScrollView) h.findViewById(R.id.heightweight_scrollview)).scrollTo(0, (int) (529 * density));
		((WheelMenu) h.findViewById(R.id.weight_scrollview)).scrollTo((int) (133 * density), 0);
		assertEquals("120", text(h, R.id.heightweight_tv_height));
		assertEquals("25", text(h, R.id.heightweight_tv_weight));
		h.findViewById(R.id.rel_base_right).performClick();
		assertTrue(h.isFinishing());
		// Hands the ruler screen's own result code and intent back to the bind screen, which then
		// fills in the cm and kg fields.
		sa.receiveResult(hw.intent, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		assertEquals("120cm", text(a, R.id.shenggaoText));
		assertEquals("25kg", text(a, R.id.tizhongtext));

		// Avatar: album pick, then the system crop hands back a 225x225 bitmap.
		a.findViewById(R.id.upload_img).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The album is opened first; its chosen image URI then leads to the crop request.
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap face = Bitmap.createBitmap(225, 225, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));

		a.findViewById(R.id.reset_queren_btn).performClick();
		// Saving is asynchronous: the profile and avatar go to the server, then the screen
		// finishes.
		idleUntil(a::isFinishing);
		Intent main = sa.getNextStartedActivity();
		assertEquals(ViewMainActivity.class.getName(), main.getComponent().getClassName());
		// The main tabs get a bundle whose "phone" value is the logged-in uid, 3.
		assertEquals(3, main.getBundleExtra("cn.alvotro.smartkits.ViewMain.phone").getInt("phone"));

		JSONObject g = guardian(s, "3", 3);
		// Being the first guardian is recorded as isfirst "1".
		assertEquals("1", g.getString("isfirst"));
		assertEquals("爸爸", g.getString("appellation"));
		JSONObject d = s.find("devices", "id", "3");
		assertEquals("小刚", d.getString("nickname"));
		assertEquals("2016-03-09", d.getString("birthday"));
		assertEquals("120", d.getString("height"));
		assertEquals("25", d.getString("weight"));
		// Sex was never touched in the test, so this is the screen's default, sent as "1".
		assertEquals("1", d.getString("sex"));
		// The face path stored on the device row must name a file the stub server has saved.
		assertTrue(s.file(d.getString("face")).isFile());

		BaByGLActivity list = Robolectric.buildActivity(BaByGLActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.myshebei);
		// uid 3 has only the newly bound device.
		idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.babygl_name);
		assertEquals("小刚", name.getText().toString());
	}

	@Test
	public void rulersStartAtTheGivenHeightAndWeight() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HeightWeightActivity.class)
				.putExtra("height", "120cm").putExtra("weight", "25kg").putExtra("sex", "1");
		HeightWeightActivity h = Robolectric.buildActivity(HeightWeightActivity.class, in).setup().get();
		idle();
		assertEquals("120", text(h, R.id.heightweight_tv_height));
		assertEquals("25", text(h, R.id.heightweight_tv_weight));
		h.findViewById(R.id.rel_base_right).performClick();
		// Confirming the rulers returns result code 8 with the weight as an extra, the numeric
		// part of "25kg".
		assertEquals(8, shadowOf(h).getResultCode());
		assertEquals("25", shadowOf(h).getResultIntent().getStringExtra("weight"));
	}

	@Test
	public void missingFieldsAreRefused() throws Exception {
		StubServer s = loggedIn(3);
		BindSheBeiActivity a = open();
		// Leaving the height/weight screen with back is no avatar change.
		a.findViewById(R.id.tv_setting_tizhong).performClick();
		// Backing out of the ruler screen gives RESULT_CANCELED with no intent, and the screen
		// must show no toast for it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.reset_queren_btn).performClick();
		// Fields are checked in order: first the nickname, then, once it is typed, the birthday;
		// each refusal stops before any request.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.bind_nickname)).setText("小刚");
		a.findViewById(R.id.reset_queren_btn).performClick();
		assertEquals("请输入生日", ShadowToast.getTextOfLatestToast());
		idle();
		assertFalse(a.isFinishing());
		// No guardian row was written for uid 3.
		assertNull(guardian(s, "3", 3));
	}

	@Test
	public void secondBindOfAGuardedDeviceIsRefused() throws Exception {
		StubServer s = loggedIn(3);
		// Without the "first" extra, and for device "1", which the seed already gives a guardian,
		// the server refuses the bind.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BindSheBeiActivity.class).putExtra("shebeiId", "1");
		BindSheBeiActivity a = Robolectric.buildActivity(BindSheBeiActivity.class, in).setup().get();
		fill(a);
		a.findViewById(R.id.reset_queren_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该设备已有监护人，请申请加入", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The refused bind left no guardian row for uid 3.
		assertNull(guardian(s, "1", 3));
	}

	@Test
	public void aFailedAvatarUploadIsShown() throws Exception {
		StubServer s = loggedIn(3);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BindSheBeiActivity a = open();
		ShadowActivity sa = shadowOf(a);
		fill(a);
		a.findViewById(R.id.upload_img).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(225, 225, Bitmap.Config.ARGB_8888)));
		// The server is stopped only after the avatar is chosen, so the failure comes at the
		// upload on confirm.
		offline();
		a.findViewById(R.id.reset_queren_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A failed avatar upload stops the bind: the screen stays open and no guardian row is
		// written.
		assertNull(guardian(s, "3", 3));
	}
}
