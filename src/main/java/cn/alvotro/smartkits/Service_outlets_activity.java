/*
 * Shows nearby service outlets on a Baidu map and in a list on the same screen. onCreate wires the
 * views, gives the adapter the shared wangdians list, and sends one Volley request. The response
 * handler fills that list with outlets that have coordinates, then onchange adds markers, stores
 * each outlet's distance from the current location, frames the map, opens the nearest outlet's
 * panel and sorts the list. Tapping a marker fills the same detail panel, and the title bar's
 * right button slides the list in or out.
 */
package cn.alvotro.smartkits;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.Outlets_Adapter;
import cn.alvotro.smartkits.model.WangDian;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.NotificationService;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_outlets_activity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMarkerClickListener {

	private BaiduMap aMap;
	private MapView mapView;
	private LinearLayout showView,callphone,daohang;
	private RelativeLayout showListView;
	private ListView riliList;
	private Outlets_Adapter outlets_Adapter;
	private TextView title, gongli, address,comon_top_title;

	private RequestQueue queue;
	private String post_url = "";
	// 范围
	private int[] fanWei = { 50000, 100000, 200000, 300000, 1000000 };
	/**
	 * Shared by the adapter and the map code, so sorting it in place reorders the list shown on
	 * screen.
	 */
	private List<WangDian> wangdians = new ArrayList<WangDian>();
	/**
	 * Replaced in onCreate by the intent extra, which may be null; a null value hides the
	 * own-location marker just as any value other than "1" does.
	 */
	private String isShowMyPosition = "1";
	
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private ImageView right_img;
	private int nextListVisibility=View.VISIBLE;
	/**
	 * Holds showView's vertical offset, which the list panel slides to when shown and from when
	 * hidden.
	 */
	private float yzuobiao=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView inflates the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.service_outlets);

		isShowMyPosition = getIntent().getStringExtra("isShowMyPosition");

		showView = (LinearLayout) findViewById(R.id.showView);
		title = (TextView) findViewById(R.id.title);
		gongli = (TextView) findViewById(R.id.gongli);
		address = (TextView) findViewById(R.id.address);
		callphone=(LinearLayout) findViewById(R.id.callphone);
		daohang=(LinearLayout) findViewById(R.id.daohang);
		
		showListView = (RelativeLayout) findViewById(R.id.showListView);
		riliList = (ListView) findViewById(R.id.riliList);
		// The adapter gets the location as it is at creation time, which may be null if no
		// position is known yet.
		outlets_Adapter = new Outlets_Adapter(wangdians,
				Service_outlets_activity.this, getDingwei());
		riliList.setAdapter(outlets_Adapter);

		queue = Volley.newRequestQueue(this);
		post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getServiceList);

		// The request is sent before init sets up the map; the markers are drawn only when the
		// response handler reaches onchange.
		FuwuVolley();
		
		
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.map_liebiao);
		comon_top_title=(TextView)findViewById(R.id.comon_top_title);
		comon_top_title.setText("附近门店");
		mapView = (MapView) findViewById(R.id.map);
		init();
	}

	/**
	 * 获取定位信息
	 */
	public LatLng getDingwei() {
		// A coordinate of exactly 0.0 is read as "no fix yet", so (0.0, 116.4) also gives null.
		if (NotificationService.x != 0.0 && NotificationService.y != 0.0) {
			return new LatLng(NotificationService.x,
					NotificationService.y);
		}
		return null;
	}

	/**
	 * 获取服务点信息
	 */
	public void FuwuVolley() {

		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public Map<String, String> getmap() {
				return null;
			}

			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					// Only errcode 0 fills the list; any other code shows the server's msg text
					// and leaves the map empty.
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JSONArray dataArr = responseJson.getJSONArray("data");
						for (int i = 0; i < dataArr.length(); i++) {
							WangDian wangDian = new WangDian();
							JSONObject jsonObj = dataArr.getJSONObject(i);
							wangDian.setAddress(jsonObj.getString("address"));
							wangDian.setName(jsonObj.getString("name"));
							if (!jsonObj.isNull("contact")) {
								String contact = jsonObj.getString("contact");
								// A contact of four characters or fewer skips the whole outlet,
								// not just its phone, so that outlet never reaches the map or
								// list.
								if(contact.length()<=4){
									continue;
								}
								String phone="";
								// The phone is taken as the 11 characters starting 8 past the
								// first "phone" in the contact text. If "phone" sits at index 10,
								// that is characters 18 to 28. If there is no "phone" or the
								// substring fails, phone stays "", which the call button treats as
								// having no number.
								try {
									if (contact.indexOf("phone") >= 0) {
										phone = contact.substring(jsonObj.getString(
												"contact").indexOf("phone") + 8,
												jsonObj.getString("contact")
														.indexOf("phone") + 19);
									}
								} catch (Exception e) {
								}
								wangDian.setPhone(phone);
							}

							// pos_x becomes latitude and pos_y longitude; an outlet missing either
							// value, as an empty string or the text "null", is dropped.
							if(!"".equals(jsonObj.getString("pos_x"))&&!"null".equals(jsonObj
									.getString("pos_x"))&&!"".equals(jsonObj
											.getString("pos_y"))&&!"null".equals(jsonObj
													.getString("pos_y"))){
								wangDian.setLatLng(new LatLng(Double
										.parseDouble(jsonObj.getString("pos_x")),
										Double.parseDouble(jsonObj
												.getString("pos_y"))));
								wangdians.add(wangDian);
							}
						}
						// Runs once after the whole array is read; if a JSONException stops
						// parsing midway, this is skipped and any outlets already added stay
						// unshown.
						onchange();
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(Service_outlets_activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.i("devlog", e.getMessage());
				}
			}
		}, getApplicationContext(), queue, post_url);
	}

	/**
	 * 添加服务点marker
	 */
	private void addMarkersToMap(LatLng latLng) {
		// Attaching the outlet to its marker lets onMarkerClick get it back; the distance set here
		// is what onchange, the sort and showView read.
		for (WangDian wangDian : wangdians) {
			Marker marker = BaiDuMapUtil.addMarkerImage2(R.drawable.root,
					wangDian.getLatLng(), aMap);
			wangDian.setJili(BaiDuMapUtil.getDistance(wangDian.getLatLng(),
					latLng));
			BaiDuMapUtil.addMarkerObject(wangDian, marker);
		}
	}

	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.reset();
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

	@Override
	public void onClick(View v) {
		// The left button closes the screen; the right one toggles the outlet list.
		switch(v.getId()){
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
			showListView();
			break;
		}
	}
	
	private void showListView(){
		yzuobiao = showView.getTranslationY();
		// nextListVisibility only holds View.VISIBLE or View.GONE, which is why it is
		// passed straight to setVisibility.
		if(nextListVisibility==View.VISIBLE){
			right_img.setImageResource(R.drawable.map_viewl);
			// The list is made visible before the slide so it can be seen moving down from -2000
			// to showView's offset.
			showListView.setVisibility(nextListVisibility);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(
					showListView, "translationY", new float[] { -2000, yzuobiao });
			AnimatorSet animset = new AnimatorSet();
			animset.play(translationY);
			animset.setInterpolator(new DecelerateInterpolator());
			animset.setDuration(500);
			animset.start();
		}else{
			right_img.setImageResource(R.drawable.map_liebiao);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(
					showListView, "translationY", new float[] { yzuobiao, -2000 });
			AnimatorSet animset = new AnimatorSet();
			animset.play(translationY);
			animset.setDuration(500);
			animset.setInterpolator(new AccelerateInterpolator());
			animset.start();
			// The list stays visible while sliding up and is hidden only when that animation ends.
			animset.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					showListView.setVisibility(View.GONE);
				}
			});
		}
		
		// The state flips right after the animation starts, so the next tap does the opposite
		// slide.
		if(nextListVisibility==View.VISIBLE){
			nextListVisibility=View.GONE;
		}else if(nextListVisibility==View.GONE){
			nextListVisibility=View.VISIBLE;
		}
	}

	/**
	 * 初始化地图对象
	 */
	private void init() {
		// The null check means the map is set up only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置地图的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings();
		mapView.showZoomControls(false);

		// The own-location marker needs both the caller's "1" flag and a known position.
		if ("1".equals(isShowMyPosition) && getDingwei() != null) {
			BaiDuMapUtil.addMarkerImage(R.drawable.location_marker,
					getDingwei(), aMap);
		}

		aMap.setOnMarkerClickListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		if (queue != null) {
			// Stops the queue's dispatchers so no further requests run after the screen is gone.
			queue.stop();
		}
	}

	/**
	 * Location snapshot taken in onchange; the navigate button reads it as the route start.
	 */
	private LatLng dingwei;

	/**
	 * 画出定位之后的内容
	 */
	public void onchange() {
		dingwei = getDingwei();
		if (wangdians.size() > 0) {
			// 添加标注
			addMarkersToMap(dingwei);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			boolean found = false;
			WangDian zuijin = null;
			// 在最小的有服务点的范围内选取最近的服务点
			for (int i = 0; i < fanWei.length; i++) {
				if (found)
					break;
				int fanweiLen = fanWei[i];
				for (int k = 0; k < wangdians.size(); k++) {
					WangDian wangDian = wangdians.get(k);
					if (wangDian.getJili() <= fanweiLen) {
						found = true;
						if (zuijin == null) {
							zuijin = wangDian;
						} else {
							if (zuijin.getJili() > wangDian.getJili()) {
								zuijin = wangDian;
							}
						}
						builder.include(wangDian.getLatLng());
					}
				}
			}
			if (zuijin != null) {
				showView(zuijin);
			}
			// The user's position is added so the framed area shows both the chosen outlets and
			// the user.
			builder.include(dingwei);
			LatLngBounds bounds = builder.build();
			BaiDuMapUtil.moveMapStatusBounds(bounds, aMap, 600, 800);
			// Sorting after the markers are placed puts the nearest outlet first in the list once
			// the adapter is notified.
			paixv(wangdians);
			outlets_Adapter.notifyDataSetChanged();
		}

	}

	private void paixv(List<WangDian> wangdians) {
		Collections.sort(wangdians, new Comparator<WangDian>() {

			@Override
			public int compare(WangDian lhs, WangDian rhs) {
				// Returns -1, 0 or 1 to sort by distance ascending; equal distances keep their
				// order because Collections.sort is stable.
				return lhs.getJili() == rhs.getJili() ? 0 : lhs.getJili() < rhs
						.getJili() ? -1 : 1;
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		WangDian wangdian = (WangDian) BaiDuMapUtil.getMarkerObject(marker);
		if (wangdian != null) {
			showView(wangdian);
		}
		return false;
	}

	private void showView(final WangDian wangdian) {
		Log.i("devlog", wangdian.getName());
		title.setText(wangdian.getName());
		address.setText(wangdian.getAddress());
		// Distances over 1000 meters are shown in kilometers with two decimals, so 3000 becomes
		// "3.00公里"; others are rounded whole meters, so 850 becomes "850米".
		if (wangdian.getJili() > 1000) {
			DecimalFormat df = new DecimalFormat("######0.00");
			double gonglifloat=wangdian.getJili()/1000;
			String juli=df.format(gonglifloat)+"公里";
			gongli.setText(juli);
		} else {
			DecimalFormat df = new DecimalFormat("######0");
			String juli=df.format(wangdian.getJili())+"米";
			gongli.setText(juli);
		}
		// The listeners are replaced each time the panel opens, so both buttons act on the outlet
		// shown last.
		callphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty phone, left when no "phone" text was found in the contact, shows a "no
				// service phone" toast instead of calling.
				if("".equals(wangdian.getPhone())){
					Toast.makeText(Service_outlets_activity.this, "暂无服务电话", Toast.LENGTH_SHORT).show();
				}else{
					// ACTION_CALL dials at once rather than opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ wangdian.getPhone()));
					startActivity(call);
				}
			}
		});
		daohang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while the current location is unknown.
				if (dingwei == null) {
					return;
				}
				Intent intent = new Intent(Service_outlets_activity.this, Navi_Activity.class);
				Bundle bundle = new Bundle();
				// Start and end are passed as latitude in the x key and longitude in the y key.
				bundle.putDouble("startx", dingwei.latitude);
				bundle.putDouble("starty", dingwei.longitude);
				bundle.putDouble("endx", wangdian.getLatLng().latitude);
				bundle.putDouble("endy", wangdian.getLatLng().longitude);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The panel is shown only after its text and buttons are set.
		showView.setVisibility(View.VISIBLE);
	}
}
