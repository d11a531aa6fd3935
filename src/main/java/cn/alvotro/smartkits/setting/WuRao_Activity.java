/*
 * Loads and edits the device's do-not-disturb window for the logged-in user. onCreate shows a
 * loading dialog and posts the user id and the DES-encrypted device ID to the device_init URL. The
 * reply sets the switch, the visible time row and the shared free_starttime/free_endtime fields.
 * Turning the switch on or confirming the hour picker posts a start/end hour with freemodel 1, and
 * turning it off posts empty times with freemodel 0, both to the device_editInfo URL. wuraotext
 * always holds "start至end", which the picker parses back to choose its initial wheel positions.
 */
package cn.alvotro.smartkits.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.loading.SpotsDialog;
import cn.alvotro.smartkits.util.view.SwitchView;
import cn.alvotro.smartkits.util.view.WheelView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuRao_Activity extends BaseActivity implements View.OnClickListener {
	private RequestQueue queue;
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;

	private SwitchView view_switch;
	private RelativeLayout update_pass_bb;

	private int uid;
	private TextView wuraotext;
	/**
	 * Full URL for saving the do-not-disturb setting, built in onCreate from the domain resource
	 * plus a path resource.
	 */
	private String device_editInfo = "";// 设置免打扰
	/**
	 * Full URL for loading the current setting, built the same way.
	 */
	private String device_init = "";// 消息通知

	private String miyao = "YOUR_DES_KEY";// 密钥
	/**
	 * Holds the raw device ID until the first load request replaces it with its encrypted form.
	 */
	private String udid = "";// 设备唯一标识 IMEI码
	private SpotsDialog spotsDialog;

	/**
	 * Last known window bounds, shared by the load reply, the switch listener and the picker
	 * dialog; empty means nothing is known yet.
	 */
	private String free_starttime = "";
	private String free_endtime = "";

	/**
	 * The picker lists one entry per whole hour, so an hour number is also its index in this
	 * array.
	 */
	private static final String[] HOURS = { "00:00", "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
			"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };

	WheelView wv;
	WheelView wv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wurao_activity);
		spotsDialog = new SpotsDialog(this);
		spotsDialog.show();
		udid = getImei();
		device_editInfo = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_editInfo);
		device_init = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_init);

		queue = Volley.newRequestQueue(this);
		SharedPreferences pre = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Falls back to -1 when no user is stored, and that value is still sent as master_id.
		uid = pre.getInt("uid", -1);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		comon_top_title.setText("消息与通知");

		update_pass_bb = (RelativeLayout) findViewById(R.id.update_pass_bb);
		update_pass_bb.setOnClickListener(this);
		getXinxiVolley();
		wuraotext = (TextView) findViewById(R.id.wuraotext);
		view_switch = (SwitchView) findViewById(R.id.view_switch);
		// Starts off and hides the time row; only a load reply with freemode "1" turns it on.
		view_switch.setState(false);
		update_pass_bb.setVisibility(View.INVISIBLE);
		view_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				view_switch.toggleSwitch(true);
				update_pass_bb.setVisibility(View.VISIBLE);
				// Without known bounds, a window of 22:00 to 06:00 is used and sent.
				if ("".equals(free_starttime) || "".equals(free_endtime)) {
					free_starttime = "22:00";
					free_endtime = "06:00";
				}
				wuraotext.setText(free_starttime + "至" + free_endtime);
				wuRaoByVolley(free_starttime, free_endtime, 1);
			}

			@Override
			public void toggleToOff() {
				view_switch.toggleSwitch(false);
				update_pass_bb.setVisibility(View.INVISIBLE);
				wuRaoByVolley("", "", 0);
			}
		});

	}

	public String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId(); // IMEI码
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rel_base_left:
			finish();
			break;
		case R.id.update_pass_bb:

			// Index 3 ("03:00") is the default wheel position when no window is shown yet.
			int startHour = 3;
			int endHour = 3;
			String mytext = wuraotext.getText().toString();
			if (!"".equals(mytext)) {
				// Example: "22:00至06:00" splits into "22:00" and "06:00", and the hour parts give
				// 22 and 6, which are the indexes of those entries in HOURS.
				String[] mytextarr = mytext.split("至");
				startHour = Integer.parseInt(mytextarr[0].split(":")[0]);
				endHour = Integer.parseInt(mytextarr[1].split(":")[0]);
			}
			View outerView = LayoutInflater.from(this).inflate(
					R.layout.timer_view, null);
			TextView hourtext = (TextView) outerView
					.findViewById(R.id.hourtext);
			hourtext.setText("至");
			wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
			wv.setOffset(2);
			wv.setItems(Arrays.asList(HOURS));
			wv.setSeletion(startHour);
			wv2 = (WheelView) outerView.findViewById(R.id.wheel_view_wv2);
			wv2.setOffset(2);
			wv2.setItems(Arrays.asList(HOURS));
			wv2.setSeletion(endHour);

			new AlertDialog.Builder(this)
					.setTitle("请设置生效时间")
					.setView(outerView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 发送信息
							free_starttime = wv.getSeletedItem();
							free_endtime = wv2.getSeletedItem();
							wuraotext.setText(wv.getSeletedItem() + "至"
									+ wv2.getSeletedItem());
							wuRaoByVolley(wv.getSeletedItem(),
									wv2.getSeletedItem(), 1);

						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling keeps the previous window and sends nothing.
									return;
								}
							}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取信息中心
	 */
	public void getXinxiVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				// This callback only hides the loading dialog here.
				spotsDialog.dismiss();
			}

			@Override
			public void refreshView(String response) {

				try {
					JSONObject responseJson = new JSONObject(response);

					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {

						JSONObject jsonObj = responseJson.getJSONObject("data");

						String freemode = jsonObj.getString("freemode");
						// The fields are overwritten even when freemode is not "1", so a later
						// switch-on reuses the server's times.
						free_starttime = jsonObj.getString("free_starttime");
						free_endtime = jsonObj.getString("free_endtime");
						if ("1".equals(freemode)) {
							if ("".equals(free_starttime)
									|| "".equals(free_endtime)) {
								wuraotext.setText("");
							} else {
								wuraotext.setText(free_starttime + "至"
										+ free_endtime);
							}

							view_switch.setState(true);
							update_pass_bb.setVisibility(View.VISIBLE);
						}
						spotsDialog.dismiss();

					} else {
						spotsDialog.dismiss();
						String msg = responseJson.getString("msg");
						Toast.makeText(WuRao_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					spotsDialog.dismiss();
					e.printStackTrace();
					Toast.makeText(WuRao_Activity.this,
							"SettingActivity服务器返回不正确Json",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Map<String, String> getmap() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");

				try {
					// The encrypted result replaces udid before it is sent.
					udid = new DESUtil(miyao).encrypt(udid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("udid", udid);

				Log.i("appdev", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, device_init);
	}

	/**
	 * 免打扰
	 */
	public void wuRaoByVolley(final String free_starttime,
			final String free_endtime, final int freemodel) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {

				try {
					JSONObject responseJson = new JSONObject(response);

					int errcode = responseJson.getInt("errcode");
					// A successful save changes nothing on screen; only a nonzero errcode shows
					// the server's message.
					if (errcode == 0) {

					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(WuRao_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuRao_Activity.this,
							"MessageCenterActivity服务器返回不正确Json",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Map<String, String> getmap() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("free_starttime", free_starttime);
				map.put("free_endtime", free_endtime);
				map.put("freemodel", freemodel + "");

				Log.i("appdev", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, device_editInfo);
	}

}
