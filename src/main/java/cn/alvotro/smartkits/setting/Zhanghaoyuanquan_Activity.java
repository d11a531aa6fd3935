/*
 * An account-and-security settings screen. It reads the two position flags, the nickname and a
 * network flag from the launching intent, shows them on switches, and stores them in the "user"
 * preferences. Each change to a position switch is posted to the server's device_editInfo endpoint
 * through VolleyUtil, keyed by the stored uid. The gesture-password switch hands off to
 * ShouShi_Activity and reads the outcome back in onActivityResult. Nickname edits return under
 * request code 7 and are written into the launching intent, so back_finish hands them back with
 * result code 8.
 */
package cn.alvotro.smartkits.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.ChangeActivity;
import cn.alvotro.smartkits.MainActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.ViewMainActivity;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.view.SwitchView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Zhanghaoyuanquan_Activity extends BaseActivity implements
		View.OnClickListener {

	private RequestQueue queue;
	private SharedPreferences sharedPre;
	/**
	 * Read from preferences in onCreate; it is -1 when no "uid" is stored, and is then sent to the
	 * server as the string "-1".
	 */
	private int uid;

	private RelativeLayout update_pass_bb, tv_zhanghao_shoushi;
	private Button more_setting_btn_exit;

	private RelativeLayout update_name_bb;

	private TextView comon_top_title;

	private RelativeLayout rel_base_left;

	/**
	 * Filled in onCreate as the domain string resource followed by "device_editInfo".
	 */
	private String post_url = "";

	/**
	 * Hold the "0"/"1" values passed in the launching intent; they are null when the extra is
	 * absent.
	 */
	private String isShowMyPosition = "", isReturnMyPosition = "";

	private SwitchView view_switch, view_switch_father, view_switch_map;

	private String nickname = "";

	private Intent intent;
	/**
	 * When false, both position switches refuse every change and show a toast instead; a missing
	 * extra counts as true.
	 */
	private boolean iswangluo = true;

	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static Activity myzhanghao_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghaoyuanquan);
		intent = getIntent();
		isReturnMyPosition = intent.getStringExtra("isReturnMyPosition");
		isShowMyPosition = intent.getStringExtra("isShowMyPosition");
		nickname = intent.getStringExtra("nickname");
		iswangluo = intent.getBooleanExtra("iswangluo", true);

		queue = Volley.newRequestQueue(this);
		post_url = getResources().getString(R.string.domain)
				+ "device_editInfo";
		sharedPre = getSharedPreferences("user", MODE_PRIVATE);
		uid = sharedPre.getInt("uid", -1);
		// Published here so other screens can reach this instance through the static field.
		myzhanghao_activity = this;
		update_name_bb = (RelativeLayout) findViewById(R.id.update_name_bb);
		update_name_bb.setOnClickListener(this);
		view_switch = (SwitchView) findViewById(R.id.view_switch);
		view_switch_father = (SwitchView) findViewById(R.id.view_switch_father);
		view_switch_map = (SwitchView) findViewById(R.id.view_switch_map);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("账号与安全");

		update_pass_bb = (RelativeLayout) findViewById(R.id.update_pass_bb);
		update_pass_bb.setOnClickListener(this);
		more_setting_btn_exit = (Button) findViewById(R.id.more_setting_btn_exit);
		more_setting_btn_exit.setOnClickListener(this);
		tv_zhanghao_shoushi = (RelativeLayout) findViewById(R.id.tv_zhanghao_shoushi);
		tv_zhanghao_shoushi.setOnClickListener(this);

		// Same "user" file as the field assigned above, so both reads and writes go to one store.
		sharedPre = getSharedPreferences("user", MODE_PRIVATE);
		boolean isShoushi = sharedPre
				.getBoolean("issetShoushi", false);
		// Any value other than "0", including a missing extra (null), turns the switch on and
		// stores true; commit writes synchronously before the screen continues.
		if ("0".equals(isReturnMyPosition)) {
			view_switch_father.setState(false);
			sharedPre.edit().putBoolean("isshowfather", false).commit();
		} else {
			view_switch_father.setState(true);
			sharedPre.edit().putBoolean("isshowfather", true).commit();
		}
		// Only "1" sets the map switch; any other value leaves it in its default state and writes
		// no preference here.
		if ("1".equals(isShowMyPosition)) {
			view_switch_map.setState(true);
		}

		// 是否显示我的位置
		view_switch_map
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					@Override
					public void toggleToOn() {
						if (!iswangluo) {
							Toast.makeText(Zhanghaoyuanquan_Activity.this,
									"当前网络无法连接", Toast.LENGTH_SHORT).show();
						} else {

							// The online branch moves the switch itself, then queues the request
							// and records the new value locally.
							view_switch_map.toggleSwitch(true);
							// Passing null as the first argument makes getmap send only
							// isShowMyPosition, e.g. {master_id=42, isShowMyPosition=1}.
							ZhanghaoByVolley(null, "1");
							// The preference is written as soon as the request is queued, whatever
							// the server later replies.
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.putString("isShowMyPosition", "1");
							editor.commit();

						}

					}

					@Override
					public void toggleToOff() {
						if (!iswangluo) {
							Toast.makeText(Zhanghaoyuanquan_Activity.this,
									"当前网络无法连接", Toast.LENGTH_SHORT).show();
						} else {
							view_switch_map.toggleSwitch(false);
							ZhanghaoByVolley(null, "0");
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.putString("isShowMyPosition", "0");
							editor.commit();
						}

					}
				});

		// 手势密码
		view_switch.setState(isShoushi);
		if (isShoushi) {
			tv_zhanghao_shoushi.setVisibility(View.VISIBLE);
		} else {
			tv_zhanghao_shoushi.setVisibility(View.GONE);
		}
		view_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				// The switch is not moved here; onActivityResult for request 1 sets it from the
				// stored issetShoushi flag.
				Intent intent = new Intent(Zhanghaoyuanquan_Activity.this,
						ShouShi_Activity.class);
				intent.putExtra("isset", "set");
				startActivityForResult(intent, 1);

			}

			@Override
			public void toggleToOff() {
				Intent intent = new Intent(Zhanghaoyuanquan_Activity.this,
						ShouShi_Activity.class);
				intent.putExtra("isset", "close");
				// Request 2 carries "close"; onActivityResult decides the switch state from the
				// result code.
				startActivityForResult(intent, 2);

			}
		});

		// 是否返回我的位置
		view_switch_father
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					@Override
					public void toggleToOn() {
						if (!iswangluo) {
							Toast.makeText(Zhanghaoyuanquan_Activity.this,
									"当前网络无法连接", Toast.LENGTH_SHORT).show();
						} else {
							view_switch_father.toggleSwitch(true);
							// This local shadows the field but opens the same "user" file.
							SharedPreferences sharedPre = getSharedPreferences(
									"user", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.putBoolean("isshowfather", true);
							editor.commit();
							// The first argument is the return-position flag, so only
							// isReturnMyPosition is sent.
							ZhanghaoByVolley("1", null);
						}

					}

					@Override
					public void toggleToOff() {
						if (!iswangluo) {
							Toast.makeText(Zhanghaoyuanquan_Activity.this,
									"当前网络无法连接", Toast.LENGTH_SHORT).show();
						} else {
							view_switch_father.toggleSwitch(false);
							SharedPreferences sharedPre = getSharedPreferences(
									"user", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.putBoolean("isshowfather", false);
							editor.commit();
							ZhanghaoByVolley("0", null);
						}

					}
				});

	}

	/**
	 * Expects one flag non-null. If both are given, only isReturnMyPosition is sent; if both are
	 * null, the request carries only master_id.
	 */
	public void ZhanghaoByVolley(final String isReturnMyPosition,
			final String isShowMyPosition) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);

					int errcode = responseJson.getInt("errcode");
					// An errcode of 0 passes silently. Any other value shows the server's msg. A
					// missing errcode or a non-JSON body throws and falls into the catch below.
					if (errcode != 0) {
						String msg = responseJson.getString("msg");
						Toast.makeText(Zhanghaoyuanquan_Activity.this,
								msg + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Zhanghaoyuanquan_Activity.this,
							"Zhanghaoyuanquan_Activity服务器返回不正确Json",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				// The else-if means the two flags are never sent together; the return-position
				// flag wins.
				if (isReturnMyPosition != null) {
					map.put("isReturnMyPosition", isReturnMyPosition);
				} else if (isShowMyPosition != null) {
					map.put("isShowMyPosition", isShowMyPosition);
				}
				Log.i("debuglog", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, post_url);

	}

	// 改写物理按键——返回的逻辑
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled once per press. Returning true consumes the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the back key is intercepted, so the result is always set before the screen
			// closes; other keys fall through to the default handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				back_finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored here; the switch and the gesture entry follow whatever
		// ShouShi_Activity saved under issetShoushi.
		if (requestCode == 1) {
			boolean isShoushi = sharedPre.getBoolean(
					"issetShoushi", false);
			if (isShoushi) {
				view_switch.toggleSwitch(true);
				tv_zhanghao_shoushi.setVisibility(View.VISIBLE);
			} else {
				view_switch.toggleSwitch(false);
				tv_zhanghao_shoushi.setVisibility(View.GONE);
			}
		} else if (requestCode == 2) {
			// Result code 0 (RESULT_CANCELED) puts the switch back on. Code 1 turns it off and
			// hides the gesture entry. Any other code changes nothing.
			if (resultCode == 0) {
				view_switch.toggleSwitch(true);
			} else if (resultCode == 1) {
				view_switch.toggleSwitch(false);
				tv_zhanghao_shoushi.setVisibility(View.GONE);
			}
		} else if (requestCode == 7) {
			// With no result data, the current nickname is kept unchanged.
			if (data != null) {
				nickname = data.getStringExtra("nickname");
				// Written into the launching intent because back_finish returns that same intent
				// as its result data.
				intent.putExtra("nickname",
						data.getStringExtra("nickname"));
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping the queue halts its dispatchers, so requests still queued are not sent after
		// the screen is gone.
		if (queue != null) {
			queue.stop();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			back_finish();
			break;

		case R.id.update_pass_bb:
			Intent intent3 = new Intent(Zhanghaoyuanquan_Activity.this,
					ChangeActivity.class);
			startActivity(intent3);
			break;

		case R.id.update_name_bb:
			Intent update_intent = new Intent(Zhanghaoyuanquan_Activity.this,
					Update_Name_Activity.class);
			update_intent.putExtra("nickname", nickname);
			startActivityForResult(update_intent, 7);
			break;

		case R.id.tv_zhanghao_shoushi:
			Intent intent1 = new Intent(Zhanghaoyuanquan_Activity.this,
					ShouShi_Activity.class);
			// "yes" opens the gesture screen without waiting for a result, unlike the switch's
			// "set" and "close".
			intent1.putExtra("isset", "yes");
			startActivity(intent1);
			break;

		case R.id.more_setting_btn_exit:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否确认退出？");
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sharedPre = getSharedPreferences(
									"user", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPre.edit();
							// Removes every key in "user", including uid, issetShoushi and both
							// position flags.
							editor.clear();
							editor.commit();
							Intent intent = new Intent(
									Zhanghaoyuanquan_Activity.this,
									MainActivity.class);
							startActivity(intent);
							// The main and settings screens are finished through their static
							// references, and this one last, so the freshly started MainActivity
							// is what remains.
							ViewMainActivity.viewMain.finish();
							SettingActivity.myActivity.finish();
							dialog.dismiss();
							Zhanghaoyuanquan_Activity.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		default:
			break;
		}

	}

	private void back_finish() {
		// Result code 8 returns the launching intent, which carries any nickname updated under
		// request code 7.
		this.setResult(8, intent);
		finish();
	}

}
