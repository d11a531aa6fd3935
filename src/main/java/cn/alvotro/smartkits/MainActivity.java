/*
 * Login screen that checks the phone and password are filled in, then posts them with the device
 * id through VolleyUtil to the domain plus device_login URL. On errcode 0 it saves the account in
 * the "user" preferences and finishes. It moves to CaptureActivity when isbind is "0" and to
 * ViewMainActivity otherwise. Any other code clears both fields and shows the server message. The
 * static mainActivity field gives other code the live instance, and the Volley queue lives as long
 * as the activity.
 */
package cn.alvotro.smartkits;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private Button loginView_btn;
	private TextView resetpwd;
	private String phone,passwd;
	
	/** Volley **/
	private RequestQueue queue;
	private String post_url;
	
	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy only if it still points to
	 * this one, so an older instance destroyed late can't wipe out a newer one.
	 */
	public static MainActivity mainActivity;
	
	private RelativeLayout rel_base_right;
	private EditText loginView_phone,loginView_pass;
	private ImageView loginView_phone_close,loginView_pass_close;
	
	/**
	 * DES key used in getmap for both the password and the device id.
	 */
	private String miyao="YOUR_DES_KEY";
	/** 手机唯一识别码 **/
	private String udid="";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainActivity == this) {
			mainActivity = null;
		}
		
		//取消队列
		if (queue!=null) {
			// Stopping the queue halts its dispatchers, so no further queued requests are
			// processed once the screen is gone.
			queue.stop();
		}
	}
	
	public String getImei() {
		// getDeviceId needs the READ_PHONE_STATE permission; its result becomes udid, which is
		// encrypted and sent with every login.
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//IMEI码
		return mTelephonyManager.getDeviceId();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		udid=getImei();		
		mainActivity = this;

		queue=Volley.newRequestQueue(this);
		
		post_url=MainActivity.this.getResources().getString(R.string.domain);
  		String device_loginurl=MainActivity.this.getResources().getString(R.string.device_login);
  		post_url=post_url+device_loginurl;
  		
		//登录
		loginView_btn=(Button)findViewById(R.id.loginview_btn);
		resetpwd=(TextView)findViewById(R.id.resetpwd);
		resetpwd.setOnClickListener(this);

		//顶部注册
		rel_base_right=(RelativeLayout)findViewById(R.id.rel_base_right);
		
		loginView_phone=(EditText)findViewById(R.id.loginview_phone);
		loginView_phone_close=(ImageView)findViewById(R.id.loginview_phone_close);
		loginView_pass=(EditText)findViewById(R.id.loginview_pass);
		loginView_pass_close=(ImageView)findViewById(R.id.loginview_pass_close);
		
	    loginView_pass.addTextChangedListener(new TextWatcher() {
	    	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon only appears once the field has text; emptying the field leaves
				// it shown, and only losing focus hides it again. The phone field below works the
				// same way.
				if (s.length()>0) {
					loginView_pass_close.setVisibility(View.VISIBLE);
				}
			}
		});
	    
	    loginView_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (!hasFocus) {
					loginView_pass_close.setVisibility(View.INVISIBLE);
				}
			}
		});
	    loginView_pass_close.setOnClickListener(this);
	    
		
		loginView_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					loginView_phone_close.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		loginView_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (!hasFocus) {
					loginView_phone_close.setVisibility(View.INVISIBLE);
				}
			}
		});
		loginView_phone_close.setOnClickListener(this);
		loginView_btn.setOnClickListener(this);
		rel_base_right.setOnClickListener(this);
		
		
		//重置密码取值
		Intent intent = getIntent();
		if (intent != null) {
			// After a password reset the caller can pass a bundle under this key; only when it
			// holds both changPwd and phone is the phone field prefilled and a success toast
			// shown.
			Bundle bundle = intent.getBundleExtra("cn.alvotro.smartkits.RegistActivity.bundle");
			if (bundle != null && bundle.containsKey("changPwd") && bundle.containsKey("phone")) {
				loginView_phone.setText(bundle.getString("phone"));
				Toast.makeText(this, "重置成功", Toast.LENGTH_LONG).show();
			}
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginview_phone_close:
			loginView_phone.setText("");
			break;
		case R.id.loginview_pass_close:
			loginView_pass.setText("");
			break;
		case R.id.loginview_btn:
			//检测登陆
			phone=loginView_phone.getText().toString().trim();
			passwd=loginView_pass.getText().toString().trim();
			
			if ("".equals(phone)) {
				Toast.makeText(MainActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}
			
			if ("".equals(passwd)) {
				Toast.makeText(MainActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			
			//数据校验成功，正式登录
			checkLoginByVolley();
			break;	
		case R.id.resetpwd:
			Intent resetIntent=new Intent(MainActivity.this,ResetPwdActivity.class);
			startActivity(resetIntent);
			break;	
		case R.id.rel_base_right:
			//注册的监听器
			Intent intent_server=new Intent(MainActivity.this,RegistActivity.class);
			startActivity(intent_server);
			break;
			
		}
	}

	
	 // Volley 验证登陆
	public void checkLoginByVolley(){
			// The callback gives VolleyUtil the POST parameters through getmap and parses the
			// reply text in refreshView.
			new VolleyUtil(new VolleyUtil.VolleyCallBack() {
				
				@Override
				public void showToast() {
					
				}
				
				@Override
				public void refreshView(String response) {
					
					try {
						JSONObject responseJson=new JSONObject(response);
						
						// A missing errcode, or any missing key read below, throws JSONException
						// and ends in the generic bad-JSON toast.
						int errcode = responseJson.getInt("errcode");
						if (errcode==0) {
							
							String isbind=responseJson.getJSONObject("data").getString("isbind");
							
							// Both branches first store uid, the server's name as phone, password
							// and isShowMyPosition in the private "user" preferences. commit
							// writes them synchronously before the next screen starts.
							if (isbind.equals("0")) {
								//没有绑定设备
								
								/**存储用户*/
								SharedPreferences sharedPre =MainActivity.this.getSharedPreferences("user", MODE_PRIVATE);
								SharedPreferences.Editor editor=sharedPre.edit();
								editor.putInt("uid", responseJson.getJSONObject("data").getInt("uid"));
								editor.putString("phone", responseJson.getJSONObject("data").getString("name"));
								editor.putString("pass", responseJson.getJSONObject("data").getString("password"));
								editor.putString("isShowMyPosition", responseJson.getJSONObject("data").getString("isShowMyPosition"));
								editor.commit();
								Intent saoIntent=new Intent(MainActivity.this,CaptureActivity.class);
								
								Bundle saobundleIntent=new Bundle();
								saobundleIntent.putString("first", "first");
								saoIntent.putExtras(saobundleIntent);
								
								startActivity(saoIntent);
								finish();
								
								
							}else {
								//已经绑定了设备
								
								//跳转到首页
								SharedPreferences sharedPre =MainActivity.this.getSharedPreferences("user", MODE_PRIVATE);
								SharedPreferences.Editor editor=sharedPre.edit();
								editor.putInt("uid", responseJson.getJSONObject("data").getInt("uid"));
								editor.putString("phone", responseJson.getJSONObject("data").getString("name"));
								editor.putString("pass", responseJson.getJSONObject("data").getString("password"));
								editor.putString("isShowMyPosition", responseJson.getJSONObject("data").getString("isShowMyPosition"));
								editor.commit();
								Intent mainIntent=new Intent(MainActivity.this,ViewMainActivity.class);
								Bundle bundleIntent=new Bundle();
								// The next screen gets the trimmed phone the user typed, not the
								// name returned by the server, nested in a bundle under this extra
								// key.
								bundleIntent.putString("phone", phone);
								mainIntent.putExtra("cn.alvotro.smartkits.ViewMain.phone", bundleIntent);
								startActivity(mainIntent);	
								
								finish();
							}
							
							
						}else{
							loginView_phone.setText("");
							loginView_pass.setText("");
								
							String msg=responseJson.getString("msg");
							Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this, "MainActivity服务器返回不正确Json", Toast.LENGTH_SHORT).show();
					}

				}
				
				@Override
				public Map<String, String> getmap() {
					/** Post请求所携带的参数 **/
					Map<String, String> map = new HashMap<String, String>();
					
					map.put("username", phone);
					
					//加密密码 通过DESUtil
					String encryptedUdid = udid;
					try {
						// passwd is replaced by its encrypted form, and the next login click reads
						// the input again. If encryption throws, any value not yet replaced is
						// sent as typed; encryptedUdid starts as the plain udid, so it goes out
						// unencrypted then.
						passwd  =new DESUtil(miyao).encrypt(passwd);
						encryptedUdid = new DESUtil(miyao).encrypt(udid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.put("password", passwd);
					map.put("udid", encryptedUdid);
					return map;
				}
			}, getApplicationContext(),queue,post_url);
	}

}
