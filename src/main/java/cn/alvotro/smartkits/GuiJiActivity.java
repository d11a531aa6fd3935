/*
 * Replays a device's recorded positions on a Baidu map, one day at a time, with a seek bar as the
 * playback clock. Day tracks are fetched through Volley and cached as one response string per
 * device. Later fetches send the cached update time and merge only the changed days into that
 * text. Parsed days go into a date-keyed map of point lists and a sorted list of calendar entries.
 * While playing, each seek-bar step rebuilds the drawn prefix of the points on the UI thread and
 * raises the isstop and isok flags. A polling background thread then clears the map, redraws it,
 * animates the marker along the newest segment and posts the next step, with Handlers carrying
 * every map or view change back to the UI thread.
 */
package cn.alvotro.smartkits;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.GuJiRiLiAdapter;
import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.model.Rili;
import cn.alvotro.smartkits.util.ACache;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹播放
 * 
 */
public class GuiJiActivity extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener {

	/**
	 * Assigned once by init(), after the drawing thread has already started; that thread touches
	 * it only once a day's points have been selected.
	 */
	private BaiduMap aMap;
	private GeoCoder geocoderSearch;
	/**
	 * The moving avatar marker. It is recreated on every drawn step, and the Face attached to it
	 * feeds the info window.
	 */
	private Marker marker = null;
	/**
	 * Square 50 dp avatar, rounded when it comes from a face path; filled by getBitmap, possibly
	 * later by an async response, and read by jiazaiView.
	 */
	private Bitmap faceBitmap; // 图片

	/************* 布局 start ****************/
	private ImageView player;
	private SeekBar processbar;

	private ImageView right_img;
	private ListView riliList;
	private TextView comon_top_title;

	private MapView mapView;

	private LinearLayout gonggao;
	private RelativeLayout showView;

	private LinearLayout jiasuView;

	private LinearLayout safe_info;

	private RelativeLayout shimmer_view_container;

	// 右上角点击的日历消息
	private RelativeLayout rel_base_right;
	private RelativeLayout rel_base_left;
	/************* 布局 end ****************/

	/**
	 * 声明描述线程
	 */
	private Thread thread;

	/**
	 * Handler更新UI
	 */
	public Runnable runnable = null;
	public Handler timer = new Handler();

	/**
	 * 是否停止播放
	 */
	public boolean isstop = false;
	// 是否拖动
	private boolean isTuoDong = false;
	/**
	 * Points of the selected day, where seek-bar progress p means the first p points are drawn.
	 * isstop asks the drawing thread to abandon its current animation, and isTuoDong marks a
	 * replay started by dragging the bar.
	 */
	private ArrayList<Face> latlngList = new ArrayList<>();
	/**
	 * The drawn prefix of latlngList, doubling as the lock between the UI thread, which rebuilds
	 * it, and the drawing thread, which copies it.
	 */
	private ArrayList<Face> latlngList_path = new ArrayList<>();

	/**
	 * 最后一段路线
	 */
	private Polyline mVirtureRoad;
	/**
	 * Cache keys are suffixed with this id: the response under device_getTrackTime + id, the
	 * update time under "updatetime" + id.
	 */
	private String device_id = "";
	private String facepath = "";
	private String master_id = "";
	private String sex;
	/**
	 * 日历缓存
	 */
	private ACache diskLruStringCache;
	/**
	 * Shared image cache; its getaCache() also supplies the disk string cache used for track
	 * responses.
	 */
	private LruImageCache lruImageCache = LruImageCache.instance();

	/**
	 * Days array that delGuijiByDate searches. tihuanString fills it with the cached days and
	 * jixiString_old then replaces it with the merged days.
	 */
	public JSONArray jsonarr;

	/**
	 * 日历集合
	 */
	private List<Rili> rilis = new ArrayList<Rili>();
	/**
	 * Progress value matching latlngList_path; the drawing thread reads both under the same lock.
	 */
	private int staprogress = 0;
	/**
	 * Set once latlngList_path holds at least one point. Unlike isstop, the drawing thread does
	 * not reset it.
	 */
	private boolean isok = false;
	/**
	 * Resting translationY of the date list, captured at creation, used as the end point of its
	 * slide-in animation.
	 */
	private float yzuobiao = 0.0f;
	private UiSettings mUiSettings = null;
	/**
	 * doRun moves the marker one frame every TIME_INTERVAL ms, and scales the step so one segment
	 * takes about TIME_LNG ms, i.e. TIME_LNG / TIME_INTERVAL = 50 frames.
	 */
	private int TIME_INTERVAL = 20;
	private int TIME_LNG = 1000;
	/**
	 * Defaults, overwritten in onCreate with the values BaiDuMapUtil computes; passed to every
	 * camera move in suofang and suofang2.
	 */
	private int movewith = 600;
	private int moveheight = 800;

	private RequestQueue queue;

	// 保存集合 String为日期（yyyy-MM-dd）
	private HashMap<String, ArrayList<Face>> latlngListMap = new HashMap<String, ArrayList<Face>>();

	/**
	 * Formats dateline seconds, multiplied by 1000, as the day key used both by latlngListMap and
	 * by the Rili entries.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private String device_getTrack;
	/**
	 * Endpoint for incremental track fetches; the "datetime" parameter carries the last stored
	 * update time.
	 */
	private String device_getTrackTime;

