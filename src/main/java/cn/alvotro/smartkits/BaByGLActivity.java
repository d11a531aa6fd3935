/*
 * Lists the devices bound to the stored user and reloads that list from the server. onCreate shows
 * a loading dialog, builds one Volley queue, reads uid from the "user" preferences and calls
 * getSheBeiByVolley. The same call runs again whenever a started-for-result activity returns or an
 * "ACTION_NAME" broadcast arrives. Each successful response is parsed into Shebei objects that
 * back both the adapter and item clicks, which hand the tapped device to BabyDetil. onDestroy
 * unregisters the receiver and stops the queue.
 */
package cn.alvotro.smartkits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.BaByGlAdapter;
import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.loading.SpotsDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理界面
 * 
 */
public class BaByGLActivity extends BaseActivity implements View.OnClickListener {
	private ListView myshebei;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private TextView comon_top_title;
	// 相关配置
	private RequestQueue queue;
	// 参数
	private String post_url;
	/**
	 * Read from the "user" preferences and defaults to -1 when no uid is stored; that -1 is still
	 * sent as master_id.
	 */
	private int uid;
	// 宝贝列表
	private List<Shebei> shebeiList;
	private ImageView right_img;
	/**
	 * Shown only when the request fails, and hidden again as soon as any response arrives.
	 */
	private LinearLayout sorry_view;
	private TextView sorry_view_id;
	private SpotsDialog spotsDialog;
	// 绑定页绑定成功后发出 "ACTION_NAME" 广播, 收到后刷新列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getSheBeiByVolley();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babygl);
		sorry_view = (LinearLayout) findViewById(R.id.sorry_view);
		sorry_view_id = (TextView) findViewById(R.id.sorry_view_id);
		// 加载网络结果对话框
		spotsDialog = new SpotsDialog(this);
		// Shown only once here, but every callback path below dismisses it: network failure,
		// success, a nonzero errcode and a JSON parse error.
		spotsDialog.show();
		// 获取队列
		queue = Volley.newRequestQueue(this);
		// The endpoint is the domain resource string followed by the device-list path resource
		// string.
		post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getDeviceList);
		myshebei = (ListView) findViewById(R.id.myshebei);
		myshebei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BaByGLActivity.this,
						BabyDetil.class);
				Bundle bundle = new Bundle();
				// shebeiList holds the list from the latest successful response, in the same order
				// as the adapter rows, so position indexes it directly. The device is passed as a
				// Serializable under "shebei", the key BabyDetil reads.
				bundle.putSerializable("shebei", shebeiList.get(position));
				intent.putExtras(bundle);
				// Request code 1, but onActivityResult reloads for any request and result code.
				startActivityForResult(intent, 1);
			}
		});
		// 从缓存中获取UID
		uid = getSharedPreferences("user", MODE_PRIVATE).getInt("uid", -1);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("宝贝管理");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.safety_addfence);
		// 初始化数据
		getSheBeiByVolley();
		registerReceiver(receiver, new IntentFilter("ACTION_NAME"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Reloads even when the child was cancelled, so edits made on the detail screen show
			// up on return.
			getSheBeiByVolley();
	}
	// 获取设备列表
	public void getSheBeiByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				// 超时或网络出错
				sorry_view_id.setText("当前网络无法连接");
				sorry_view.setVisibility(View.VISIBLE);
				spotsDialog.dismiss();
			}

			@Override
			public void refreshView(String response) {
				// Any response hides the error view, even one whose errcode is nonzero.
				sorry_view.setVisibility(View.GONE);
				// 返回数据
				Log.i("supeng", response);
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					// Only errcode 0 replaces the list; any other code shows the server's "msg" as
					// a toast and leaves the current list and adapter as they are.
					int errcode = responseJson.getInt("errcode");
					// 返回的数据的处理
					if (errcode == 0) {
						JSONArray jsonArray = responseJson.getJSONArray("data");
						// A fresh list and a fresh adapter replace the old ones on each success,
						// so click positions always match the shown rows. Every key is read with
						// getString, so one missing key throws JSONException and abandons the
						// parse before the adapter is replaced.
						shebeiList = new ArrayList<Shebei>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Shebei sheBei = new Shebei();
							sheBei.setValidity_time(jsonObject
									.getString("period"));
							sheBei.setId(jsonObject.getString("id"));
							sheBei.setDevice_code(jsonObject
									.getString("device_code"));
							sheBei.setAppellation(jsonObject
									.getString("appellation"));
							sheBei.setFace(jsonObject.getString("face"));
							sheBei.setTitle(jsonObject.getString("nickname"));
							sheBei.setIsfirst(jsonObject.getString("isfirst"));
							sheBei.setHeight(jsonObject.getString("height"));
							sheBei.setWeight(jsonObject.getString("weight"));
							sheBei.setSex(jsonObject.getString("sex"));
							sheBei.setCharge(jsonObject.getString("charge"));
							sheBei.setBirthday(jsonObject.getString("birthday"));
							sheBei.setStatus(jsonObject.getString("status"));
							sheBei.setPos_x(jsonObject.getString("pos_x"));
							sheBei.setPos_y(jsonObject.getString("pos_y"));
							sheBei.setMode(jsonObject.getString("mode"));
							sheBei.setFlymode(jsonObject.getString("flymode"));
							sheBei.setFlytime(jsonObject.getString("flytime"));
							sheBei.setSleepmode(jsonObject.getString("sleepmode"));
							sheBei.setImei(jsonObject.getString("imei"));
							shebeiList.add(sheBei);
						}
						myshebei.setAdapter(new BaByGlAdapter(
								getApplicationContext(), shebeiList, queue));
						spotsDialog.dismiss();
					} else {
						spotsDialog.dismiss();
						Toast.makeText(BaByGLActivity.this,
								responseJson.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response only closes the dialog; the previously shown list
					// stays.
					spotsDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				// uid is sent as decimal text, for example 42 becomes "42".
				map.put("master_id", uid + "");
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		// 销毁请求队列
		if (queue != null)
			queue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
			// 点击扫一扫的二维码扫一扫
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
			break;
		default:
			break;
		}
	}
}
