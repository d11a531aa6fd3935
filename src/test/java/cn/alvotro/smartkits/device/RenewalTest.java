/*
 * Runs the renewal screens against a StubServer and the payment SDK classes on the test classpath.
 * WXAPIFactory.SENT and PayTask.ORDERS record what was sent, and PayTask.payNextForTest makes the
 * next Alipay payment succeed. pay waits for three pay methods, picks one and the first plan
 * through wheel dialogs, then confirms. Each test checks the order row, the toast and whether the
 * device's validity moved. SheBei_tab4 takes its device from BabyDetil.shebei set by open.
 * SheBei4_tuiSong gets NOTICE and id extras and loads the device itself, shown by the wait for its
 * title.
 */
package cn.alvotro.smartkits.device;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.device.DeviceTabSupport.click;
import static cn.alvotro.smartkits.device.DeviceTabSupport.dialogView;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static cn.alvotro.smartkits.device.DeviceTabSupport.open;
import static cn.alvotro.smartkits.device.DeviceTabSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei4_tuiSong;
import cn.alvotro.smartkits.SheBei_tab4;
import cn.alvotro.smartkits.util.view.WheelView;
import stubserver.StubServer;

/** Renewal: plans, pay method and plan pickers, the order; the billing stand-ins answer unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class RenewalTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a pay method (wheel index) and the first plan, then confirms. */
	private static void pay(Activity a, int method) throws Exception {
		// PLANETS_pay is the screen's list of pay methods; waiting for three entries makes sure
		// the wheel is filled before a method is picked.
		idleUntil(() -> ReflectionHelpers.<List<?>>getField(a, "PLANETS_pay").size() == 3);
		click(a, R.id.tv_setting_pay);
		((WheelView) dialogView(R.id.wheel_view_wv)).setSeletion(method);
		press(DialogInterface.BUTTON_POSITIVE);
		click(a, R.id.tv_setting_paytype);
		// Confirming without moving the wheel keeps the first plan, shown as "30元".
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("30元", text(a, R.id.paytypeText));
		click(a, R.id.reset_queren_btn);
	}

	@Test
	public void wechatAnswersNotInstalled() throws Exception {
		StubServer s = loggedIn(1);
		open(s, "1", 1);
		SheBei_tab4 a = Robolectric.buildActivity(SheBei_tab4.class).setup().get();
		assertEquals("期限:\t2027-12-31", text(a, R.id.qixian));
		assertEquals("小明", text(a, R.id.baby_title));
		// SENT is static and shared between tests, so the new request is found by counting from
		// its current size.
		int sent = WXAPIFactory.SENT.size();

		pay(a, 1);
		idleUntil(() -> WXAPIFactory.SENT.size() == sent + 1);
		JSONObject order = s.table("orders").getJSONObject(0);
		PayReq req = (PayReq) WXAPIFactory.SENT.get(sent);
		// The prepay id sent is "wx" followed by the order's out_trade_no.
		assertEquals("wx" + order.getString("out_trade_no"), req.prepayId);
		assertEquals("3", order.getString("paytype"));
		// After the failed payment the confirm button is clickable again, the order stays at
		// status "0", and the validity is unchanged.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.reset_queren_btn).isClickable());
		assertEquals("0", order.getString("status"));
		assertEquals("2027-12-31", s.find("devices", "id", "1").getString("validity"));
	}

	/** Opened by the renewal reminder's button in the message center (same extras). */
	@Test
	public void alipayFromReminderUnpaidKeepsValidityPaidExtendsIt() throws Exception {
		StubServer s = loggedIn(1);
		// d is the server's stored row, so it shows later changes without another lookup.
		JSONObject d = s.find("devices", "id", "2");
		SheBei4_tuiSong a = Robolectric.buildActivity(SheBei4_tuiSong.class,
				new Intent().putExtra("NOTICE", true).putExtra("id", "2")).setup().get();
		idleUntil(() -> "小红".equals(text(a, R.id.baby_title)));
		assertEquals("期限:\t2027-06-30", text(a, R.id.qixian));

		pay(a, 0);
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = s.table("orders").getJSONObject(0);
		assertEquals("0", order.getString("status"));
		assertEquals("2", order.getString("paytype"));
		// The last Alipay order string contains this order's trade number.
		assertTrue(PayTask.ORDERS.get(PayTask.ORDERS.size() - 1).contains(order.getString("out_trade_no")));
		assertEquals("2027-06-30", d.getString("validity"));
		// Reminder message "2" keeps status "0" while nothing is paid.
		assertEquals("0", s.find("messages", "id", "2").getString("status"));
		assertTrue(a.findViewById(R.id.reset_queren_btn).isClickable());

		// Only the next Alipay payment succeeds; the second pay creates a second order at index 1.
		PayTask.payNextForTest();
		pay(a, 0);
		// The first plan adds three months: 2027-06-30 becomes 2027-09-30, and the screen shows it
		// without being reopened.
		idleUntil(() -> "期限:\t2027-09-30".equals(text(a, R.id.qixian)));
		assertEquals("2027-09-30", d.getString("validity"));
		assertEquals("1", s.table("orders").getJSONObject(1).getString("status"));
		// Only the new order is marked paid; the failed first order keeps status "0".
		assertEquals("0", order.getString("status"));
		assertEquals("1", s.find("messages", "id", "2").getString("status")); // 已充值
	}
}
