/*
 * Lets the user edit a nickname and send it to the server. onCreate fills the field from the
 * "nickname" extra, builds the endpoint from two string resources and reads the uid from the
 * "user" preferences. Tapping the right button trims and checks the text; ResetNickNameByVolley
 * then hands VolleyUtil a callback that supplies the form parameters. On errcode 0 the callback
 * returns the new name to the caller with result code 7.
 */
package cn.alvotro.smartkits.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Update_Name_Activity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

	
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	
	private EditText resetphone;
	private ImageView resetphone_close;
	
	private SharedPreferences sharedPre;
	/**
	 * The trimmed nickname that is sent. On success it is also returned to the caller.
	 */
	private String newNickname = "";

	private int uid;
	/**
	 * Full endpoint: the domain resource followed by the device_editInfo path resource.
	 */
	private String device_editInfo = "";
	private RequestQueue queue;
	/**
	 * The launching intent, reused as the result intent, so the caller gets back its own extras
	 * with nickname replaced.
	 */
	private Intent intent;
	private String nickname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_name);
		
		intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		
		queue = Volley.newRequestQueue(this);
		
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("修改昵称");
		
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		
		resetphone = (EditText) findViewById(R.id.resetphone);
		resetphone.setText(nickname);
		resetphone_close = (ImageView) findViewById(R.id.resetphone_close);
		resetphone_close.setOnClickListener(this);

		resetphone.setOnFocusChangeListener(this);
		resetphone.addTextChangedListener(new MyTextWatcher(resetphone_close));
		
		
		device_editInfo = getResources().getString(R.string.domain) + getResources().getString(R.string.device_editInfo);
		// uid falls back to -1 when absent and is then sent as the text "-1".
		sharedPre = getSharedPreferences("user", MODE_PRIVATE);
	
		// 只想要uid;
		uid = sharedPre.getInt("uid", -1);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:	// 修改
			// 昵称不能为空
			newNickname = resetphone.getText().toString().trim();
			// Input of only spaces trims to empty and is rejected with a toast before any request
			// is made.
			if ("".equals(newNickname)) {
				Toast.makeText(Update_Name_Activity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			ResetNickNameByVolley();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.resetphone:
			// Losing focus hides the clear icon; the text watcher only ever shows it.
			if (!hasFocus) {
				resetphone_close.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			break;
		}
		
	}
	/**
	 * Shows the given view once the text is non-empty and never hides it, leaving that to
	 * onFocusChange.
	 */
	public class MyTextWatcher implements TextWatcher		// EditText添加监听
	{
		private View view;

		public MyTextWatcher(View view)
		{
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void afterTextChanged(Editable s)
		{
			if (s.length() > 0)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 修改昵称请求
	 */
	public void ResetNickNameByVolley(){
		
		// VolleyUtil gets the callback, application context, shared queue and URL; getmap supplies
		// the parameters and refreshView receives the response body as a string.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			
			@Override
			public void showToast() {
				
				
			}
			
			@Override
			public void refreshView(String response) {
				
				try {
					JSONObject responseJson = new JSONObject(response);
					// getInt throws JSONException when errcode is missing or not a number, which
					// lands in the catch below.
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						Toast.makeText(Update_Name_Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// 修改成功跳转
						intent.putExtra("nickname", newNickname);
						// Result code 7 with the updated nickname extra is how the caller learns
						// the new name.
						setResult(7,intent);
						finish();
					} else {
						
						String msg = responseJson.getString("msg");
						Toast.makeText(Update_Name_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Update_Name_Activity.this, "Update_Name_Activity服务器返回不正确Json", Toast.LENGTH_SHORT).show();
				}
				
				
			}
			
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				// newNickname is read when the request is built, after onClick has checked it is not
				// empty.
				map.put("master_id", uid + "");
				map.put("nickname", newNickname);
				
				return map;
			}
		}, getApplicationContext(), queue, device_editInfo);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue that Volley.newRequestQueue started in onCreate when the screen is
		// destroyed.
		if (queue != null) {
			queue.stop();
		}
	}
}
