/*
 * Registers an account with phone, SMS code and password. The code button validates the phone,
 * starts phoneRunnable on a background thread whose per-second messages drive phoneHandler's
 * countdown text, and sends getCodeByVolley; a failed request stops the countdown by clearing
 * mThreadIsRunning. The register button validates all three inputs, copies them into the fields
 * that registByVolley's getmap reads, and on success returns to MainActivity with the phone
 * number.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.StringUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面：手机号、短信验证码、密码，注册成功后回到登录页并带上手机号
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private EditText regist_phone;
	private EditText regist_code;
	private EditText regist_pass;
	private TextView regist_code_btn;
	private Button regist_btn;
	private TextView tv_regist_privacy;
	private TextView tv_regist_terms;
	private RequestQueue queue;
	/**
	 * The latest countdown; the request callbacks and onDestroy use it to stop the countdown.
	 */
	private phoneRunnable phonerun;
	/**
	 * Copied from the inputs just before a request, so getmap sends the values as they were at
	 * click time.
	 */
	private String phone = "";
	private String code = "";
	private String passwd = "";
	/**
	 * Passed to DESUtil, which encrypts the password in registByVolley.
	 */
	private String miyao = "YOUR_DES_KEY";
	private String post_url = "";
	private String post_getCode_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("注册");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_code = (EditText) findViewById(R.id.regist_code);
		regist_pass = (EditText) findViewById(R.id.regist_pass);
		regist_code_btn = (TextView) findViewById(R.id.regist_code_btn);
		regist_code_btn.setOnClickListener(this);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		tv_regist_privacy = (TextView) findViewById(R.id.tv_regist_privacy);
		tv_regist_privacy.setOnClickListener(this);
		tv_regist_terms = (TextView) findViewById(R.id.tv_regist_terms);
		tv_regist_terms.setOnClickListener(this);
		queue = Volley.newRequestQueue(this);
		String domain = getResources().getString(R.string.domain);
		post_url = domain + "device_regist";
		post_getCode_url = domain + getResources().getString(R.string.device_getCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (phonerun != null) {
			// Clearing the flag makes the countdown thread stop at its next check instead of
			// posting to a finished page.
			phonerun.mThreadIsRunning = false;
		}
		if (queue != null) {
			queue.stop();
		}
	}

	/** 获取注册验证码（type 1） */
	public void getCodeByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				// A network failure stops the countdown so the button becomes usable again.
				if (phonerun != null) {
					phonerun.mThreadIsRunning = false;
				}
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					// Only a non-zero errcode counts as failure; success leaves the countdown
					// running.
					if (responseJson.getInt("errcode") != 0) {
						if (phonerun != null) {
							phonerun.mThreadIsRunning = false;
						}
						Toast.makeText(RegistActivity.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (phonerun != null) {
						phonerun.mThreadIsRunning = false;
					}
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("type", "1");
				return map;
			}
		}, getApplicationContext(), queue, post_getCode_url);
	}

	public void registByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.getInt("errcode") == 0) {
						Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						// 回到登录页，手机号已填好
						Intent intent = new Intent(RegistActivity.this, MainActivity.class);
						Bundle send_bundle = new Bundle();
						send_bundle.putString("phone", phone);
						send_bundle.putString("changPwd", "regist");
						intent.putExtra("cn.alvotro.smartkits.RegistActivity.bundle", send_bundle);
						// CLEAR_TOP returns to an existing MainActivity lower in the task and
						// removes the pages above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						RegistActivity.this.finish();
					} else {
						Toast.makeText(RegistActivity.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				String password = passwd;
				try {
					// The typed password goes through DESUtil before being sent; phone and code
					// are sent as typed.
					password = new DESUtil(miyao).encrypt(passwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("password", password);
				map.put("code", code);
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.regist_code_btn:
			// The trimmed phone is validated before the button is disabled, so a bad number leaves
			// it clickable.
			if (StringUtil.IsPhone(regist_phone.getText().toString().trim())) {
				regist_code_btn.setEnabled(false);
				regist_code_btn.setBackgroundResource(R.drawable.bg_late_getcode);
				regist_code_btn.setTextColor(Color.GRAY);
				phone = regist_phone.getText().toString().trim();
				phonerun = new phoneRunnable();
				// The countdown starts before the request is sent, and the request callbacks stop
				// it on failure.
				new Thread(phonerun).start();
				getCodeByVolley();
			} else {
				Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.regist_btn:
			if (!StringUtil.IsPhone(regist_phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// The checks run in the order phone, code, password, and the first failure shows its
			// message and stops.
			code = regist_code.getText().toString().trim();
			if ("".equals(code)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(regist_pass.getText().toString().trim())) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The phone is read again here, so a number edited after requesting the code is the
			// one that gets registered.
			phone = regist_phone.getText().toString().trim();
			passwd = regist_pass.getText().toString().trim();
			registByVolley();
			break;
		case R.id.tv_regist_privacy:
		case R.id.tv_regist_terms:
			// ParvacyActivity 按点击的控件名选择隐私政策或使用条款
			Intent intent = new Intent(this, ParvacyActivity.class);
			Bundle bundle = new Bundle();
			// The entry name of the clicked view, "tv_regist_privacy" or "tv_regist_terms", is
			// what the next page receives as type.
			bundle.putString("type", getResources().getResourceEntryName(v.getId()));
			intent.putExtra("cn.alvotro.smartkits.RegistActivity.type", bundle);
			startActivity(intent);
			break;
		}
	}

	/** 60 秒倒计时 */
	public class phoneRunnable implements Runnable {
		/**
		 * Set true when run starts; clearing it ends the countdown early.
		 */
		public boolean mThreadIsRunning = false;

		@Override
		public void run() {
			mThreadIsRunning = true;
			// Sends 60 down to 1 at one-second gaps, then 0; if the flag is cleared while sleeping
			// after 37, the next pass sends 0 and returns.
			for (int i = 60; i >= 0; i--) {
				if (!mThreadIsRunning) {
					// Forcing i to 0 reuses the normal end path, so the message that resets the
					// button is sent even on an early stop.
					i = 0;
				}
				Message msg = new Message();
				msg.arg1 = i;
				phoneHandler.sendMessage(msg);
				if (i == 0) {
					return;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt returns without sending the final 0.
					return;
				}
			}
		}
	}

	/**
	 * Created on the main thread, so messages from the countdown thread update the button on that
	 * thread.
	 */
	Handler phoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			int second = msg.arg1;
			// Any non-zero value shows the seconds left, e.g. 45 gives "45秒重新获取"; 0 restores the
			// original text, colour, background and clickability.
			if (second != 0) {
				regist_code_btn.setText(second + "秒重新获取");
			} else {
				regist_code_btn.setText("获取验证码");
				regist_code_btn.setTextColor(getResources().getColor(R.color.app_color_white));
				regist_code_btn.setBackgroundResource(R.drawable.regist_newshap);
				regist_code_btn.setEnabled(true);
			}
		}
	};
}