	/**
	 * Reads the device, avatar path, owner and sex from the intent, builds the views, starts the
	 * drawing thread, then loads the avatar and requests the track data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id");
		facepath = intent.getStringExtra("face");
		master_id = intent.getStringExtra("master_id");
		sex = intent.getStringExtra("sex");

		diskLruStringCache = lruImageCache.getaCache();
		device_getTrack = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getTrack);

		device_getTrackTime = getResources().getString(R.string.domain)
				+ "device_getTrackNew";
		setContentView(R.layout.safe_guiji);
		
		//缩放的宽度和高度
		int []mapSize=BaiDuMapUtil.getsuofangwidthheight(this, 150, 300);
		// The two values are used as the width and height for every map fit.
		movewith=mapSize[0];
		moveheight=mapSize[1];

		jiasuView = (LinearLayout) findViewById(R.id.jiasuView);
		jiasuView.setOnClickListener(this);
		// 加载层开始
		shimmer_view_container = (RelativeLayout) findViewById(R.id.shimmer_view_container);
		gonggao = (LinearLayout) findViewById(R.id.gonggao);
		showNumber = (TextView) findViewById(R.id.showNumber);
		showNumberAll = (TextView) findViewById(R.id.showNumberAll);
		showtimer = (TextView) findViewById(R.id.showtimer);
		queue = Volley.newRequestQueue(this);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("轨迹播放");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.rili);

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);

		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		showView = (RelativeLayout) findViewById(R.id.showView);
		showView.setOnClickListener(this);

		riliList = (ListView) findViewById(R.id.riliList);

		player = (ImageView) findViewById(R.id.player);
		// The tag drives the play button: after trim, "回放" means play next, and anything else
		// means stop.
		player.setTag("回放");
		player.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.map);

		processbar = (SeekBar) findViewById(R.id.processbar);

		processbar.setSelected(false);

		// 开启线程，循环绘制路线
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				drawLinexiancheng();
			}
		});
		// The thread polls in drawLinexiancheng until whileistrue becomes false in back_finish or
		// onDestroy.
		thread.start();

		processbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// A finished drag marks the replay as one-shot (isTuoDong), so doRun draws the chosen
			// step and then re-enables marker clicks instead of posting the next step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (latlngList != null && latlngList.size() > 0) {
					isok = false;
					isstop = true;
					isTuoDong = true;
					player.setTag(" 回放 ");
					player.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.startbtn));
					// The UI thread waits 100 ms after raising isstop; doRun checks isstop between
					// its 20 ms frames, so a running animation stops within this pause.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (latlngList_path) {
						latlngList_path.clear();
						int current = seekBar.getProgress();
						staprogress = current;
						// A drag to 0 leaves the path empty and isok false, so nothing is drawn. A
						// drag to 5 copies points 0 through 4, and drawLine later animates from
						// point 3 to point 4.
						if (current != 0) {
							for (int i = 0; i < seekBar.getProgress(); i++) {
								latlngList_path.add(latlngList.get(i));
							}
							isok = true;
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Also fires on programmatic setProgress calls, which is how handler message 1
			// advances playback: each increment rebuilds the path and raises isstop and isok for
			// the drawing thread.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (latlngList != null && latlngList.size() > 0) {
					isok = false;
					isstop = true;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (latlngList_path) {
						latlngList_path.clear();
						if (progress != 0) {
							for (int i = 0; i < seekBar.getProgress(); i++) {
								latlngList_path.add(latlngList.get(i));
							}
							staprogress = progress;
							isok = true;
						}
					}
				}
			}
		});

		// 轨迹播放Handler
		runnable = new Runnable() {
			// Message 1 makes the progress handler advance the seek bar by one step.
			public void run() {
				handler.sendMessage(Message.obtain(handler, 1));
			}
		};

		init();

		// 加载头像
		getBitmap();

		// Without a stored update time the full history is requested with "0". Any other value
		// requests only what changed since then, to be merged into the cached response.
		String updatetime = diskLruStringCache.getAsString("updatetime"
				+ device_id);
		if (updatetime == null) {
			updatetime = "0";
		}
		RiliByVolley(updatetime);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		riliList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				processbar.setProgress(0);
				isok = false;
				isstop = true;
				Rili rili = rilis.get(position);
				runGuijiStart(rili.getDays());
				showView.setVisibility(View.GONE);
				// Makes the next tap on the calendar button open the list again, since the list
				// was just hidden here.
				nextVisibility = View.VISIBLE;
			}
		});

		// Read before any animation runs, so it holds the layout's own offset.
		yzuobiao = showView.getTranslationY();

	}

	public void clearCache() {
		diskLruStringCache.clear();
	}

	/**
	 * 根据当前页面返回的时间，用来改变数据结构。
	 */
	public void RiliByVolley(String updateTime) {
		// VolleyUtil calls back into these three methods. getmap supplies the request parameters,
		// and refreshView handles a body keyed by errcode.
		VolleyUtil.VolleyCallBack callback = new VolleyUtil.VolleyCallBack() {
			// Falls back to the cached response for this device and parses it without writing the
			// cache again (isnew false).
			@Override
			public void showToast() {
				String response = diskLruStringCache
						.getAsString(device_getTrackTime + device_id);
				if (response != null) {
					jixiString(response, false);
				}
			}

			@Override
			public void refreshView(String response) {
				JSONObject responseJson;
				Log.i("supeng", "rili=" + response);
				try {
					responseJson = new JSONObject(response);
					// Missing or non-numeric errcode throws JSONException and the response is
					// dropped silently.
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						// "0" means nothing was cached yet, so the cleaned response is stored as
						// it stands. Otherwise it is merged into the older cached text by
						// jixiString_old.
						if ("0".equals(updateTime)) {
							response = JSONTokener(response);
							jixiString(response, true);
						} else {
							// 获取老数据
							String oldResponse = diskLruStringCache
									.getAsString(device_getTrackTime
											+ device_id);
							// 获得聚合数据，跟老数据进行属性转换。然后存储。
							response = JSONTokener(response);
							jixiString_old(oldResponse, response);
						}

					} else {
						// On an error code after an earlier sync, the cached response is shown
						// instead.
						if (!"0".equals(updateTime)) {
							String oldResponse = diskLruStringCache
									.getAsString(device_getTrackTime
											+ device_id);
							jixiString(oldResponse, false);
						}
					}

				} catch (JSONException e) {
					return;
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", device_id);
				map.put("master_id", master_id);
				map.put("datetime", updateTime);
				Log.i("supeng", map.toString());
				return map;
			}

		};
		// Constructing VolleyUtil with the callback and the shared queue is what issues the
		// request.
		new VolleyUtil(callback, getApplicationContext(), queue,
				device_getTrackTime);

	}

