/*
 * Drives the forgot-password screen. onCreate wires the phone, new-password and code fields and
 * resolves the two endpoint URLs. The code button validates the phone, then starts a countdown
 * thread and a code request. The confirm button validates all three fields before posting the
 * DES-encrypted password. The phone and code fields are copied from the inputs at click time and
 * read later by the callbacks' getmap. The countdown thread and the request callbacks coordinate
 * only through phonerun.mThreadIsRunning; clearing it ends the countdown and re-enables the code
 * button through phoneHandler.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.service.PostService;
import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.GetDeviceId;
import cn.alvotro.smartkits.util.StringUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the four clickable views and focus listener for both clearable
 * fields, dispatching on view id.
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private TextView comon_top_title;
	/**
	 * Countdown task for the latest code request; null until the code button is first pressed, and
	 * replaced by a fresh instance on each valid press.
	 */
	private phoneRunnable phonerun;
	private RelativeLayout rel_base_left;
	private EditText resetphone;
	private ImageView resetphone_close;
	private EditText resetpass;
	private ImageView resetpass_close;
	private Button reset_queren_btn;
	private TextView reset_code_btn;
	private EditText reset_code;
	private RequestQueue queue;
	/**
	 * phone and code are copied from the inputs in onClick just before a request, so getmap sends
	 * the values validated at click time.
	 */
	private String phone = "";
	private String code = "";
	private String post_url = "";
	private String post_getCode_url = "";
	private String CombinedID = "";
	/**
	 * Key handed to DESUtil when the password is encrypted in ResetPwdByVolley's getmap.
	 */
	private String miyao = "YOUR_DES_KEY";
	/**
	 * Holds the plain password from onClick until getmap overwrites it with its encrypted form; if
	 * encryption throws, the plain value is sent.
	 */
	private String passwd = "";
	/**
	 * Side length in pixels of the icon drawn at the left of each input; onCreate shrinks it to 30
	 * on displays narrower than 1080, e.g. a 720-wide screen.
	 */
	private int widthimg = 60;
	private String domain = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		WindowManager wm = this.getWindowManager();
		if (wm.getDefaultDisplay().getWidth() < 1080) {
			widthimg = 30;
		}
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("忘记密码");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
	
		resetphone = (EditText) findViewById(R.id.resetphone);
		Drawable resetphone_drawable = getResources().getDrawable(
				R.drawable.icon_phone_num);
		resetphone_drawable.setBounds(0, 0, widthimg, widthimg);
		resetphone.setCompoundDrawables(resetphone_drawable, null, null, null);
		resetphone_close = (ImageView) findViewById(R.id.resetphone_close);
		resetphone_close.setOnClickListener(this);
		// The watcher only ever shows the clear icon; hiding it happens in onFocusChange when the
		// field loses focus.
		resetphone.addTextChangedListener(new MyTextWatcher(resetphone_close));
		resetphone.setOnFocusChangeListener(this);
		resetpass = (EditText) findViewById(R.id.resetpass);
		Drawable resetpass_drawable = getResources().getDrawable(
				R.drawable.icon_phone_newpass);
		resetpass_drawable.setBounds(0, 0, widthimg, widthimg);
		resetpass.setCompoundDrawables(resetpass_drawable, null, null, null);

		resetpass_close = (ImageView) findViewById(R.id.resetpass_close);
		resetpass_close.setOnClickListener(this);
		resetpass.addTextChangedListener(new MyTextWatcher(resetpass_close));
		resetpass.setOnFocusChangeListener(this);
		reset_queren_btn = (Button) this.findViewById(R.id.reset_queren_btn);
		reset_queren_btn.setOnClickListener(this);
		reset_code_btn = (TextView) findViewById(R.id.reset_code_btn);
		reset_code_btn.setOnClickListener(this);
		reset_code = (EditText) findViewById(R.id.reset_code);
		Drawable reset_code_drawable = getResources().getDrawable(
				R.drawable.icon_phone_code);
		reset_code_drawable.setBounds(0, 0, widthimg, widthimg);
		reset_code.setCompoundDrawables(reset_code_drawable, null, null, null);
		// One queue serves both requests and is stopped in onDestroy.
		queue = Volley.newRequestQueue(this);
		GetDeviceId getDeviceId = new GetDeviceId(this);
		// Device id sent as udid with the reset request.
		CombinedID = getDeviceId.getCombinedId();
		domain = getResources().getString(R.string.domain);
		// Both endpoints are the domain resource followed by a path resource, so changing the
		// domain moves both.
		post_url = domain + getResources().getString(R.string.device_changePassword);
		
		post_getCode_url = domain + getResources().getString(R.string.device_getCode);
	}

	/**
	 * Requests a verification code for phone with type 2. A failure callback, a non-zero errcode
	 * or an unparsable reply clears the countdown flag, so the button re-enables within about a
	 * second. Errcode 0 leaves the countdown running to its end.
	 */
	public void getCodeByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				if (phonerun != null) {
					phonerun.mThreadIsRunning = false;
				}
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
						if(errcode!=0){
							if (phonerun != null) {
								phonerun.mThreadIsRunning = false;
							}
							String msg=responseJson.getString("msg");
							Toast.makeText(ResetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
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
				map.put("type", "2");
				return map;
			}
		}, getApplicationContext(), queue, post_getCode_url);
	}

	/**
	 * Sends phone, encrypted password, udid and code to post_url. On errcode 0, the password from
	 * the response's data object is stored under "pass" in the private "user" preferences and the
	 * screen closes; otherwise the server's msg is shown.
	 */
	public void ResetPwdByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
			
			}
			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode==0) {
						SharedPreferences sharedPre=getSharedPreferences("user", MODE_PRIVATE);
						SharedPreferences.Editor editor=sharedPre.edit();
						JSONObject datajson=responseJson.getJSONObject("data");
						
						editor.putString("pass", datajson.getString("password"));
						// commit writes synchronously, so the stored password is saved before
						// finish runs.
						editor.commit();
						Toast.makeText(ResetPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						ResetPwdActivity.this.finish();
						
					}else {
						String msg=responseJson.getString("msg");
						Toast.makeText(ResetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				DESUtil desUtil;
				try {
					desUtil = new DESUtil(miyao);
					// Encrypts in place, replacing the plain text onClick put in the field.
					passwd = desUtil.encrypt(passwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("password", passwd);
				map.put("udid", CombinedID);
				map.put("code", code);
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are no longer processed once the
		// activity is gone.
		if (queue!=null) {
			queue.stop();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order: phone format, then code, then password. Each failure shows a
		// message and stops there; only when all pass are phone and passwd copied and the request
		// sent.
		case R.id.reset_queren_btn:
			if (!StringUtil.IsPhone(resetphone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// code is assigned before the password check, so it changes even when the request is
			// not sent.
			code = reset_code.getText().toString().trim();
			if ("".equals(code)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if ("".equals(resetpass.getText().toString().trim())) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}

			phone = resetphone.getText().toString().trim();
			passwd = resetpass.getText().toString().trim();
			ResetPwdByVolley();
			break;
		case R.id.resetphone_close:
			resetphone.setText("");
			break;
		case R.id.resetpass_close:
			resetpass.setText("");
			break;
		case R.id.rel_base_left:
			this.finish();
			break;
		case R.id.reset_code_btn:
			// The button is disabled and greyed before the request so repeated taps cannot start a
			// second countdown; phoneHandler restores it when the countdown posts 0.
			if (StringUtil.IsPhone(resetphone.getText().toString().trim())) {
				
				reset_code_btn.setEnabled(false);
				reset_code_btn.setBackgroundResource(R.drawable.bg_late_getcode);
				reset_code_btn.setPadding(15, 0, 15, 0);
				reset_code_btn.setTextColor(Color.GRAY);
				phone = resetphone.getText().toString().trim();
				phonerun = new phoneRunnable();
				new Thread(phonerun).start();
				getCodeByVolley();
			} else {
				Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.resetphone:
			if (!hasFocus) {
				resetphone_close.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.resetpass:
			if (!hasFocus) {
				resetpass_close.setVisibility(View.INVISIBLE);
			}
			break;
		}

	}

	/**
	 * Counts i from 60 down to 0, posting each value to phoneHandler with a one-second sleep after
	 * each. The label therefore reads 60 through 1 and resets when 0 arrives, about 60 seconds
	 * later. If mThreadIsRunning is cleared, the next pass posts 0 and returns, resetting the
	 * button early.
	 */
	public class phoneRunnable implements Runnable {
		public boolean mThreadIsRunning = false;

		@Override
		public void run() {
			mThreadIsRunning = true;
			Bundle localBundle = null;
			localBundle = new Bundle();
			Message msg = null;
			for (int i = 60; i >= 0; i--) {
				try {
					if (!mThreadIsRunning) {
						localBundle.putInt("second", 0);
						msg = new Message();
						msg.setData(localBundle);
						phoneHandler.sendMessage(msg);
						return;
					}
					localBundle.putInt("second", i);
					msg = new Message();
					msg.setData(localBundle);
					phoneHandler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (Exception e) {
					Log.i("log", e.getMessage());
				}
			}

		}
	}

	/**
	 * Posts body to restpw_url on its own thread and reports to handler with type 0. The bundle
	 * carries the parsed result string and phone, or an error key if the post or parse throws.
	 */
	public class ResetPwdRunnable implements Runnable {
		private String body;
		private String restpw_url;
		private String phone;

		public ResetPwdRunnable(String phone, String body, String restpw_url) {
			this.body = body;
			this.restpw_url = restpw_url;
			this.phone = phone;
		}

		@Override
		public void run() {
			String result;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			try {
				String jiexistr = "";
				result = PostService.getPost(body, restpw_url);
				jiexistr = StringUtil.jiexiJson(result);
				bundle.putString("result", jiexistr);
				bundle.putString("phone", phone);
			} catch (Exception e) {
				bundle.putString("error", "wangluo_error");
			}
			msg.setData(bundle);
			handler.sendMessage(msg);

		}
	}

	public class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Never hides the icon, so emptying the field leaves it shown until focus is lost.
		 */
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				this.view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * A type 0 message with an error key shows a network message and stops the countdown. A result
	 * of ok opens MainActivity with phone and a changPwd flag in a bundle extra, then closes this
	 * screen; other known results show matching messages. Messages without type are checked for
	 * phoneerror, where "0" means a network failure, then for code, which replaces the stored
	 * code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("type")) {
				int type = bundle.getInt("type");
				Intent intent = null;
				Bundle send_bundle = null;
				switch (type) {
				case 0:
					if (bundle.containsKey("error")) {
						Toast.makeText(ResetPwdActivity.this, "网络异常.", Toast.LENGTH_SHORT).show();
						if (phonerun != null) {
							phonerun.mThreadIsRunning = false;
						}
					} else if (bundle.containsKey("result")) {
						String jiexistr = bundle.getString("result");
						if ("jiexi_error".equals(jiexistr)) {
							Toast.makeText(ResetPwdActivity.this, "json解析异常." ,Toast.LENGTH_SHORT).show();
						} else if ("request_error".equals(jiexistr)) {
							Toast.makeText(ResetPwdActivity.this, "请求异常.", Toast.LENGTH_SHORT).show();
						} else if ("ok".equals(jiexistr)) {
							intent = new Intent(ResetPwdActivity.this,
									MainActivity.class);
							send_bundle = new Bundle();
							send_bundle
									.putString("phone", bundle.getString("phone"));
							send_bundle.putString("changPwd", "ok");
							intent.putExtra("cn.alvotro.smartkits.RegistActivity.bundle",
									send_bundle);
							startActivity(intent);
							ResetPwdActivity.this.finish();
						} else if ("error".equals(jiexistr)) {
							Toast.makeText(ResetPwdActivity.this, "修改失败.",
									Toast.LENGTH_LONG).show();
						}

					}

					break;
				}
			} else if (bundle.containsKey("phoneerror")) {
				if ("0".equals(bundle.getString("phoneerror"))) {
					Toast.makeText(ResetPwdActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
					if (phonerun != null) {
						phonerun.mThreadIsRunning = false;
					}
				} else {
					Toast.makeText(ResetPwdActivity.this, "获取手机验证码失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (bundle.containsKey("code")) {
				code = bundle.getString("code");
			}
		}
	};
	/**
	 * Runs on the main thread. A non-zero second updates the label; 0 restores the button's
	 * original text, colour, background and enabled state.
	 */
	Handler phoneHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int second = msg.getData().getInt("second");
			if (second != 0) {

				reset_code_btn.setText(second + "秒重新获取");

			} else {
				reset_code_btn.setText("获取验证码");
				reset_code_btn.setTextColor(getResources().getColor(
						R.color.app_color_white));
				 reset_code_btn.setBackgroundResource(R.drawable.regist_newshap);
				reset_code_btn.setEnabled(true);
			}
		}
	};
}
