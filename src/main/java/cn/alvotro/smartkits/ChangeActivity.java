/*
 * Password-change screen with three text fields: the old password (resetphone), the new one and
 * its repeat. Each field has a clear button that a text watcher reveals and focus loss hides. The
 * confirm button validates the input, then ResetPwdByVolley sends both passwords DES-encrypted
 * along with the stored uid. On success the "user" preferences are cleared, the login screen is
 * started, and this screen and several other open ones are finished.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.setting.Zhanghaoyuanquan_Activity;
import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	//top框
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private EditText again_resetpass,resetpass,resetphone;
	private ImageView again_resetpass_close,resetphone_close,resetpass_close;
	private RequestQueue queue;
	//确认提交按钮
	private RelativeLayout reset_queren_btn;
	//提交到服务器url
	private String post_url="";
	/**
	 * Read from the "user" preferences in onCreate, -1 when absent, and sent as master_id.
	 */
	private int uid = -1;
	private String miyao = "YOUR_DES_KEY";
	
	/**
	 * These three hold the trimmed input captured on each confirm click. getmap later overwrites
	 * new_pwd and old_pwd with their encrypted form.
	 */
	private String new_pwd="";
	private String new_pwd_again="";
	private String old_pwd="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
		uid =preferences.getInt("uid", -1);
		queue = Volley.newRequestQueue(this);
		rel_base_left= (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("修改密码");
				
		resetphone=(EditText)findViewById(R.id.resetphone);
		resetphone_close=(ImageView)findViewById(R.id.resetphone_close);
		resetphone_close.setOnClickListener(this);
		resetphone.setOnFocusChangeListener(this);
		resetphone.addTextChangedListener(new MyTextWatcher(resetphone_close));
		Drawable resetphone_drawable = this.getResources().getDrawable(R.drawable.icon_phone_code);
		// Icons are drawn in a fixed 60 by 60 pixel box. setCompoundDrawables uses the bounds set
		// here, unlike the intrinsic-bounds variant.
		resetphone_drawable.setBounds(0, 0, 60, 60);//第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		resetphone.setCompoundDrawables(resetphone_drawable,null,null,null);
		
		
		resetpass=(EditText)findViewById(R.id.resetpass);
		resetpass_close=(ImageView)findViewById(R.id.resetpass_close);
		resetpass_close.setOnClickListener(this);
		resetpass.setOnFocusChangeListener(this);
		resetpass.addTextChangedListener(new MyTextWatcher(resetpass_close));
		Drawable resetpass_drawable = this.getResources().getDrawable(R.drawable.icon_phone_newpass);
		resetpass_drawable.setBounds(0, 0, 60, 60);
		resetpass.setCompoundDrawables(resetpass_drawable, null, null, null);
		
		again_resetpass=(EditText)findViewById(R.id.again_resetpass);
		again_resetpass_close=(ImageView)findViewById(R.id.again_resetpass_close);
		again_resetpass_close.setOnClickListener(this);
		again_resetpass.setOnFocusChangeListener(this);
		again_resetpass.addTextChangedListener(new MyTextWatcher(again_resetpass_close));
		Drawable again_resetpass_drawable = this.getResources().getDrawable(R.drawable.icon_phone_newpass);
		again_resetpass_drawable.setBounds(0, 0, 60, 60);
		again_resetpass.setCompoundDrawables(again_resetpass_drawable, null, null, null);
		
		// The confirm action is the title bar's right-hand area, which is why onClick matches
		// rel_base_right.
		reset_queren_btn = (RelativeLayout) findViewById(R.id.rel_base_right);
		reset_queren_btn.setOnClickListener(this);
		
		post_url = getResources().getString(R.string.domain)+getResources().getString(R.string.device_changePwd);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(queue!=null){
			queue.stop();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.resetphone_close:
			resetphone.setText("");
			break;
		case R.id.resetpass_close:
			resetpass.setText("");
			break;
		case R.id.again_resetpass_close:
			again_resetpass.setText("");
			break;
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
	
			// Values are re-read from the fields on every click, so encrypted strings left in
			// these fields by an earlier getmap are replaced before the next request.
			old_pwd=resetphone.getText().toString().trim();
			new_pwd=resetpass.getText().toString().trim();
			new_pwd_again=again_resetpass.getText().toString().trim();
			// Checks run in order: missing old password, then missing new or repeated password,
			// then mismatch. For example, "abc" and "abd" stop at the mismatch toast, and no
			// request is sent.
			if("".equals(old_pwd)){
				Toast.makeText(ChangeActivity.this,"请输入原密码", Toast.LENGTH_SHORT).show();
			}else if("".equals(new_pwd) || "".equals(new_pwd_again)  ){
				Toast.makeText(ChangeActivity.this,"请输入新密码", Toast.LENGTH_SHORT).show();
			}else{
				if(!new_pwd.equals(new_pwd_again)){
					Toast.makeText(ChangeActivity.this,"两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}else{
					ResetPwdByVolley();
				}
			}
			break;
		}
		
	}
	//提交到服务器，更改密码；
		public void ResetPwdByVolley(){		
				new VolleyUtil(new VolleyUtil.VolleyCallBack()
				{
					@Override
					public void showToast() {
					}
					@Override
					public void refreshView(String response) {
						
						try {
							JSONObject responseJson = new JSONObject(response);						
							int errcode  = responseJson.getInt("errcode");
							if(errcode==0){
								Toast.makeText(ChangeActivity.this,"修改成功",Toast.LENGTH_SHORT).show();	
								//更改密码成功后，退出到登录页面
								
								SharedPreferences sharedPre = getSharedPreferences("user",MODE_PRIVATE);  
								SharedPreferences.Editor editor = sharedPre.edit();  
								// Clearing the whole "user" preference file removes the stored uid
								// along with every other key in that file.
								editor.clear();
								editor.commit();
								
								Intent intent	= new Intent(ChangeActivity.this,MainActivity.class);
								startActivity(intent);
								
								  // These static references point to the account, main and
								  // settings screens. Finishing them along with this one leaves
								  // the just-started MainActivity in front.
								  Zhanghaoyuanquan_Activity.myzhanghao_activity.finish();
								  ViewMainActivity.viewMain.finish();
								  SettingActivity.activity.finish();
								  finish();
							}else{
								String msg  = responseJson.getString("msg");
								Toast.makeText(ChangeActivity.this,msg,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public Map<String,String> getmap(){
						Map<String,String> map = new HashMap<String,String>();
						map.put("master_id", uid+"");
						try {
							// Each call builds a new DESUtil from miyao, and the encrypted text
							// replaces the field values before they are put in the map.
							new_pwd = new DESUtil(miyao).encrypt(new_pwd);
							old_pwd = new DESUtil(miyao).encrypt(old_pwd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						map.put("new_pwd", new_pwd);
						map.put("old_pwd", old_pwd);
						return map;
					}
				},getApplicationContext(),queue,post_url);
	}

	 //输入框有内容时显示对应的清除按钮
	public  class MyTextWatcher implements TextWatcher{
		private View view;
		public MyTextWatcher(View view)
		{
			this.view=view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the given clear button as soon as the field has text. Emptying the field does
			// not hide it again; onFocusChange does that when the field loses focus.
			if(s.length()>0){
				view.setVisibility(ImageView.VISIBLE);			
			}
		}
	}
	/**
	 * Hides a field's clear button when the field loses focus. Regaining focus shows nothing until
	 * text is typed, because the watcher only reacts to changes.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.resetphone:
			if(!hasFocus){
				resetphone_close.setVisibility(ImageView.INVISIBLE);
			}
			break;
		case R.id.resetpass:
			if(!hasFocus){
				resetpass_close.setVisibility(ImageView.INVISIBLE);
			}
			break;
		case R.id.again_resetpass:
			if(!hasFocus){
				again_resetpass_close.setVisibility(ImageView.INVISIBLE);
			}
			break;
		default:break;
		}
		
	}
}
