/*
 * Shows each device of the saved account on a Baidu map with a round avatar, plus a card for the
 * selected device. getDevicePosByVolley rebuilds the faces list and keeps the selection by id, and
 * getFaceBitmap fills the faceBitmaps cache, redrawing as images arrive. drawFaces, showCard and
 * fitAll turn that state into markers, the card and the camera view. Tapping a marker selects it
 * and refreshes only that device with getPerDevicePosByVolley, and an "ACTION_NAME" broadcast
 * triggers a full reload.
 */
package cn.alvotro.smartkits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全页（首页第一个标签）：地图上显示账号下每个设备的最后位置和圆形头像，
 * 点选设备后可进入它的轨迹播放和电子围栏。
 */
public class Main_SafeActivity extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener {

	private MapView mapView;
	private BaiduMap aMap;
	private LinearLayout safe_card;
	private TextView safe_name, safe_time, comon_top_title;
	private RequestQueue queue;
	private String device_getDevicePos, device_getPerDevicePos;
	private String master_id;
	private List<Face> faces = new ArrayList<Face>();
	/**
	 * Avatars keyed by device id; entries survive reloads and are overwritten whenever a device's
	 * image is fetched again.
	 */
	private Map<String, Bitmap> faceBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Null before the first successful load and whenever the account has no devices.
	 */
	private Face face;// 当前选中的设备

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baidu's map SDK has to be initialised before setContentView inflates the MapView in this
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.main_safe);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("安全");
		findViewById(R.id.rel_base_left).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.right_text)).setText("设置");
		findViewById(R.id.rel_base_right).setOnClickListener(this);
		safe_card = (LinearLayout) findViewById(R.id.safe_card);
		safe_name = (TextView) findViewById(R.id.safe_name);
		safe_time = (TextView) findViewById(R.id.safe_time);
		findViewById(R.id.safe_guiji).setOnClickListener(this);
		findViewById(R.id.safe_weilan).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		mapView.showZoomControls(false);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);

		queue = Volley.newRequestQueue(this);
		device_getDevicePos = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getDevicePos);
		device_getPerDevicePos = getResources().getString(R.string.domain)
				+ "device_getPerDevicePos";
		SharedPreferences sharedPre = getSharedPreferences("user", MODE_PRIVATE);
		// Without a saved account, master_id is "-1".
		master_id = sharedPre.getInt("uid", -1) + "";

		// 设置、绑定、消息中心返回时发出 ACTION_NAME，重新加载设备
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NAME");
		registerReceiver(mBroadcastReceiver, filter);

		// First load; after this, reloads come only from the broadcast.
		getDevicePosByVolley();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_NAME".equals(intent.getAction())) {
				getDevicePosByVolley();
			}
		}
	};

	/**
	 * 获取账号下所有设备及其最后位置
	 */
	private void getDevicePosByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			// Network failures are ignored here; the previous markers stay on the map.
			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.getInt("errcode") == 0) {
						JSONArray jsonArray = responseJson.getJSONArray("data");
						// The selected id is captured before clearing so the same device stays
						// selected after the reload; e.g. ids [7, 9] with 9 selected keep 9, while
						// a vanished 9 falls back to 7.
						String selectedId = face == null ? null : face.getId();
						faces.clear();
						face = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Face item = new Face();
							item.setId(jsonObject.getString("id"));
							item.setNickname(jsonObject.getString("nickname"));
							item.setSex(jsonObject.getString("sex"));
							item.setFacePath(jsonObject.getString("face"));
							setPos(item, jsonObject);
							faces.add(item);
							if (item.getId().equals(selectedId)) {
								face = item;
							}
							// Requested for every device on every reload, even when a cached
							// bitmap already exists.
							getFaceBitmap(item);
						}
						if (face == null && faces.size() > 0) {
							face = faces.get(0);
						}
						// The new list is drawn before the card and bounds are set; avatars still
						// downloading appear when their image request redraws.
						drawFaces();
						showCard();
						fitAll();
					} else {
						Toast.makeText(Main_SafeActivity.this, responseJson.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", master_id);
				return map;
			}
		}, getApplicationContext(), queue, device_getDevicePos);
	}

	/**
	 * 刷新选中设备的位置
	 */
	private void getPerDevicePosByVolley(final Face item) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.getInt("errcode") == 0) {
						setPos(item, responseJson.getJSONObject("data"));
						drawFaces();
						// item is compared by identity, so a reply for a Face replaced by a later
						// reload updates neither the card nor the map centre.
						if (item == face) {
							showCard();
							if (item.getLatLng() != null) {
								BaiDuMapUtil.moveMapSatusCenter(item.getLatLng(), aMap);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", master_id);
				map.put("device_id", item.getId());
				return map;
			}
		}, getApplicationContext(), queue, device_getPerDevicePos);
	}

	private void setPos(Face item, JSONObject jsonObject) throws JSONException {
		// last_time, pos_x and pos_y are required, and a missing one throws and aborts the whole
		// reply; address falls back to "" through optString.
		item.setLast_time(jsonObject.getString("last_time"));
		item.setAddress(jsonObject.optString("address"));
		String pos_x = jsonObject.getString("pos_x");
		String pos_y = jsonObject.getString("pos_y");
		// Empty coordinates leave any earlier LatLng in place; pos_x is latitude and pos_y
		// longitude, e.g. "39.9" and "116.4" give LatLng(39.9, 116.4).
		if (!"".equals(pos_x) && !"".equals(pos_y)) {
			item.setLatLng(new LatLng(Double.parseDouble(pos_x), Double.parseDouble(pos_y)));
		}
	}

	/**
	 * 头像：没有上传的按性别用默认图，上传的下载后做成圆形
	 */
	private void getFaceBitmap(final Face item) {
		// Sex "1" picks the boy image and any other value the girl image; the default is rounded
		// and cached at once, with no request.
		if ("".equals(item.getFacePath())) {
			faceBitmaps.put(item.getId(), toRoundBitmap(BitmapFactory.decodeResource(getResources(),
					"1".equals(item.getSex()) ? R.drawable.boyuser : R.drawable.griluserche)));
			return;
		}
		// The stored path is appended to the imgdomain resource to form the image URL.
		ImageRequest imageRequest = new ImageRequest(getResources().getString(R.string.imgdomain)
				+ item.getFacePath(), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				// Each arriving avatar redraws all markers so it replaces the marker drawn without
				// it.
				faceBitmaps.put(item.getId(), toRoundBitmap(response));
				drawFaces();
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			// A failed download leaves no cache entry, so that device's marker keeps showing no
			// downloaded avatar.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		queue.add(imageRequest);
	}

	/**
	 * 在地图上画出每个设备
	 */
	private void drawFaces() {
		// Clearing first means every call rebuilds all markers from faces; devices without a
		// location get none.
		aMap.clear();
		for (Face item : faces) {
			if (item.getLatLng() == null) {
				continue;
			}
			View view = LayoutInflater.from(this).inflate(R.layout.safe_marker, null);
			ImageView marker_face = (ImageView) view.findViewById(R.id.marker_face);
			Bitmap bitmap = faceBitmaps.get(item.getId());
			if (bitmap != null) {
				marker_face.setImageBitmap(bitmap);
			}
			TextView marker_name = (TextView) view.findViewById(R.id.marker_name);
			marker_name.setText(item.getNickname());
			Marker marker = BaiDuMapUtil.addMarkerView(view, item.getLatLng(), aMap, 0.5f, 1.0f);
			// onMarkerClick relies on getMarkerObject returning this Face for the marker.
			BaiDuMapUtil.addMarkerObject(item, marker);
		}
	}

	private void fitAll() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean has = false;
		// Only located devices count; with none, the map view stays where it was.
		for (Face item : faces) {
			if (item.getLatLng() != null) {
				builder.include(item.getLatLng());
				has = true;
			}
		}
		if (has) {
			BaiDuMapUtil.moveMapStatusBounds(builder.build(), aMap, 600, 800);
		}
	}

	private void showCard() {
		// The card is hidden when no device is selected.
		if (face == null) {
			safe_card.setVisibility(View.GONE);
			return;
		}
		safe_card.setVisibility(View.VISIBLE);
		safe_name.setText(face.getNickname());
		safe_time.setText(face.getLast_time() + "  " + face.getAddress());
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Object object = BaiDuMapUtil.getMarkerObject(marker);
		if (object instanceof Face) {
			String id = ((Face) object).getId();
			// The selection is matched by id against the current list; an id that is not found
			// leaves the previous selection.
			for (Face item : faces) {
				if (item.getId().equals(id)) {
					face = item;
				}
			}
			showCard();
			// The card shows the stored data immediately and is updated again when this
			// single-device refresh answers.
			getPerDevicePosByVolley(face);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rel_base_right) {
			startActivity(new Intent(this, SettingActivity.class));
			return;
		}
		// Settings always opens; the track and fence pages need a selected device.
		if (face == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.safe_guiji:
			Intent guiji = new Intent(this, GuiJiActivity.class);
			guiji.putExtra("device_id", face.getId());
			guiji.putExtra("face", face.getFacePath());
			guiji.putExtra("master_id", master_id);
			guiji.putExtra("sex", face.getSex());
			startActivity(guiji);
			break;
		case R.id.safe_weilan:
			Intent weilan = new Intent(this, Safe_weilanActivity.class);
			weilan.putExtra("device_id", face.getId());
			// A device without a location passes "" for both coordinates.
			weilan.putExtra("pos_x", face.getLatLng() == null ? "" : face.getLatLng().latitude + "");
			weilan.putExtra("pos_y", face.getLatLng() == null ? "" : face.getLatLng().longitude + "");
			startActivity(weilan);
			break;
		default:
			break;
		}
	}

	/**
	 * 把图片裁成正方形后画成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// decodeResource can return null, so a failed decode caches null rather than throwing.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was painted, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 200x300 image: size 200, left 0, top 50, so the source rect (0,50,200,250) is
		// drawn into a 200x200 square masked by a circle of radius 100 centred at (100,100).
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle only through these forwarding calls.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Super runs first and unregisters BaseActivity's exit receiver; this page's own receiver,
		// map and queue are released after it.
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mapView.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}
}