	/**
	 * json处理字符串
	 * 
	 * @param in
	 * @return
	 */
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}

		// Unescapes a body whose nested arrays arrive as quoted strings. For example
		// "data":"[{\"a\":1}]" becomes "data":"[{"a":1}]" after the \" step, then "data":[{"a":1}]
		// after the "[ and ]" steps. The order matters: \"\ is folded before plain \", and \\
		// afterwards.
		return in.replace("\\\"\\", "\"").replace("\\\"", "\"")
				.replace("\\\\", "\\").replace("\"[", "[").replace("]\"", "]")
				.replace("(\\", "\\").replace("\\)", "\\");
	}

	public String chinaToUnicode(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			int chr1 = str.charAt(i);
			if (chr1 >= 19968 && chr1 <= 171941) {// 汉字范围
				result += "\\u" + Integer.toHexString(chr1);
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}

	/**
	 * Merges changed days into the cached response text and returns the new text, or null on a
	 * JSONException, after clearing the cache. A new day whose dateline matches a cached one
	 * replaces that entry in place. Unmatched days are prepended one at a time, so their order
	 * reverses. Example: cached [A,B] with new [B',C] gives [C,A,B']; new [C,D] with no match
	 * gives [D,C,A,B].
	 */
	public String tihuanString(String oldRes, JSONArray dataArr) {
		int toubuInt = oldRes.indexOf("[{\"dateline\"");
		// The days array is assumed to run from the first [{"dateline" up to the first }}. That
		// middle slice must parse as a JSON array, otherwise the catch clears the cache.
		int weibuInt = oldRes.indexOf("}}");
		String toubuStr = oldRes.substring(0, toubuInt);
		String endstr = oldRes.substring(weibuInt, oldRes.length());
		String zhongbu = oldRes.substring(toubuInt, weibuInt);

		try {
			// jsonarr keeps the cached days while they are matched below.
			jsonarr = new JSONArray(zhongbu);
			Log.i("supeng", "toubuStr=" + toubuStr);
			Log.i("supeng", "endstr=" + endstr);
			List<JSONObject> otherPiPei = new ArrayList<JSONObject>();
			for (int i = 0; i < dataArr.length(); i++) {
				JSONObject jsonObj = dataArr.getJSONObject(i);
				String dateline = jsonObj.getString("dateline");
				boolean matched = false;
				for (int j = 0; j < jsonarr.length(); j++) {
					JSONObject jsontemp = jsonarr.getJSONObject(j);
					// Datelines are compared as strings, so the same number written differently
					// would not match and would be prepended as a new day.
					if (jsontemp.getString("dateline").equals(dateline)) {
						matched = true;
						String strtemp = "{\"dateline\":"
								+ jsontemp.getString("dateline");
						// The prefix is built without quotes, matching the unquoted numeric
						// dateline that jsonToString writes.
						int subfirst = zhongbu.indexOf(strtemp);
						Log.i("supeng", "subfirst=" + subfirst + ","
								+ "jsontemp.length()="
								+ jsontemp.toString().length() + "zhongbu="
								+ zhongbu.length());
						// The slice length comes from the cached object's toString, escaped by
						// chinaToUnicode. It equals the stored text only when that text is the
						// same serialization character for character.
						String substr = zhongbu.substring(subfirst,
								chinaToUnicode(jsontemp.toString()).length()
										+ subfirst);
						Log.i("supeng", "substr=" + substr);
						zhongbu = zhongbu.replace(substr,
								jsonToString(jsonObj));
						break;
					}
				}
				if (!matched) {
					otherPiPei.add(jsonObj);
				}

			}

			// 处理其他未匹配的数据
			if (otherPiPei != null && otherPiPei.size() > 0) {
				// Strips the array's brackets so new entries can be joined in front with commas,
				// and the brackets are added back after the loop.
				zhongbu = zhongbu.substring(1, zhongbu.length() - 1);
				for (int i = 0; i < otherPiPei.size(); i++) {
					zhongbu = jsonToString(otherPiPei.get(i)) + "," + zhongbu;
				}
				zhongbu = "[" + zhongbu + "]";
			}
			return toubuStr + zhongbu + endstr;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("supeng", "error2=" + getErrorInfoFromException(e));
			// A failed merge drops the whole cache. The next launch then finds no update time and
			// fetches everything with "0".
			clearCache();
		}

		return null;
	}

	/**
	 * Serializes one day as {"dateline":<dateline>,"data":<array>} with the dateline unquoted and
	 * CJK characters escaped. Returns "" if the object lacks either key.
	 */
	public String jsonToString(JSONObject jsonObj) {
		String s = "";
		try {
			JSONArray data = jsonObj.getJSONArray("data");

			// Key order is fixed as dateline then data, which the text searches in tihuanString
			// and delGuijiByDate rely on.
			String returnstr = "{\"dateline\":" + jsonObj.getString("dateline")
					+ "," + "\"data\":" + data.toString() + "}";
			Log.i("supeng", "returnstr=" + chinaToUnicode(returnstr));
			return chinaToUnicode(returnstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * 老-》新的数据结构改变，对老数据进行转换，转成最新的数据
	 * 
	 * @param response
	 * @param newresponse
	 */
	public void jixiString_old(String response, String newresponse) {
		JSONObject responseJson2;
		try {
			// The new response supplies the changed days and later the new update time; the old
			// cached text supplies everything else.
			responseJson2 = new JSONObject(newresponse);
			int errcode2 = responseJson2.getInt("errcode");
			JSONArray dataArr2 = null;
			if (errcode2 == 0) {
				JSONObject jsonData2 = responseJson2.getJSONObject("data");
				dataArr2 = jsonData2.getJSONArray("data");
			}

			boolean hasNewDays = false;

			// With no changed days, the old response is parsed again unchanged.
			if (dataArr2 != null) {
				if (dataArr2.length() > 0) {
					hasNewDays = true;
				}
			}
			// 查找对应日期的轨迹，如果有，则覆盖重构最新的数据，如果没有对应的日期轨迹，则不覆盖老数据。
			String mergedResponse = null;
			if (hasNewDays) {
				 mergedResponse = tihuanString(response, dataArr2);
			}
			// A null or empty merge result (a failed merge) leaves the old text in use.
			if (mergedResponse != null && !"".equals(mergedResponse)) {
				response = mergedResponse;
			}
			//返回最新轨迹
			Log.i("supeng", "rili2="+response);
			
			JSONObject responseJson = new JSONObject(response);
			int errcode = responseJson.getInt("errcode");
			if (errcode == 0) {
				JSONObject jsonData = responseJson.getJSONObject("data");
				JSONArray dataArr = jsonData.getJSONArray("data");
				// delGuijiByDate locates the day to cut among the days of this response.
				jsonarr = dataArr;

				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject jsonObj = dataArr.getJSONObject(i);
					String dateline = jsonObj.getString("dateline");
					JSONArray secondDataArr = jsonObj.getJSONArray("data");

					// dateline is Unix seconds, hence the multiplication by 1000 for Date.
					Long daysLong = Long.parseLong(dateline);
					Date date = new Date(daysLong * 1000);
					String dateString = df.format(date);

					// 解析轨迹
					jixiGuiji(secondDataArr, dateString);
					// 设置日历
					setRili(daysLong, dateString,
							secondDataArr.length() + "");
				}
				//剔除大于30天日历的数据。
				String trimmedResponse=RiliSort(rilis, response);
				String s = response;
				// RiliSort returns "" when nothing was cut, and the untrimmed text is cached then.
				if(trimmedResponse!=null&&!"".equals(trimmedResponse)){
					s=trimmedResponse;
				}
				

				// 计算更新时间，老
				diskLruStringCache.put(device_getTrackTime + device_id, s);

				// The update time is stored only when the new response itself succeeded, so a
				// failed fetch never moves the sync point forward.
				if (errcode2 == 0) {
					JSONObject jsonData2 = responseJson2.getJSONObject("data");
					String updatetime = jsonData2.getString("updatetime");
					// 设置更新时间
					diskLruStringCache.put("updatetime" + device_id, updatetime);
				}

				// Runs after RiliSort has sorted rilis, so the list shows days in Rili's own
				// order.
				riliList.setAdapter(new GuJiRiLiAdapter(rilis, this));
			}

		} catch (JSONException e) {
			Log.i("supeng", "error=" + getErrorInfoFromException(e));
			clearCache();
		}
	}
	
	
	/**
	 * 轨迹日期对象排序
	 * 
	 * @param riliLists
	 * @param response
	 * @return
	 */
	public String RiliSort(List<Rili> riliLists,String response) {
		// Sorts by Rili's own ordering and starts playback of the first day afterwards; with no days
		// it only shows gonggao. With a response and more than 30 days, the day at index 30 is
		// cut from the response text, while rilis keeps all entries. Returns "" when nothing was
		// cut, which callers treat as keeping the response.
		Collections.sort(riliLists);
		// An empty calendar leaves latlngList untouched and only shows the notice.
		if (riliLists.isEmpty()) {
			gonggao.setVisibility(View.VISIBLE);
			return "";
		}
		int riliSize = 30;
		
		// 超过30天时，删除多余日期的轨迹，返回对应的response。
		// 查看第一轨迹。
		if (response != null) {
			// Only the response text is trimmed here; rilis and latlngListMap keep every parsed
			// day.
			if (riliLists.size() > riliSize) {
				// 删除大于n的轨迹
				String returnstr = delGuijiByDate(riliLists.get(riliSize)
						.getDaysLong()+"",response);
				
				//日历轨迹回调
				runGuijiStart(riliLists.get(0).getDays());
				return returnstr;
			} else {
				//日历轨迹回调
				runGuijiStart(riliLists.get(0).getDays());
			}
		} else {
			//日历轨迹回调
			runGuijiStart(riliLists.get(0).getDays());
		}
		return "";
	}
	
	

	/**
	 * 删除指定的时间戳对应的历史轨迹
	 * 
	 * @param dateline
	 */
	public String delGuijiByDate(String dateline,String response) {
		try {
			// jsonarr must hold the days of this same response; jixiString_old assigns it just
			// before calling RiliSort, the only caller here.
			for (int j = 0; j < jsonarr.length(); j++) {
				JSONObject jsontemp = jsonarr.getJSONObject(j);
				// dateline comes from Rili.getDaysLong, which setRili stored from Long.parseLong
				// of this text, so a plain decimal like "1500000000" matches itself.
				if (jsontemp.getString("dateline").equals(dateline)) {
					String strtemp = "{\"dateline\":"
							+ jsontemp.getString("dateline");
					int subfirst = response.indexOf(strtemp);
					// The end offset uses the escaped serialization, matching entries as
					// jsonToString wrote them into the cache.
					int subend = jsonToString(jsontemp).length() + subfirst;
					// The comma after the entry goes with it, or the comma before it when the entry
					// is the last one of the array.
					String substr = response.charAt(subend) == ',' ? response.substring(subfirst,
							subend + 1) : response.substring(subfirst - 1, subend);
					Log.i("supeng", substr);
					// Returns null when no day matches or parsing fails, and RiliSort hands that
					// back as its result.
					return response.replace(substr, "");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			clearCache();
		}
		return null;
	}

	/**
	 * Parses a complete response into per-day point lists and calendar entries, starts playback of
	 * the first sorted day, and, when isnew is set, caches the response and its update time.
	 */
	public void jixiString(String response, boolean isnew) {
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(response);
			int errcode = responseJson.getInt("errcode");
			if (errcode == 0) {
				JSONObject jsonData = responseJson.getJSONObject("data");
				JSONArray dataArr = jsonData.getJSONArray("data");

				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject jsonObj = dataArr.getJSONObject(i);
					String dateline = jsonObj.getString("dateline");
					JSONArray secondDataArr = jsonObj.getJSONArray("data");

					Long daysLong = Long.parseLong(dateline);
					Date date = new Date(daysLong * 1000);
					String dateString = df.format(date);

					// 解析轨迹
					jixiGuiji(secondDataArr, dateString);
					// 设置日历
					setRili(daysLong, dateString,
							secondDataArr.length() + "");
				}

				// A null response disables the 30-day trim, so only sorting and starting the first
				// day happen.
				RiliSort(rilis, null);
				riliList.setAdapter(new GuJiRiLiAdapter(rilis, GuiJiActivity.this));
				// Only responses freshly received from the server are written back to the cache.
				if (isnew) {
					diskLruStringCache.put(device_getTrackTime + device_id,
							response);
					String updatetime = jsonData.getString("updatetime");
					// 设置更新时间
					diskLruStringCache.put("updatetime" + device_id, updatetime);
				}

			}

		} catch (JSONException e) {
			Log.i("supeng", "error=" + getErrorInfoFromException(e));
			clearCache();
		}
	}

	/**
	 * Renders the exception's stack trace into a string framed by CRLF pairs for logging; if that
	 * itself throws, a fixed message is returned.
	 */
	public static String getErrorInfoFromException(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "\r\n" + sw.toString() + "\r\n";
		} catch (Exception e2) {
			return "bad getErrorInfoFromException";
		}
	}

	/**
	 * 解析轨迹
	 * 
	 * @throws JSONException
	 */
	public void jixiGuiji(JSONArray secondDataArr, String dateString)
			throws JSONException {
		// Only entries with both pos_x and pos_y become a Face, so every played point has a LatLng.
		// pos_x is read as latitude and pos_y as longitude.
		ArrayList<Face> jixilatlngList = new ArrayList<>();
		// A JSONException from a required key (pos_x, pos_y, type, start_time, end_time) leaves
		// this method, so the day is never stored and the caller's catch clears the cache.
		for (int i = 0; i < secondDataArr.length(); i++) {
			JSONObject jsonObj = secondDataArr.getJSONObject(i);
			Face face = new Face();
			if (!jsonObj.getString("pos_x").equals("")
					&& !jsonObj.getString("pos_y").equals("")) {
				jixilatlngList.add(face);
				face.setLatLng(new LatLng(jsonObj.getDouble("pos_x"), jsonObj
						.getDouble("pos_y")));
				face.setType(jsonObj.getString("type"));
				// Equal start and end times give a single time. Otherwise the label is "start-end"
				// and big is set to "1", and drawLine draws larger icons for points whose big is
				// not "".
				if (jsonObj.getString("start_time").equals(
						jsonObj.getString("end_time"))) {
					face.setLast_time(jsonObj.getString("start_time"));
				} else {
					face.setLast_time(jsonObj.getString("start_time") + "-"
							+ jsonObj.getString("end_time"));
					face.setBig("1");
				}

				// charge and address are optional, so a missing key just leaves the Face's own
				// value.
				try {
					face.setCharge(jsonObj.getString("charge"));
				} catch (Exception e) {
				}
				try {
					face.setAddress(jsonObj.getString("address").replace(")",
							""));
				} catch (Exception e) {
				}
			}
		}
		// Keyed by yyyy-MM-dd, so two datelines on the same local day leave only the later list.
		latlngListMap.put(dateString, jixilatlngList);
	}

	/**
	 * Selects a day's points, zooms to its first point, sets the seek bar's maximum to the point
	 * count and starts playback from the bar's current position.
	 */
	public void runGuijiStart(String dateString) {
		boolean isfrist = true;
		latlngList = latlngListMap.get(dateString);
		// An empty or missing day shows the notice view instead of the map overlay.
		if (latlngList != null && latlngList.size() > 0) {
			gonggao.setVisibility(View.GONE);
		} else {
			gonggao.setVisibility(View.VISIBLE);
		}

		// 放大
		for (int i = 0; i < latlngList.size(); i++) {
			// isfrist limits the zoom to the first point only; later iterations do nothing.
			if (isfrist) {
				List<LatLng> temp = new ArrayList<>();
				temp.add(latlngList.get(i).getLatLng());
				suofang2(temp);
				isfrist = false;
			}
		}

		comon_top_title.setText("轨迹(" + dateString + ")");
		// One progress unit per point, so progress equals the number of points drawn.
		processbar.setMax(latlngList.size());
		// 开始我的轨迹播放
		startPlay();
	}

	/**
	 * 设置年历
	 * 
	 * @param daysLong
	 * @param dateString
	 * @param num
	 */
	public void setRili(Long daysLong, String dateString, String num) {

		Rili rili = new Rili();
		// 年-月-日
		String daysStr = dateString;
		// dateString is always yyyy-MM-dd from df, so the split yields year, month and day.
		String[] daysStrArr = daysStr.split("-");
		// 赋值日历
		String[] dataNowArr = df.format(new Date()).split("-");
		// Labels: same day gives 今天, same month one day earlier gives 昨天, and other days of the
		// current year give MM-dd, e.g. day 15 vs today 16 gives 昨天. A previous day in the prior
		// month gets MM-dd, and other years keep the full date.
		if (daysStr != "" && daysStrArr[0].equals(dataNowArr[0])) {
			if (daysStrArr[1].equals(dataNowArr[1])) {
				if (dataNowArr[2].equals(daysStrArr[2])) {
					daysStr = "今天";
				} else {
					if ((Integer.parseInt(dataNowArr[2]) - (Integer
							.parseInt(daysStrArr[2]))) == 1) {
						daysStr = "昨天";
					} else {
						daysStr = daysStrArr[1] + "-" + daysStrArr[2];
					}
				}
			} else {
				daysStr = daysStrArr[1] + "-" + daysStrArr[2];
			}
		}
		// days is the map key used by runGuijiStart, and daysStr is only the display label.
		rili.setDays(dateString);
		rili.setDaysStr(daysStr);
		rili.setNum(num);
		rili.setDaysLong(daysLong);
		rilis.add(rili);
	}

	/**
	 * 获取头像
	 */
	public void getBitmap() {
		Bitmap faceBitmaptemp;

		// Default avatar by sex ("1" gives boyuser, else griluserche). Its cache key is the
		// resource id as text, and a face path uses the path itself as key.
		int imagePath = R.drawable.boyuser;
		if (facepath.equals("")) {
			if (sex.equals("1")) {
				imagePath = R.drawable.boyuser;
			} else {
				imagePath = R.drawable.griluserche;
			}
			faceBitmaptemp = lruImageCache.getBitmap(imagePath + "");
		} else {
			faceBitmaptemp = lruImageCache.getBitmap(facepath);
		}

		// On a cache miss, a built-in image is decoded and shrunk to 50 dp at once. A remote face
		// is downloaded, so faceBitmap keeps its previous value until the response arrives.
		if (faceBitmaptemp == null) {
			if (facepath.equals("")) {
				int size = DensityUtils.dip2px(this, 50);
				Bitmap empty_photo = BitmapFactory.decodeResource(
						getResources(), imagePath);
				Bitmap response_Temp = ImageUtil.Narrowpicture(empty_photo,
						size, size);
				lruImageCache.putBitmap(imagePath + "", response_Temp);// 全局缓存头像

				faceBitmap = response_Temp;
			} else {
				String downFacePath = getResources().getString(
						R.string.imgdomain)
						+ facepath;
				// Width and height limits of 0 ask Volley not to scale the download;
				// ImageUtil.Narrowpicture does the 50 dp sizing instead.
				ImageRequest imageRequest = new ImageRequest(downFacePath,
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								int size = DensityUtils.dip2px(
										GuiJiActivity.this, 50);
								Bitmap response_Temp = ImageUtil
										.Narrowpicture(response, size, size);
								lruImageCache
										.putBitmap(facepath, response_Temp);
								// 圆形头像
								faceBitmap = Main_SafeActivity
										.toRoundBitmap(response_Temp);
							}
						}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),
										"没法加载图片", Toast.LENGTH_SHORT).show();
							}
						});
				queue.add(imageRequest);
			}

		} else {
			// The cache holds square images, and remote faces are rounded again on every use.
			if (!facepath.equals("")) {
				faceBitmap = Main_SafeActivity.toRoundBitmap(faceBitmaptemp);
			} else {
				faceBitmap = faceBitmaptemp;
			}
		}
	}

	/**
	 * Flips the view about its X axis from 180° to 0° over 500 ms, and only then shows the new
	 * number.
	 */
	public void donghua(final String number, final View view) {
		view.setRotationX(180);
		ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(view,
				"rotationX", 180, 0);
		yidong_fangzi.setDuration(500);
		yidong_fangzi.start();
		yidong_fangzi.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				((TextView) view).setText(number);
			}
		});
	}

	private TextView showtimer;
	private TextView showNumber;
	private TextView showNumberAll;

	/**
	 * 绘制轨迹线程
	 */
	public void drawLinexiancheng() {
		// Background loop, polled every 500 ms, that runs only while whileistrue is true;
		// back_finish and onDestroy clear it. Work starts once the UI thread has set isstop, which
		// interrupts the current animation, and isok, which means latlngList_path is rebuilt.
		// Resetting isstop here lets the new drawing play.
		while (whileistrue) {
			// Both flags are needed: isstop alone, as from the stop button, never starts a redraw
			// because isok is cleared alongside it.
			if (isstop && isok) {
				isstop = false;
				// If the UI thread raised isstop again right after the reset, this pass is skipped
				// and the newer request is handled on the next loop.
				if (isstop) {
					continue;
				}

				// Hides any open info window before the step starts.
				if (marker != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isend", false);
					message.setData(bundle);
					showHandler.sendMessage(message);
				}
				// Marker taps are off during drawing. doRun turns them back on after a drag
				// replay, as do the stop button and a restart from the end.
				aMap.setOnMarkerClickListener(null);

				// Message 2 updates the step counter and the time label for the current progress.
				handler.sendMessage(Message.obtain(handler, 2));

				Log.i("supeng", "stop");

				// 绘制. The step is drawn from a copy taken under the lock, because the UI thread
				// rebuilds latlngList_path, and may switch latlngList to another day, meanwhile.
				ArrayList<Face> path;
				int current;
				synchronized (latlngList_path) {
					path = new ArrayList<Face>(latlngList_path);
					current = staprogress;
				}
				if (!path.isEmpty()) {
					drawLine(path, current);
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载轨迹标记视图
	 * 
	 * @return
	 */
	public View jiazaiView(int type) {

		// type picks one of four avatar frames per sex, and any other type keeps the layout's own
		// image; only 1 is passed in this class.
		View view = LayoutInflater.from(this).inflate(R.layout.flyview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.shengzi);

		if (type == 1) {
			if (this.sex.equals("1")) {
				imageView.setImageResource(R.drawable.fly1);
			} else {
				imageView.setImageResource(R.drawable.fly1g);
			}
		} else if (type == 2) {
			if (this.sex.equals("1")) {
				imageView.setImageResource(R.drawable.fly2);
			} else {
				imageView.setImageResource(R.drawable.fly2g);
			}

		} else if (type == 3) {
			if (this.sex.equals("1")) {
				imageView.setImageResource(R.drawable.fly3);
			} else {
				imageView.setImageResource(R.drawable.fly3g);
			}
		} else if (type == 4) {
			if (this.sex.equals("1")) {
				imageView.setImageResource(R.drawable.fly4);
			} else {
				imageView.setImageResource(R.drawable.fly4g);
			}
		}

		ImageView toubu = (ImageView) view.findViewById(R.id.toubu);
		toubu.setImageBitmap(faceBitmap);

		return view;
	}

	/**
	 * 将之前的轨迹画出来
	 */
	private void drawLine(ArrayList<Face> list, int current) {
		// whileistrue is rechecked at every wait, so leaving the screen ends a drawing step early.
		if (whileistrue) {

			List<LatLng> latLngs = new ArrayList<LatLng>();
			// One point is centred without waiting. Two or more points fit the camera to the last
			// segment through suofang, which raises dengdaisuofang.
			if (list.size() == 1) {
				latLngs.add(list.get(list.size() - 1).getLatLng());
				suofang2(latLngs);
			} else {
				latLngs.add(list.get(list.size() - 2).getLatLng());
				latLngs.add(list.get(list.size() - 1).getLatLng());
				suofang(latLngs);
			}

			// donghua lets onMapStatusChangeFinish clear dengdaisuofang, and user scrolling is
			// blocked until the camera settles.
			donghua = true;
			mUiSettings.setScrollGesturesEnabled(false);
			int mycount = 0;
			while (true) {
				if (!dengdaisuofang) {
					break;
				}
				// 强制跳出循环
				if (!whileistrue) {
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mycount++;
				// Waits at most 7 polls of 100 ms, about 700 ms, even if no status-change event
				// arrives.
				if (mycount == 7) {
					Log.i("supeng", "mycoun_return");
					break;
				}
			}
			mUiSettings.setScrollGesturesEnabled(true);
			donghua = false;

			// 第二步 清除marker和线
			if (mVirtureRoad != null) {
				mVirtureRoad = null;
			}
			// Refreshes faceBitmap before the marker view is inflated, picking up an avatar that
			// may have finished downloading.
			getBitmap();
			// 第三步 画点和线
			View view = jiazaiView(1);

			// aMap.clear() runs on the UI thread through showHandler; this thread spins until the
			// handler sets the volatile isclear, so new overlays are never added before the clear.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isclear", true);
			message.setData(bundle);
			showHandler.sendMessage(message);
			while (true) {
				if (isclear) {
					break;
				}
			}
			// Reset for the next step's handshake.
			isclear = false;
			if (marker != null) {
				marker.remove();
			}

			LatLng replayGeoPoint = null;
			// list holds exactly current points. For current 3 the marker starts at index 1, where
			// doRun animates it along the last segment, and it carries the Face at index 2, so its
			// info window describes the newest point.
			if (current > 1) {
				// 添加marker到地图
				replayGeoPoint = list.get(current - 2).getLatLng();
				marker = BaiDuMapUtil.addMarkerView(view, replayGeoPoint, aMap,
						0.5f, 1.0f);
				BaiDuMapUtil.addMarkerObject(list.get(current - 1), marker);

			} else if (current == 1) {
				replayGeoPoint = list.get(current - 1).getLatLng();
				marker = BaiDuMapUtil.addMarkerView(view, replayGeoPoint, aMap,
						0.5f, 1.0f);

				BaiDuMapUtil.addMarkerObject(list.get(current - 1), marker);
			}

			// Every point but the last gets a static icon. Type "0", "1" and "2" pick the track,
			// GPS and Wi-Fi icons; any other type adds none, and the Face is attached to the null
			// result.
			if (list.size() > 1) {
				// 添加其它点到地图
				for (int i = 0; i < list.size() - 1; i++) {
					Marker markertemp = null;
					if (!"".equals(list.get(i).getBig())) {
						if ("0".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.track_position, list.get(i).getLatLng(),
									aMap);
						} else if ("1".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.location_gps_dot_small,
									list.get(i).getLatLng(), aMap);
						} else if ("2".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.location_wifi_dot_small,
									list.get(i).getLatLng(), aMap);
						}
					} else {
						if ("0".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.track_position_mini,
									list.get(i).getLatLng(), aMap);
						} else if ("1".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.location_gps_dot_mini,
									list.get(i).getLatLng(), aMap);
						} else if ("2".equals(list.get(i).getType())) {
							markertemp = BaiDuMapUtil.addMarkerImage(
									R.drawable.location_wifi_dot_mini,
									list.get(i).getLatLng(), aMap);
						}
					}
					BaiDuMapUtil.addMarkerObject(list.get(i), markertemp);
				}
			}

			// Three or more points draw the older path and the last segment as two lines meeting
			// at the second-to-last point. Only the last one is kept in mVirtureRoad for
			// animation.
			if (list.size() > 1) {
				if (list.size() > 2) {
					BaiDuMapUtil.addPolyline(aMap, getOtherLatLngs(list),
							Color.rgb(100, 178, 252), true, 12);
					mVirtureRoad = BaiDuMapUtil.addPolyline(aMap,
							getLastLatLngs(list),
							Color.rgb(100, 178, 252), true, 12);
				} else if (list.size() == 2) {
					// 只用画到地图上
					mVirtureRoad = BaiDuMapUtil.addPolyline(aMap,
							getLatLngs(list),
							Color.rgb(100, 178, 252), true, 12);
				}
			}

			// A stop request that arrived during drawing skips the animation and the scheduling of
			// the next step.
			if (!isstop) {
				try {
					// 执行播放
					doRun();
				} catch (Exception e) {

				}
			}
		}
	}

	// 是否缩放
	boolean dengdaisuofang = false;

	/**
	 * True only while drawLine waits for the camera, so status changes at other times leave
	 * dengdaisuofang alone.
	 */
	boolean donghua = false;

	/**
	 * 播放我的路线
	 */
	public void doRun() {
		if (mVirtureRoad != null) {
			// path动画
			if (mVirtureRoad.getPoints().size() > 1) {
				// 第一个点
				for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
					if (isstop) {
						break;
					}
					// 强制跳出循环
					if (!whileistrue) {
						return;
					}
					LatLng startPoint = mVirtureRoad.getPoints().get(i);
					LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
					// 第二步设置起点
					marker.setPosition(startPoint);

					// 计算斜率
					double slope = getSlope(startPoint, endPoint);
					// 是不是正向的标示
					boolean isReverse = (startPoint.latitude > endPoint.latitude);
					// X轴上每次移动的距离
					double xMoveDistance = 0;

					double intercept = getInterception(slope, startPoint);
					// The sign makes j - xMoveDistance rise toward the end latitude when going
					// north and fall when going south, and the loop condition is flipped by
					// isReverse to match.
					if (isReverse) {
						xMoveDistance = getXMoveDistance2(slope,
								startPoint.latitude);
					} else {
						xMoveDistance = -1 * getXMoveDistance2(slope,
								startPoint.latitude);
					}
					// The first pass only counts the frames the base step would need, capped at
					// 100000.
					int count = 0;

					// 循环完成，是为了将比例统一
					for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j
							- xMoveDistance) {
						// 算出有多少个点
						count++;
						// 表示超出范围了
						if (count > 100000) {
							break;
						}
					}
					// 强制跳出循环
					if (!whileistrue) {
						return;
					}
					// Example: latitude change 0.001 at slope 1 gives a step of about 7.07e-7 and
					// count ≈ 1415. 1415 / 50 = 28, so the step grows 28-fold and takes about 51
					// frames of 20 ms, roughly 1 s. With TIME_LNG 500, bilv is 56 and it takes
					// about half a second.
					int bilv = count / (TIME_LNG / TIME_INTERVAL);

					// Segments needing fewer than 50 frames keep the base step and take fewer
					// frames.
					if (bilv != 0) {
						xMoveDistance = xMoveDistance * bilv;
					}

					for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j
							- xMoveDistance) {

						if (isstop) {
							break;
						}
						// 表示超出范围了
						if (count > 100000) {
							break;
						}

						LatLng latLng;
						// A vertical segment (equal longitudes) has slope MAX_VALUE and keeps the
						// start longitude instead of dividing by the slope.
						if (slope != Double.MAX_VALUE) {
							latLng = new LatLng(j, (j - intercept) / slope);
						} else {
							latLng = new LatLng(j, startPoint.longitude);
						}
						marker.setPosition(latLng);
						try {
							Thread.sleep(TIME_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Shows the info window at the marker's final position once the segment is done or
		// interrupted.
		Message showInfoMessage = new Message();
		Bundle showInfoBundle = new Bundle();
		showInfoBundle.putBoolean("isend", true);
		showInfoMessage.setData(showInfoBundle);
		showHandler.sendMessage(showInfoMessage);

		// 增加延迟标识
		if (whileistrue) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Checked after the pause so a stop during it cancels the next step.
			if (!isstop) {
				Message hideInfoMessage = new Message();
				Bundle hideInfoBundle = new Bundle();
				hideInfoBundle.putBoolean("isend", false);
				hideInfoMessage.setData(hideInfoBundle);
				showHandler.sendMessage(hideInfoMessage);
				if (!isstop) {
					// 拖动播放是一次性的，不是拖动有把handler恢复过来。
					if (!isTuoDong) {
						// Posting runnable advances the seek bar, which rebuilds the path and
						// triggers the next drawing step, chaining playback to the end.
						timer.post(runnable);
					} else {
						// 拖动的情况下，恢复marker点击事件
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The drag replay ends here, and marker taps are turned back on for
						// inspecting points.
						aMap.setOnMarkerClickListener(this);
						Log.i("supeng", "start");
						isTuoDong = false;
					}

				}
			}
		}
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngle(int startIndex) {
		// Needs a point after startIndex on the last segment line.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据两点算取图标转的角度
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
		// Same longitudes give 0° heading north or 180° otherwise. Else atan(slope) in degrees,
		// plus 180 when latitude change and slope differ in sign, minus 90. Example: (0,0) to
		// (1,1) gives 45 - 90 = -45.
		double slope = getSlope(fromPoint, toPoint);
		if (slope == Double.MAX_VALUE) {
			if (toPoint.latitude > fromPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		// * L
		// * * A
		// * * *
		// * * * *
		// * * * * *
		// * * * * * *
		// * * * * * * *
		// * * * * * * * * * * * * * * * * * * * * * * TAN(A)= L/a
		// * * * * * * * *
		// * *
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		double radio = Math.atan(slope);
		return 180 * (radio / Math.PI) + deltAngle - 90;
	}

	/**
	 * 根据点和斜率算取截距
	 */
	private double getInterception(double slope, LatLng point) {

		// Intercept b of lat = slope × lng + b through the given point.
		return point.latitude - slope * point.longitude;
	}

	/**
	 * 算取X轴每次移动的距离
	 */
	private double getXMoveDistance(double slope) {
		// Latitude part of a step of DISTANCE along the line, |slope| / sqrt(1 + slope²) ×
		// DISTANCE, tripled here.
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope)) * 3;
	}

	/**
	 * Same projection without the factor 3; this is the one doRun uses, and the latitude argument
	 * does not enter the result.
	 */
	private double getXMoveDistance2(double slope, double latitude) {
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	/**
	 * Base step length in degrees before doRun scales it per segment.
	 */
	private static final double DISTANCE = 0.000001;

	/**
	 * 根据索引算取该线段的斜率
	 * 
	 * @param startIndex
	 *            线段开始点的索引
	 */
	private double getSlope(int startIndex) {
		// Needs a point after startIndex on the last segment line.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getSlope(startPoint, endPoint);
	}

	/**
	 * 算取斜率
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		// Slope here is latitude change over longitude change; equal longitudes give the MAX_VALUE
		// marker that the callers test for.
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
	}

	// 播放进度Handler
	private Handler handler = new Handler() {
		// Runs on the UI thread for the seek bar and labels, because the drawing thread cannot
		// touch views.
		public void handleMessage(Message msg) {
			// Message 1: below the maximum it advances one step, and at the maximum it only resets
			// the button to play, ending the chain.
			if (msg.what == 1) {
				int curpro = processbar.getProgress();
				if (curpro != processbar.getMax()) {
					if (marker != null) {
						aMap.hideInfoWindow();
					}

					processbar.setProgress(++curpro);
				} else {
					player.setTag("回放");
					player.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.startbtn));
				}
			} else if (msg.what == 2) {
				// Message 2: only for progress 1 to max, so a reset to 0 leaves the labels as they
				// were.
				int curpro = processbar.getProgress();
				if (curpro <= processbar.getMax() && curpro >= 1) {
					showtimer.setVisibility(View.VISIBLE);
					// Progress p shows the time of point p - 1, the newest drawn point.
					showtimer.setText(latlngList.get(curpro - 1)
							.getLast_time());
					shimmer_view_container.setVisibility(View.VISIBLE);
					donghua(curpro + "", showNumber);
					showNumberAll.setText(processbar.getMax() + "");
				}

			}
		}
	};

	// 加载UI
	private volatile boolean isclear = false;

	/**
	 * Carries map changes from the drawing thread: isclear clears the map and releases drawLine's
	 * wait, and isend shows (true) or hides (false) the marker's info window.
	 */
	public Handler showHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			boolean myisclear = bundle.getBoolean("isclear");

			if (myisclear) {
				aMap.clear();
				isclear = true;
			} else {
				boolean isend = bundle.getBoolean("isend");
				if (isend) {
					if (marker != null) {
						showMyInfo(marker);
					}
				} else {
					if (marker != null) {
						aMap.hideInfoWindow();
					}
				}
			}

		}
	};

	/**
	 * 返回所有的点
	 * 
	 * @param latLngList
	 * @return
	 */
	public List<LatLng> getLatLngs(List<Face> latLngList) {
		List<LatLng> latLngliststemp = new ArrayList<LatLng>();
		for (int i = 0; i < latLngList.size(); i++) {
			latLngliststemp.add(latLngList.get(i).getLatLng());
		}
		return latLngliststemp;
	}

	/**
	 * 返回最后的点
	 * 
	 * @param latLngList
	 * @return
	 */
	public List<LatLng> getLastLatLngs(List<Face> latLngList) {
		// Needs at least two faces; returns the last two positions as the segment to animate.
		List<LatLng> latLngliststemp = new ArrayList<LatLng>();
		latLngliststemp.add(latLngList.get(latLngList.size() - 2).getLatLng());
		latLngliststemp.add(latLngList.get(latLngList.size() - 1).getLatLng());
		return latLngliststemp;
	}

	/**
	 * 返回开头的点
	 * 
	 * @param latLngList
	 * @return
	 */
	public List<LatLng> getOtherLatLngs(List<Face> latLngList) {
		// All positions but the last, which the last-segment line then continues.
		List<LatLng> latLngliststemp = new ArrayList<LatLng>();
		for (int i = 0; i < latLngList.size() - 1; i++) {
			latLngliststemp.add(latLngList.get(i).getLatLng());
		}
		return latLngliststemp;
	}

	/**
	 * 初始化地图对象
	 */
	private void init() {
		// Only the first call binds the map and its listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	/**
	 * 设置一些地图的属性
	 */
	private void setUpMap() {
		// Marker taps open the info window, and status-change events end drawLine's wait for the
		// camera.
		mUiSettings = aMap.getUiSettings();
		mapView.showZoomControls(false);
		// 在地图上标记点，展示信息

		aMap.setOnMarkerClickListener(this);

		aMap.setOnMapStatusChangeListener(this);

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
		// Lets the polling thread and any running drawLine or doRun end at their next check.
		whileistrue = false;
		thread = null;

		if (queue != null) {
			queue.stop();
		}

		mapView.onDestroy();
		super.onDestroy();
	}

	// 是否要跳出循环
	volatile boolean whileistrue = true;

	/**
	 * Back ends the drawing loop before finishing, and still hands the key to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 推出检测
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			back_finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 标识显示
	private int nextVisibility = View.VISIBLE;

	@Override
	public void onClick(View v) {
		// Handles the back button, the calendar toggle, play/stop and the speed toggle; other ids,
		// including the info window's safe_info, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.rel_base_left:
			back_finish();
			break;

		case R.id.rel_base_right:
			// nextVisibility holds the visibility the next tap applies, View.VISIBLE or View.GONE,
			// and is passed straight to setVisibility. Opening the date list stops playback.
			// Closing it slides the list up by 900 px, hides it and resumes playback.
			if (nextVisibility == View.VISIBLE) {

				// Opening the date list clears isok, so the drawing thread does not start a new
				// step while it is shown.
				isstop = true;
				isok = false;

				showView.setVisibility(nextVisibility);
				// 当时的Y的坐标
				ObjectAnimator translationY = ObjectAnimator.ofFloat(showView,
						"translationY", -900, yzuobiao);

				AnimatorSet animset = new AnimatorSet();
				animset.play(translationY);
				animset.setDuration(500);
				animset.start();

			} else {
				// Closing slides the list from its resting offset to -900 and resumes playback
				// only when the animation has ended.
				ObjectAnimator translationY = ObjectAnimator.ofFloat(showView,
						"translationY", yzuobiao, -900);
				AnimatorSet animset = new AnimatorSet();
				animset.play(translationY);
				animset.setDuration(500);
				animset.start();
				animset.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						showView.setVisibility(View.GONE);
						startPlay();
					}
				});

			}
			if (nextVisibility == View.VISIBLE) {
				nextVisibility = View.GONE;
			} else if (nextVisibility == View.GONE) {
				nextVisibility = View.VISIBLE;
			}
			break;
		case R.id.player:
			// Taps are blocked while the branch runs, and both paths enable the button again.
			player.setClickable(false);
			// The trim lets " 回放 ", set after a drag or stop, count as play just like "回放".
			if (player.getTag().toString().trim().equals("回放")) {
				startPlay();
				player.setClickable(true);
			} else {
				// Stopping clears isok so no new step is drawn and raises isstop to cut short the
				// current animation.
				isstop = true;
				isok = false;
				player.setTag(" 回放 ");
				player.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.startbtn));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				aMap.setOnMarkerClickListener(this);

				player.setClickable(true);
			}
			break;
		case R.id.jiasuView:
			TextView textView = (TextView) jiasuView.getChildAt(0);
			// Halving TIME_LNG halves each segment's animation time in doRun from the next segment
			// on.
			if (textView.getText().toString().equals("加速")) {
				TIME_LNG = 500;
				textView.setText("减速");
			} else {
				TIME_LNG = 1000;
				textView.setText("加速");
			}
			break;
		default:
			break;
		}
	}

	private void back_finish() {
		whileistrue = false;
		finish();
	}

	/**
	 * 开始轨迹播放
	 */
	private void startPlay() {
		// At the end of the bar it rewinds to 0, which clears the path, then posts runnable so the
		// first increment draws step 1. Otherwise playback continues from the current step.
		if (latlngList.size() > 0) {
			if (processbar.getProgress() == processbar.getMax()) {
				// 第一步移动进度条
				processbar.setProgress(0);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				aMap.setOnMarkerClickListener(this);
				Log.i("supeng", "start");
			}
			// 第二步设置按钮
			player.setTag(" 停止 ");
			player.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.stopbtn));
			// 第三步执行
			timer.post(runnable);
		}

	}

	/**
	 * 缩放
	 * 
	 * @param latLngs
	 */
	public void suofang(List<LatLng> latLngs) {
		// Raises the flag that drawLine waits on, which onMapStatusChangeFinish clears once the
		// camera move ends.
		dengdaisuofang = true;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		Log.i("supeng", "size=" + latLngs.size());
		for (int i = 0; i < latLngs.size(); i++) {
			builder.include(latLngs.get(i));
		}
		LatLngBounds bounds = builder.build();
		BaiDuMapUtil.moveMapGujiAnim(bounds, aMap, movewith, moveheight);
	}

	/**
	 * 缩放
	 * 
	 * @param latLngs
	 */
	public void suofang2(List<LatLng> latLngs) {
		// Unlike suofang it raises no flag, so nothing waits for this camera move.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < latLngs.size(); i++) {
			builder.include(latLngs.get(i));
		}
		LatLngBounds bounds = builder.build();
		BaiDuMapUtil.moveMapGuji(bounds, aMap, movewith, moveheight);
	}

	/**
	 * 点击后弹出的视图
	 */

	private int dianchimax = 100;

	/**
	 * 填充信息窗口内容
	 * 
	 * @param marker
	 * @param infoContent
	 */
	private void render(Marker marker, View infoContent) {
		// Fills the info window from the Face attached to the marker; a marker without one leaves
		// the layout as inflated.
		Face face = (Face) BaiDuMapUtil.getMarkerObject(marker);
		if (face != null) {
			// 地址名称
			TextView address = ((TextView) infoContent
					.findViewById(R.id.address));
			address.setText(face.getAddress() + "    ");
			// 时间
			TextView timer = ((TextView) infoContent.findViewById(R.id.timer));
			timer.setText(face.getLast_time() + "    ");
			LinearLayout myrightView = ((LinearLayout) infoContent
					.findViewById(R.id.myrightView));
			myrightView.setVisibility(View.GONE);

			TextView dianliang = ((TextView) infoContent
					.findViewById(R.id.dianliang));
			// 电量
			int dianvalue = 0;
			// Charge "" or "null" counts as 0; other text is parsed as an integer.
			if (!("".equals(face.getCharge())) && !"null".equals(face.getCharge())) {
				dianvalue = Integer.parseInt(face.getCharge());
			}

			View chongdianview = infoContent.findViewById(R.id.chongdianview);
			chongdianview.setVisibility(View.GONE);
			dianliang.setVisibility(View.GONE);
			View dianlianglen = infoContent.findViewById(R.id.dianchidianliang);

			setDianLiang(dianlianglen, dianvalue);

			TextView zuotextview1 = ((TextView) infoContent
					.findViewById(R.id.zuotextview1));;
			// Type "0" is shown as LBS and "1" as GPS; any other type is labelled WIFI.
			if ("0".equals(face.getType())) {
				zuotextview1.setText("LBS");
			} else if ("1".equals(face.getType())) {
				zuotextview1.setText("GPS");
			} else {
				zuotextview1.setText("WIFI");
			}

		}

	}

	/**
	 * 设置电量
	 * 
	 * @param view
	 * @param value
	 */
	private void setDianLiang(View view, float value) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Charge over dianchimax gives the fill: below 0.2 (under 20) red, otherwise green.
		if (value / dianchimax < 0.2) {
			view.setBackgroundColor(0xffff0033);
		} else {
			view.setBackgroundColor(0xff70be70);
		}
		// The fill width is 11.76 dp at full charge; 50 gives 5.88 dp, converted to pixels.
		layoutParams.width = DensityUtils
				.dip2px(getApplicationContext(), value / dianchimax * 11.76F);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * 显示标记点的信息窗口
	 * 
	 * @param marker
	 */
	private void showMyInfo(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.safe_item_info,
				null);
		safe_info = (LinearLayout) infoContent.findViewById(R.id.safe_info);
		safe_info.setOnClickListener(this);
		render(marker, infoContent);
		// The window is anchored at the marker's position and lifted 82 dp, a negative y offset,
		// so it sits above the avatar view.
		InfoWindow mInfoWindow = new InfoWindow(infoContent, marker.getPosition(), 0 - DensityUtils.dip2px(
						this, 82));
		aMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Returning true consumes the tap after the info window is shown.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		showMyInfo(marker);
		return true;
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Releases drawLine's camera wait only while it is waiting.
		if (donghua) {
			if (dengdaisuofang) {
				dengdaisuofang = false;
			}
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}
}
