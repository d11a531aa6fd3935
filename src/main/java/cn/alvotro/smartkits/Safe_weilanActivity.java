/*
 * Shows the geofences of one device in a swipeable list, loaded from a server with Volley and
 * grouped under header rows. onCreate reads the device id and position from BabyDetil.shebei or
 * the launching intent, builds the request URLs, starts the first load with a spinner, and wires
 * taps, swipe-delete and the radio tabs. getWeilanByVolley and changeByVolley both post device_id,
 * master_id and type, rebuild the shared weilans list and refresh the adapter; only the first
 * touches the spinner. Reloads also follow any result from AddSafe_activity and any "SAFESHUAXIN"
 * broadcast, while the type field decides which fences are fetched and which headers appear.
 */
package cn.alvotro.smartkits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.Safe_weilanAdapter;
import cn.alvotro.smartkits.model.Weilan;
import cn.alvotro.smartkits.util.SwipeListView;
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
 * Implements OnClickListener for the two title-bar buttons, which are handled in onClick.
 */
public class Safe_weilanActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rel_base_left, rel_base_right;
	private TextView comon_top_title;

	/**
	 * Rows in display order: header rows flagged with setIsfenlei(true) mixed with fence rows; the
	 * click handlers index it directly with the list position.
	 */
	private List<Weilan> weilans;
	private Safe_weilanAdapter weilanAdapter;
	/**
	 * Its mPreItemView is passed to hiddenRight before each tab reload and after each delete
	 * response.
	 */
	private SwipeListView safe_weilan;
	private RequestQueue queue;

	private SpotsDialog spotsDialog;

	/**
	 * Each URL is the domain string resource joined with an endpoint resource in onCreate; both
	 * fetch methods post to post_url.
	 */
	private String post_url = "", del_url = "";

	/**
	 * type is sent with every fetch: "1" by default, "0" in baby mode, then "2" or "1" from the
	 * tabs. It also decides the header rows and whether isdefault is read.
	 */
	private String master_id, device_id = "", type = "1";

	/**
	 * Shown when the server returns an empty fence array.
	 */
	private LinearLayout sorry_view;

	private ImageView right_img;

	private LinearLayout relroot;

	/**
	 * Equals "baby" when launched with that extra; this hides relroot, sets type to "0" and
	 * switches the header layout.
	 */
	private String baby;

	/**
	 * Not used here except to pass on to AddSafe_activity.
	 */
	private String pos_x, pos_y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.safe_weilan);
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Broadcasts with this action trigger changeByVolley; the receiver is unregistered in
		// onDestroy.
		myIntentFilter.addAction("SAFESHUAXIN");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		spotsDialog = new SpotsDialog(this);
		// The spinner is shown only here; getWeilanByVolley's callbacks dismiss it.
		spotsDialog.show();

		sorry_view = (LinearLayout) findViewById(R.id.sorry_view);

		Intent intent = this.getIntent();
		// The static shebei takes precedence over the intent extras, and getId() + "" turns its id
		// into the string sent as device_id.
		if (BabyDetil.shebei != null) {
			Log.i("supeng", "BabyDetil.shebei!=null");
			device_id = BabyDetil.shebei.getId() + "";
			pos_x = BabyDetil.shebei.getPos_x();
			pos_y = BabyDetil.shebei.getPos_y();
		} else {
			device_id = intent.getStringExtra("device_id");
			pos_x = intent.getStringExtra("pos_x");
			pos_y = intent.getStringExtra("pos_y");
		}
		baby = intent.getStringExtra("baby");
		if ("baby".equals(baby)) {
			relroot = (LinearLayout) findViewById(R.id.relroot);
			relroot.setVisibility(View.GONE);
			type = "0";
		}
		rel_base_left = (RelativeLayout) this.findViewById(R.id.rel_base_left);
		rel_base_right = (RelativeLayout) this
				.findViewById(R.id.rel_base_right);

		right_img = (ImageView) this.findViewById(R.id.right_img);
		right_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.safety_addfence));
		safe_weilan = (SwipeListView) findViewById(R.id.safe_weilan);
		rel_base_left.setOnClickListener(this);
		rel_base_right.setOnClickListener(this);
		weilans = new ArrayList<Weilan>();

		queue = Volley.newRequestQueue(this);
		post_url = this.getResources().getString(R.string.domain)
				+ this.getResources().getString(R.string.device_getEfence);
		del_url = this.getResources().getString(R.string.domain)
				+ this.getResources().getString(R.string.device_delEfence);
		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		// A missing uid yields -1, so master_id becomes the string "-1".
		master_id = user.getInt("uid", -1) + "";

		getWeilanByVolley();

		weilanAdapter = new Safe_weilanAdapter(weilans, this, null, null, baby);
		safe_weilan.setAdapter(weilanAdapter);

		safe_weilan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps do nothing while the device status is "0" or "2". With no shebei set, taps
				// always go through.
				if (BabyDetil.shebei != null) {
					if ("0".equals(BabyDetil.shebei.getStatus())
							|| "2".equals(BabyDetil.shebei.getStatus())) {
						return;
					}
				}

				// The tapped row is sent whole as a Serializable extra, with its own type rather
				// than the tab's. Request code 0 brings control back through onActivityResult.
				Weilan weilantemp = weilans.get(position);
				Intent intent = new Intent(Safe_weilanActivity.this,
						AddSafe_activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("weilan", weilantemp);
				intent.putExtras(bundle);
				intent.putExtra("device_id", device_id);
				intent.putExtra("pos_x", pos_x);
				intent.putExtra("pos_y", pos_y);
				intent.putExtra("type", weilantemp.getType());
				startActivityForResult(intent, 0);
			}
		});
		weilanAdapter
				.setOnRightItemClickListener(new Safe_weilanAdapter.onRightItemClickListener() {

					@Override
					public void onRightItemClick(View v, int position) {
						// A delete under the same status check is refused with a toast, where a
						// tap is ignored silently.
						if (BabyDetil.shebei != null) {
							if ("0".equals(BabyDetil.shebei.getStatus())
									|| "2".equals(BabyDetil.shebei.getStatus())) {
								Toast.makeText(Safe_weilanActivity.this, "请先绑定设备",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Rows whose isdefault is "1" cannot be deleted. isdefault is only filled
						// when the list was loaded with type "1" or "0".
						if ("1".equals(weilans.get(position).getIsdefault())) {
							Toast.makeText(Safe_weilanActivity.this, "此栏目为默认，不可删除",
									Toast.LENGTH_SHORT).show();
							return;
						}
						delWeilanByVolley(weilans.get(position).getId(),
								position);
					}
				});

		RadioGroup main_radio = (RadioGroup) findViewById(R.id.main_radio);

		main_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The spinner is not shown again here, so only the refetch and its dismiss
						// calls run.
						switch (checkedId) {
						case R.id.richang:
							type = "2";
							safe_weilan
									.hiddenRight(safe_weilan.mPreItemView);
							getWeilanByVolley();
							break;
						case R.id.xingtong:
							type = "1";
							safe_weilan
									.hiddenRight(safe_weilan.mPreItemView);
							getWeilanByVolley();
							break;
						default:
							break;
						}
					}

				});

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SAFESHUAXIN")) {
				changeByVolley();
			}
		}
	};

	/**
	 * 删除围栏
	 */
	private void delWeilanByVolley(final String efence_id, final int position) {

		// Posts device_id, master_id and efence_id to del_url. showToast does nothing for this
		// request.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {

				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						// On success the row with this id is removed locally, with no reload, as
						// the list may have been reloaded since the swipe button was pressed.
						for (int i = 0; i < weilans.size(); i++) {
							if (efence_id.equals(weilans.get(i).getId())) {
								weilans.remove(i);
								break;
							}
						}
						weilanAdapter.notifyDataSetChanged();
						safe_weilan.hiddenRight(safe_weilan.mPreItemView);
					} else {
						// On a server error the swiped row is closed, the server's msg is shown
						// and the list stays unchanged.
						safe_weilan.hiddenRight(safe_weilan.mPreItemView);
						String msg = responseJson.getString("msg");
						Toast.makeText(Safe_weilanActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", device_id);
				map.put("master_id", master_id);
				map.put("efence_id", efence_id);
				return map;
			}
		}, getApplicationContext(), queue, del_url);
	}

	/**
	 * 使用volley地理围栏获取
	 */
	private void getWeilanByVolley() {
		// Full load with spinner handling. A nonzero errcode shows msg and keeps the old list. A
		// missing key throws JSONException, which dismisses the spinner without calling
		// notifyDataSetChanged.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				spotsDialog.dismiss();
			}

			@Override
			public void refreshView(String response) {

				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JSONArray jsonarray = responseJson
								.getJSONArray("data");
						// The list is rebuilt from scratch on each successful response, header
						// rows first.
						weilans.clear();
						// Baby mode always starts with 安全围栏. Otherwise only type "1" starts with
						// 默认围栏, so the "2" tab gets no header rows at all.
						if ("baby".equals(baby)) {
							Weilan header = new Weilan();
							header.setIschecked(false);
							header.setIsfenlei(true);
							header.setFenlei("安全围栏");
							weilans.add(header);
						} else {
							if ("1".equals(type)) {
								Weilan header = new Weilan();
								header.setIschecked(false);
								header.setIsfenlei(true);
								header.setFenlei("默认围栏");
								weilans.add(header);
							}
						}
						// needDangerHeader stays true until the 危险围栏 header is added, and
						// needCustomHeader until the 自定义围栏 header is added, so each header is
						// added at most once. Example: baby mode with server types [1,2,2] gives
						// 安全围栏, fence, 危险围栏, fence, fence.
						boolean needDangerHeader = true;
						boolean needCustomHeader = true;
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject fenceJson = jsonarray
									.getJSONObject(i);
							if ("baby".equals(baby) && needDangerHeader) {
								String fenceType = fenceJson
										.getString("type");
								if ("2".equals(fenceType)) {
									Weilan header = new Weilan();
									header.setIschecked(false);
									header.setIsfenlei(true);
									header.setFenlei("危险围栏");
									weilans.add(header);
									needDangerHeader = false;
								}
							}
							// With type "1", the 自定义围栏 header goes before the first fence whose
							// isdefault is not "1". Example: isdefault values [1,0,0] give 默认围栏,
							// fence, 自定义围栏, fence, fence.
							if (!"baby".equals(baby) && "1".equals(type)) {
								if (!"1".equals(fenceJson
										.getString("isdefault")) && needCustomHeader) {
									Weilan header = new Weilan();
									header.setIschecked(false);
									header.setIsfenlei(true);
									header.setFenlei("自定义围栏");
									weilans.add(header);
									needCustomHeader = false;
								}
							}

							Weilan fence = new Weilan();
							fence.setChecktimedate(fenceJson
									.getString("checktimedate"));
							fence.setEfence_name(fenceJson
									.getString("efence_name"));
							fence.setEnd_time(fenceJson
									.getString("end_time"));
							fence.setId(fenceJson.getString("id"));
							// For type "2" isdefault is never read, so those rows keep whatever
							// default Weilan has.
							if ("1".equals(type) || "0".equals(type)) {
								fence.setIsdefault(fenceJson
										.getString("isdefault"));
							}
							// Coordinates arrive as strings and are parsed to double.
							fence.setLatitude(Double
									.parseDouble(fenceJson
											.getString("latitude")));
							fence.setLongitude(Double
									.parseDouble(fenceJson
											.getString("longitude")));
							fence.setRadius(fenceJson
									.getString("radius"));
							fence.setSearchkeyword(fenceJson
									.getString("searchkeyword"));
							fence.setStart_time(fenceJson
									.getString("start_time"));
							fence.setType(fenceJson
									.getString("type"));
							weilans.add(fence);
						}
						// If no type "2" fence came, the 危险围栏 header is still appended at the end,
						// so baby mode always shows both headers.
						if ("baby".equals(baby) && needDangerHeader) {
							Weilan header = new Weilan();
							header.setIschecked(false);
							header.setIsfenlei(true);
							header.setFenlei("危险围栏");
							weilans.add(header);
						}

						weilanAdapter.notifyDataSetChanged();
						// Emptiness is judged by the server array, not by weilans, which may hold
						// only headers. Example: baby mode with data [] leaves two header rows and
						// shows sorry_view.
						if (jsonarray.length() == 0) {
							sorry_view.setVisibility(View.VISIBLE);
						} else {
							sorry_view.setVisibility(View.GONE);
						}
						spotsDialog.dismiss();
					} else {
						spotsDialog.dismiss();
						String msg = responseJson.getString("msg");
						Toast.makeText(Safe_weilanActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					spotsDialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", device_id);
				map.put("master_id", master_id);
				map.put("type", type);
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}

	/**
	 * 使用volley地理围栏获取
	 */
	private void changeByVolley() {
		// Same request and list rebuild as getWeilanByVolley but without spinner calls. It serves
		// the refreshes from the broadcast and from onActivityResult. Any change to the rebuild or
		// header rules has to be made in both methods.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {

				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JSONArray jsonarray = responseJson
								.getJSONArray("data");
						weilans.clear();
						if ("baby".equals(baby)) {
							Weilan header = new Weilan();
							header.setIschecked(false);
							header.setIsfenlei(true);
							header.setFenlei("安全围栏");
							weilans.add(header);
						} else {
							if ("1".equals(type)) {
								Weilan header = new Weilan();
								header.setIschecked(false);
								header.setIsfenlei(true);
								header.setFenlei("默认围栏");
								weilans.add(header);
							}
						}
						boolean needDangerHeader = true;
						boolean needCustomHeader = true;
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject fenceJson = jsonarray
									.getJSONObject(i);
							if ("baby".equals(baby) && needDangerHeader) {
								String fenceType = fenceJson
										.getString("type");
								if ("2".equals(fenceType)) {
									Weilan header = new Weilan();
									header.setIschecked(false);
									header.setIsfenlei(true);
									header.setFenlei("危险围栏");
									weilans.add(header);
									needDangerHeader = false;
								}
							}
							if (!"baby".equals(baby) && "1".equals(type)) {
								if (!"1".equals(fenceJson
										.getString("isdefault")) && needCustomHeader) {
									Weilan header = new Weilan();
									header.setIschecked(false);
									header.setIsfenlei(true);
									header.setFenlei("自定义围栏");
									weilans.add(header);
									needCustomHeader = false;
								}
							}
							Weilan fence = new Weilan();
							fence.setChecktimedate(fenceJson
									.getString("checktimedate"));
							fence.setEfence_name(fenceJson
									.getString("efence_name"));
							fence.setEnd_time(fenceJson
									.getString("end_time"));
							fence.setId(fenceJson.getString("id"));
							if ("1".equals(type) || "0".equals(type)) {
								fence.setIsdefault(fenceJson
										.getString("isdefault"));
							}
							fence.setLatitude(Double
									.parseDouble(fenceJson
											.getString("latitude")));
							fence.setLongitude(Double
									.parseDouble(fenceJson
											.getString("longitude")));
							fence.setRadius(fenceJson
									.getString("radius"));
							fence.setSearchkeyword(fenceJson
									.getString("searchkeyword"));
							fence.setStart_time(fenceJson
									.getString("start_time"));
							fence.setType(fenceJson
									.getString("type"));
							weilans.add(fence);
						}
						if ("baby".equals(baby) && needDangerHeader) {
							Weilan header = new Weilan();
							header.setIschecked(false);
							header.setIsfenlei(true);
							header.setFenlei("危险围栏");
							weilans.add(header);
						}

						weilanAdapter.notifyDataSetChanged();
						if (jsonarray.length() == 0) {
							sorry_view.setVisibility(View.VISIBLE);
						} else {
							sorry_view.setVisibility(View.GONE);
						}
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(Safe_weilanActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", device_id);
				map.put("master_id", master_id);
				map.put("type", type);
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. queue.stop halts the Volley queue's
		// dispatchers, so queued requests are not sent after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
		if (queue != null) {
			queue.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重新获取围栏数据
		changeByVolley();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			weilanAdapter.notifyDataSetChanged();
			break;
		case R.id.rel_base_right:
			// The add path passes the current tab's type and no Weilan extra. The edit path in
			// onItemClick passes the fence itself and its own type.
			Intent intent = new Intent(this, AddSafe_activity.class);
			intent.putExtra("device_id", device_id);
			intent.putExtra("type", type);
			intent.putExtra("pos_x", pos_x);
			intent.putExtra("pos_y", pos_y);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

}
