/*
 * Screen for binding a wearable device. It shows the device holder's name and avatar from the
 * launching intent, lists the guardians already attached to the device, and lets the user pick or
 * type an appellation before submitting the bind request. onCreate reads the extras and the stored
 * uid, attaches the grid adapter to the guardian list and starts the guardian query. onClick
 * drives the appellation dialog and the submit. Both server calls share the one Volley queue
 * created in onCreate and stopped in onDestroy, and both read device_id and uid, so those must be
 * set before either call runs.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.BindSheBei2Adapter;
import cn.alvotro.smartkits.model.JianhuRen;
import cn.alvotro.smartkits.util.ConfirmDialog;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindShebeiActivity2 extends BaseActivity implements View.OnClickListener {
	
	//top框
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	
	//称呼
	private RelativeLayout tv_setting_chenghu;
	private TextView chenghutext;
	//volley请求队列
	private RequestQueue queue;
	//提交到服务器url；
	private String post_url;
	//申请提交按钮；
	private Button bind_shenqing;
	
	//页面显示项目
	private TextView bind_name;
	private ImageView faceImage;
	private int uid;
	private String device_id;
	/**
	 * Set from the "first" extra. After a successful bind, bindByVolley compares it with the
	 * literal "first" to choose between opening the main screen and sending a broadcast.
	 */
	private String first="";
	//家庭成员
	private GridView jiatingGridView;
	private BindSheBei2Adapter  bindSheBei2Adapter;
	/**
	 * Created once and handed to the adapter in onCreate. JianHuRenByVolley clears and refills
	 * this same list object instead of replacing it.
	 */
	private List<JianhuRen> jianhurens = new ArrayList<JianhuRen>();
	private String nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindshebei2);
		Intent intent =getIntent(); 
		first =intent.getStringExtra("first");
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("智能穿戴绑定");
		
		rel_base_left=(RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		
		tv_setting_chenghu=(RelativeLayout) findViewById(R.id.tv_setting_chenghu);
		tv_setting_chenghu.setOnClickListener(this);
		chenghutext = (TextView)findViewById(R.id.chenghutext);
		post_url = getResources().getString(R.string.domain)+getResources().getString(R.string.device_join);
		
		bind_shenqing = (Button)findViewById(R.id.bind_shenqing);
		bind_shenqing.setOnClickListener(this);
		
		
		nickname =intent.getStringExtra("nickname");
		String face=intent.getStringExtra("face");
		String sex = intent.getStringExtra("sex");
		device_id = intent.getStringExtra("shebeiId");
		
		
		bind_name=(TextView)findViewById(R.id.bind_name);
		bind_name.setText(nickname);
		
		faceImage=(ImageView)findViewById(R.id.faceImage);
		
		// Must exist before the avatar load below, the adapter and both server calls, since each
		// of them takes this queue.
		queue = Volley.newRequestQueue(this);
		
		// An empty face string picks a built-in drawable by sex, with "1" giving beibei and any
		// other value griluserche. A non-empty face is appended to the imgdomain resource and
		// fetched, with empty_photo shown while loading and on error.
		if("".equals(face)){
			if(sex.equals("1"))
			{
				faceImage.setImageResource(R.drawable.beibei);
			}else
			{
				faceImage.setImageResource(R.drawable.griluserche);
			}
		}else
		{
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(faceImage, R.drawable.empty_photo,R.drawable.empty_photo);
			ImageLoader imageLoader = new ImageLoader(queue,LruImageCache.instance());
			imageLoader.get(getResources().getString(R.string.imgdomain)+face, listener); 	
		}
		
		
		SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
		// Is -1 when no uid is stored, and that value is still sent as master_id, e.g. the text
		// "-1".
		uid =preferences.getInt("uid", -1);//家长ID
		
		jiatingGridView=(GridView)findViewById(R.id.jiatingGridView);
		
		bindSheBei2Adapter=new BindSheBei2Adapter(this, jianhurens, queue,uid+"");
		jiatingGridView.setAdapter(bindSheBei2Adapter);
		
		JianHuRenByVolley();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatchers of the queue created in onCreate, so the screen's requests are not
		// processed after it is gone.
		if(queue!=null){
			queue.stop();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//基本的top框
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.tv_setting_chenghu:
			final ConfirmDialog confirmDialog= new ConfirmDialog(this, "称呼", "确定", "取消","");
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {				
				@Override
				public void doConfirm() {
					// Typed text wins over the dialog's selection. With text7_com empty and
					// selecttext set, the selection is shown. With both empty, a toast appears and
					// the dialog stays open.
					String qita = confirmDialog.text7_com.getText().toString();
					if(!qita.equals("")||!confirmDialog.selecttext.equals("")){
						if(qita.equals("")){
							chenghutext.setText(confirmDialog.selecttext);
						}else{
							chenghutext.setText(qita);
						}
						confirmDialog.dismiss();
					}else{
						Toast.makeText(BindShebeiActivity2.this, "请输入称呼", Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void doCancel() {
					confirmDialog.dismiss();				
				}
			});
			break;
		case R.id.bind_shenqing:
			// Blocks submission while the field is empty or still holds the literal 称呼 text, so
			// bindByVolley only runs once an appellation has been set.
			if(chenghutext.getText().toString().equals("")||chenghutext.getText().toString().equals("称呼"))
			{
				Toast.makeText(BindShebeiActivity2.this,"请输入称呼", Toast.LENGTH_SHORT).show();
			}else
			{
				bindByVolley();
			}
			
		}
	}

	//请求孩子的监护人
	public void JianHuRenByVolley(){
		new VolleyUtil(new VolleyUtil.VolleyCallBack()
		{
			@Override
			public void showToast() {
			}
			@Override
			public void refreshView(String response) {
					Log.i("supeng", response);
					try {
						JSONObject responseJson = new JSONObject(response);
						int errcode  = responseJson.getInt("errcode");
						// Only errcode 0 replaces the list; any other code keeps the current
						// entries and toasts the server's msg. A JSONException, e.g. a missing
						// field in one entry, stops the loop after clear, leaving a partly filled
						// list that the adapter is not notified of.
						if(errcode==0){
							jianhurens.clear();
							JSONArray jsonarr = responseJson.getJSONArray("data");
							for(int i=0;i<jsonarr.length();i++){
								JSONObject jsonObject = jsonarr.getJSONObject(i);
								JianhuRen jianhuren = new JianhuRen();
								jianhuren.setId( jsonObject.getString("id"));
								jianhuren.setFace( jsonObject.getString("face"));
								jianhuren.setIsfirst( jsonObject.getString("isfirst"));
								jianhuren.setName( jsonObject.getString("name"));
								jianhuren.setNickname(jsonObject.getString("nickname"));
								jianhuren.setAppellation(jsonObject.getString("appellation"));
								jianhurens.add(jianhuren);
							}
							bindSheBei2Adapter.notifyDataSetChanged();;
						}else{
							String msg  = responseJson.getString("msg");
							Toast.makeText(BindShebeiActivity2.this,msg,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
			
			@Override
			public Map<String,String> getmap(){
				Map<String,String> map = new HashMap<String,String>();
				// device_id comes from the shebeiId extra, and master_id is the stored uid
				// rendered as text.
				map.put("device_id",device_id);
				map.put("master_id", uid+"");
				Log.i("supeng", map.toString());
				return map;
			}
		},getApplicationContext(),queue,getResources().getString(R.string.domain)+
				getResources().getString(R.string.device_getparent));
	}
	
	//手表申请绑定手表Volley
		public void bindByVolley(){
			
			new VolleyUtil(new VolleyUtil.VolleyCallBack()
			{
				@Override
				public void showToast() {
				}
				@Override
				public void refreshView(String response) {
					Log.i("supeng", response);
					try {
						JSONObject responseJson = new JSONObject(response);
						int errcode  = responseJson.getInt("errcode");
						if(errcode==0){
							String msg  = responseJson.getString("msg");
							Toast.makeText(BindShebeiActivity2.this,msg,Toast.LENGTH_SHORT).show();
							
							// The comparison is null-safe: when the extra is absent, the else
							// branch sends the ACTION_NAME broadcast instead of opening the main
							// screen.
							if("first".equals(first)){
								Intent mainIntent = new Intent(BindShebeiActivity2.this,ViewMainActivity.class);
								Bundle bundleIntent = new Bundle();  
								// The uid travels inside a nested Bundle under the key "phone",
								// which is itself stored under the extra name
								// cn.alvotro.smartkits.ViewMain.phone, so the receiver has to
								// unwrap both levels.
								bundleIntent.putInt("phone", uid);  
								mainIntent.putExtra("cn.alvotro.smartkits.ViewMain.phone", bundleIntent);
								startActivity(mainIntent);  
							}else{
								Intent mIntent = new Intent("ACTION_NAME");
								sendBroadcast(mIntent);
							}
							
							// Closes this screen after success in both branches. On a non-zero
							// errcode the screen stays open for another attempt.
							finish();
						}else{
							String msg  = responseJson.getString("msg");
							Toast.makeText(BindShebeiActivity2.this,msg,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public Map<String,String> getmap(){
					Map<String,String> map = new HashMap<String,String>();
					map.put("master_id",uid+"");
					map.put("device_id",device_id);
					// Sends whatever the appellation text holds at request time, which onClick has
					// already checked. kitsname is the nickname extra shown in bind_name.
					map.put("appellation", chenghutext.getText().toString());
					map.put("kitsname", nickname);
					return map;
				}
			},getApplicationContext(),queue,post_url);
		}
}
