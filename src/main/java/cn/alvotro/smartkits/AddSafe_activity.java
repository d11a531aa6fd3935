/*
 * Lets the user place a circular fence on a Baidu map, set its radius, schedule and name, and send
 * it to the server, either creating one or editing the Weilan passed in the intent. The centre
 * comes from the location service, the device position in the intent, a keyword search or dragging
 * the map, and each change reverse-geocodes the centre, which may refill the name field. The
 * radius comes from preset buttons or the slider, and drawWeiLan clears the map and redraws marker
 * and circle at a zoom picked by suo. With no weilan, edits live in dingwei, banjin, checktimedate
 * and searchkeyword; with one, they are written into weilan and latLngtemp, and addWeilanByVolley
 * reads whichever set matches the mode. Saving checks the form, posts the fields, broadcasts a
 * refresh and closes the screen on success.
 */
package cn.alvotro.smartkits;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.WeekAdapter;
import cn.alvotro.smartkits.model.Week;
import cn.alvotro.smartkits.model.Weilan;
import cn.alvotro.smartkits.util.BaiDuMapUtil;
import cn.alvotro.smartkits.util.DataUtil;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.NotificationService;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSafe_activity extends BaseActivity implements View.OnClickListener, TextWatcher, OnGetPoiSearchResultListener,OnGetGeoCoderResultListener,OnGetSuggestionResultListener, BaiduMap.OnMapStatusChangeListener{
	private LinearLayout setLinearLayout;//设置时使用
	private PoiSearch poiSearch;
	private SuggestionSearch mSuggestionSearch;
	/**
	 * Set back to 0 by doSearchQuery before every search, so each keyword search asks only for the
	 * first page of results.
	 */
	private int currentPage = 0;//poi查询的页数，默认开始为第一页
	private RelativeLayout rel_base_left,rel_base_right;
	private ArrayAdapter<String> aAdapter;//搜索提示适配器
	private Calendar calendar;
	private int hourOfDay,minute;
	private Button startTimer,endTimer,dataTimer;
	private ListView xingqi;
	private LinearLayout showweek;
	private TextView weekclose;
	private RequestQueue queue;
	private List<Week> weeks;
	private EditText address;
	float width;
	WindowManager wm ;
	float x;
	private AutoCompleteTextView safe_search;
	/**
	 * Day labels in list order; their positions give the Week numbers 1 to 7, and the same labels
	 * joined by single spaces form checktimedate strings.
	 */
	private String weekstr[]={"周一","周二","周三","周四","周五","周六","周日"};
	private String checktimedate="";//计划，时间
	private String searchkeyword="";//计划，地址
	private GeoCoder geocoderSearch;// 地址解析实例  
	private PoiResult poiResult; // poi返回的结果 
	private BaiduMap aMap;
	private MapView mapView;
	private TextView juli2,tv1,tv2;
	private ImageView dingwei_text,shebei_text;//当前定位的，设备定位的
	private SeekBar processbar;
	private int year, monthOfYear, dayOfMonth;
	private String master_id;//用户id 
	private String post_url="";
	/**
	 * Fence centre in add mode; edit mode keeps the centre in weilan and latLngtemp instead.
	 */
	private LatLng dingwei;
	/**
	 * Distances scanned from the end by suo; the index of the first entry at least a quarter of
	 * the radius becomes the zoom level.
	 */
	private int[] suofang={10000000,5000000,2000000,1000000,500000,200000,100000,50000,30000,20000,10000,5000,2000,1000,500,200,100,50,25,10,5};
	Marker marker;
	/**
	 * Non-null only in edit mode; null checks on it select add or edit behaviour throughout.
	 */
	private Weilan weilan=null;
	/**
	 * Assigned only in branches where weilan is non-null, so a non-null value also means edit
	 * mode; the radius buttons rely on this before calling weilan.setRadius.
	 */
	private LatLng latLngtemp=null;
	private String device_id="";//设备id
	private String type="";//1是安全围栏,2是危险围栏
	private String pos_x;
	private String pos_y;
	boolean trackMapMoves=false;
	/**
	 * True when an edited fence has Isdefault "1"; the name field is then disabled and
	 * reverse-geocode results never overwrite the name.
	 */
	private boolean cannotchangetext=false;//有的特殊围栏不能改名
	/**
	 * Radius in metres as sent in add mode; starts at the 300 minimum, which the slider's zero
	 * position also maps to.
	 */
	private String banjin="300";//半径
	private TextView comon_top_title;
	
	private Circle circle;
	/**
	 * Reads device_id, type, pos_x, pos_y and an optional weilan from the intent, wires the views
	 * and listeners, then fills the form: blank in add mode, or from weilan in edit mode, where
	 * centre and radius are drawn right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK has to be initialized before setContentView inflates the layout
		// holding the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.addweilan);
		
		setLinearLayout=(LinearLayout) findViewById(R.id.setLinearLayout);
		
		poiSearch=PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch=SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		
		
		
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		
		dingwei_text=(ImageView) findViewById(R.id.dingwei_text);
		dingwei_text.setOnClickListener(this);
		shebei_text=(ImageView) findViewById(R.id.shebei_text);
		shebei_text.setOnClickListener(this);
		
		juli2=(TextView) findViewById(R.id.juli2);//距离
		Intent intent =getIntent();
		device_id=intent.getStringExtra("device_id");
		type=intent.getStringExtra("type");
		pos_x=intent.getStringExtra("pos_x");
		pos_y=intent.getStringExtra("pos_y");
		
		if(intent.hasExtra("weilan")){
			weilan=(Weilan)intent.getSerializableExtra("weilan");
		}
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		address=(EditText) findViewById(R.id.address);//基本设置中位置名称
		
		// Title and visible sections depend on mode and type; any type other than "1" is treated
		// as the second kind and hides setLinearLayout.
		if(weilan==null){
			if("1".equals(type)){
				comon_top_title.setText("添加安全围栏");
			}else{
				comon_top_title.setText("添加危险围栏");
				setLinearLayout.setVisibility(View.GONE);
			}
			
		}else{
			if("1".equals(type)){
				comon_top_title.setText("编辑安全围栏");
			}else{
				comon_top_title.setText("编辑危险围栏");
				setLinearLayout.setVisibility(View.GONE);
			}
			// Default fences keep their name: the field is locked here and
			// onGetReverseGeoCodeResult skips renaming.
			if("1".equals(weilan.getIsdefault())){
				cannotchangetext=true;
				address.setEnabled(false);
			}
		}
		
		mapView=(MapView) findViewById(R.id.map);
		
		// 初始化地址解析
		geocoderSearch = GeoCoder.newInstance();
		geocoderSearch.setOnGetGeoCodeResultListener(this);
		
		safe_search=(AutoCompleteTextView) findViewById(R.id.safe_search);
		
		safe_search.addTextChangedListener(this);// 添加文本输入框监听事件
		// Picking a suggestion records it as the search keyword, also in weilan when editing, and
		// runs a POI search whose result recentres the fence.
		safe_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String keyword=aAdapter.getItem(position);
				searchkeyword=keyword;
				if(weilan!=null){
					weilan.setSearchkeyword(keyword);//位置关键字
				}
				if(!"".equals(keyword)){
					doSearchQuery(keyword);
				}
			}
		});
		safe_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action starts a search, but returning true consumes every editor
				// action.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					String keyword=v.getText().toString();
					searchkeyword=keyword;
					if(weilan!=null){
						weilan.setSearchkeyword(keyword);//位置关键字
					}
					if(!"".equals(keyword)){
						doSearchQuery(keyword);
					}
				}
				return true;
			}
	 	});
		
		
		
		startTimer=(Button) findViewById(R.id.startTimer);
		startTimer.setOnClickListener(this);
		endTimer=(Button) findViewById(R.id.endTimer);
		endTimer.setOnClickListener(this);
		// Type "2" fences cannot change their hours; in add mode they get 0:00 to 23:59 further
		// down.
		if("2".equals(type)){
			startTimer.setEnabled(false);
			endTimer.setEnabled(false);
		}
		dataTimer=(Button) findViewById(R.id.dataTimer);
		dataTimer.setOnClickListener(this);
		
		xingqi=(ListView) findViewById(R.id.xingqi);
		String[] strarr = null;
		if(weilan!=null){
			strarr=weilan.getChecktimedate().split(" ");//星期
		}
		weeks=new ArrayList<Week>();
		for(int i=0;i<weekstr.length;i++){
			
			Week week=new Week();
			week.setXingqiint(i+1);
			week.setXingqistr(weekstr[i]);
			// A day is checked when its label equals any space-separated token of the saved
			// checktimedate; the inner loop stops at the first match, so a later non-matching
			// token cannot uncheck it.
			if(strarr!=null){
				for(int j=0;j<strarr.length;j++){
					if(weekstr[i].equals(strarr[j])){
						week.setIschecked(true);
						break;
					}else{
						week.setIschecked(false);
					}
				}
			}else{
				week.setIschecked(false);
			}
			
			weeks.add(week);
		}
		WeekAdapter weekAdapter=new WeekAdapter(weeks, this);
		xingqi.setAdapter(weekAdapter);
		// Tapping a row flips its check image and the Week's flag together; checktimedate is
		// rebuilt from these flags only when weekclose is pressed.
		xingqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Week week=weeks.get(position);
				ImageView weekImage=(ImageView)view.findViewById(R.id.weekImage);
				if(weekImage.getVisibility()==View.INVISIBLE){
					weekImage.setVisibility(View.VISIBLE);
					week.setIschecked(true);
				}else{
					weekImage.setVisibility(View.INVISIBLE);
					week.setIschecked(false);
				}
				
			}
		});
		
		showweek=(LinearLayout) findViewById(R.id.showweek);
		weekclose=(TextView) findViewById(R.id.weekclose);
		weekclose.setOnClickListener(this);
		
		rel_base_left=(RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		rel_base_right=(RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		post_url=getResources().getString(R.string.domain) + getResources().getString(R.string.device_addEfence);
		queue = Volley.newRequestQueue(this);
		//获取用户id
		SharedPreferences sharedPre = getSharedPreferences("user", MODE_PRIVATE);
		// Without a saved uid the user id becomes the string "-1".
		master_id=sharedPre.getInt("uid", -1)+"";
		
		// init draws the add-mode fence before the slider is looked up; edit mode draws further
		// down, after the slider is set.
		init();
		//拖动的工具条
		processbar=(SeekBar) findViewById(R.id.processbar);
		processbar.setSelected(false);
		// Progress 0 to 2700 plus the fixed 300 offset gives radii of 300 to 3000 metres; for
		// example progress 700 means 1000 metres.
		processbar.setMax(2700);
		processbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
				// The radius is committed and the fence redrawn only when the finger lifts;
				// onProgressChanged below only moves the label.
				banjin=(seekBar.getProgress()+300)+"";
				juli2.setText((seekBar.getProgress()+300)+"米");
				if(weilan==null){
					drawWeiLan(dingwei,seekBar.getProgress()+300);
				}else{
					drawWeiLan(latLngtemp,seekBar.getProgress()+300);
					weilan.setRadius((seekBar.getProgress()+300)+"");
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				juli2.setText(""+(progress+300)+"米");
				moveViewX(juli2, progress);
			}
		});
		
		if(weilan==null){//如果没有传围栏的时候，是添加
			if("2".equals(type)){
				startTimer.setText("0:00");//到达时间
				endTimer.setText("23:59");//结束时间
			}
		}else{
			// A zero latitude or longitude counts as missing. The fallback order here is the
			// intent's device position, then the location service, then a fixed coordinate, unlike
			// setUpMap, which tries the service first.
			if(weilan.getLatitude()==0||weilan.getLongitude()==0){//如果没传定位,就用设备的,如果设备位置没有就用位置服务的,如果还没有就用默认坐标
				if(pos_x==null||"".equals(pos_x)||pos_y==null||"".equals(pos_y)){
					LatLng dingwei_temp_tt=getDingwei();
					if(dingwei_temp_tt!=null){
						weilan.setLatitude(dingwei_temp_tt.latitude);
						weilan.setLongitude(dingwei_temp_tt.longitude);
					}else{
						weilan.setLatitude(31.610517);
						weilan.setLongitude(120.796795);
					}
				}else{
					weilan.setLatitude(Double.parseDouble(pos_x));
					weilan.setLongitude(Double.parseDouble(pos_y));
				}
			}		
			latLngtemp=new LatLng(weilan.getLatitude(), weilan.getLongitude());
			String radius=weilan.getRadius();
			
			startTimer.setText(weilan.getStart_time());//到达时间
			endTimer.setText(weilan.getEnd_time());//结束时间
			String weekstrtemp=weilan.getChecktimedate();
			// Long day lists are cut for the button: with four days the space-joined string is 11
			// characters, so its first 6 plus "..." are shown; an empty list shows 周期.
			if(weekstrtemp.length()>=9){
				weekstrtemp=weekstrtemp.substring(0,6)+"...";
			}else if("".equals(weekstrtemp)){
				//默认弹出为周期
				weekstrtemp="周期";
			}
			dataTimer.setText(weekstrtemp);
			
			address.setText(weilan.getEfence_name());	
				
			// The stored radius must parse as an integer; subtracting the 300 offset maps it back
			// onto the slider.
			processbar.setProgress(Integer.parseInt(radius)-300);
			drawWeiLan(latLngtemp,Integer.parseInt(radius));
			weilan.setRadius((Integer.parseInt(radius))+"");
		}
		// Positions the distance label once the layout has real widths.
		getWidth(juli2);
		
	}
	/**
	 * Registers a one-time layout listener that moves the slider one step and back; setProgress
	 * with an unchanged value does not notify, so the change is what makes onProgressChanged call
	 * moveViewX with measured widths. At the maximum it steps down, since a step up would be
	 * clamped. The listener removes itself first so this runs once.
	 */
	private void getWidth(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				final int zhi;
				if(processbar.getProgress()==processbar.getMax()){
					zhi=-1;
				}else{
					zhi=1;
				}
				processbar.setProgress(processbar.getProgress()+zhi);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				processbar.setProgress(processbar.getProgress()-zhi);
			}
		});
	}
	/**
	 * Maps a progress value to an x offset centring the view over the slider thumb. The track is
	 * the screen width minus both side labels and six 10dp gaps, split into 2700 steps; the offset
	 * starts after tv1 plus three gaps, minus half the view's width. Example: width 1080, tv1 and
	 * tv2 100 px each, 10dp = 30 px: track 700, so progress 2700 gives 700 + 190 minus half the
	 * label width.
	 */
	public void moveViewX(View view, int zhi) {
		int size=DensityUtils.dip2px(this, 10);
		float right=(width-(tv1.getWidth()+tv2.getWidth()+size*6));
		x=right/2700;
		view.setTranslationX(x*zhi+tv1.getWidth()+size*3-view.getWidth()/2);
	}
	private void init() {
		// The map is fetched and configured only once, while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	private void setUpMap() {
		aMap.getUiSettings();
		mapView.showZoomControls(false);
		aMap.setOnMapStatusChangeListener(this);
		// Only add mode picks an initial centre here: location service first, then the intent's
		// device position, then a fixed coordinate; it then reverse-geocodes it and draws the
		// default 300-metre fence.
		if(weilan==null){
			dingwei=getDingwei();
			if(dingwei==null){//位置服务还没有定位时,用设备的,如果设备位置没有就用默认坐标
				if(pos_x==null||"".equals(pos_x)||pos_y==null||"".equals(pos_y)){
					dingwei=new LatLng(31.610517,120.796795);
				}else{
					dingwei=new LatLng(Double.parseDouble(pos_x),Double.parseDouble(pos_y));
				}
			}
			search(dingwei);
			drawWeiLan(dingwei,300);
		}
	}
	//得到接口返回的位置
	public LatLng getDingwei(){
		// Returns the location service's last position, or null while either coordinate is still
		// 0.
		LatLng latLng = null;
		if(NotificationService.x!=0&&NotificationService.y!=0){
			latLng = new LatLng(NotificationService.x, NotificationService.y);
		}
		return latLng;
	}
	/**
	 * Hands a request for post_url and the shared queue to VolleyUtil; the callback's getmap
	 * supplies the fields and refreshView handles the JSON reply.
	 */
	public void addWeilanByVolley(){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				
			}
			@Override
			public void refreshView(String json) {
				Log.i("devlog",json);
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(json);
					int errcode=responseJson.getInt("errcode");
					// errcode 0 means success: a toast matching the mode, the refresh broadcast,
					// then the screen closes; any other code shows the server's msg.
					if(errcode==0){
						if(weilan==null){
							Toast.makeText(AddSafe_activity.this, "添加成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AddSafe_activity.this, "编辑成功", Toast.LENGTH_SHORT).show();
						}
						sendGuangBo();
						finish();
					}else{
						String msg=responseJson.getString("msg");
						Toast.makeText(AddSafe_activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map= new HashMap<String, String>();
				// Add mode sends the fields and the button texts; edit mode sends the values
				// mirrored into weilan plus its efence_id. In both, lat and baidu_x carry the
				// latitude, lng and baidu_y the longitude.
				if(weilan==null){
					map.put("device_id", device_id);
					map.put("master_id", master_id);//用户id
					map.put("lat", dingwei.latitude+"");
					map.put("lng", dingwei.longitude+"");
					map.put("baidu_x", dingwei.latitude+"");
					map.put("baidu_y", dingwei.longitude+"");
					map.put("radius", banjin);
					map.put("efence_name", address.getText().toString());
					map.put("start_time", startTimer.getText().toString());
					map.put("end_time", endTimer.getText().toString());
					map.put("checktimedate", checktimedate);
					map.put("searchkeyword", searchkeyword);
					map.put("type", type);
				}else{
					map.put("device_id", device_id);
					map.put("master_id", master_id);//用户id
					map.put("lat", weilan.getLatitude()+"");
					map.put("lng", weilan.getLongitude()+"");
					map.put("baidu_x", weilan.getLatitude()+"");
					map.put("baidu_y", weilan.getLongitude()+"");
					map.put("radius", weilan.getRadius());
					map.put("efence_name", address.getText().toString());
					map.put("start_time", weilan.getStart_time());
					map.put("end_time", weilan.getEnd_time());
					map.put("checktimedate", weilan.getChecktimedate());
					map.put("searchkeyword", weilan.getSearchkeyword());
					map.put("efence_id", weilan.getId());
					map.put("type", type);
				}
				Log.i("devlog",map.toString());
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}
	protected void onResume() {
	    super.onResume();
	    mapView.onResume();
	}
	protected void onPause() {
	    super.onPause();
	    mapView.onPause();
	}
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		poiSearch.destroy();
		mSuggestionSearch.destroy();
		mapView.onDestroy();
		if(queue!=null){
			queue.stop();
		}
	}
	//画圈
	private void drawCircle(LatLng latLngtemp,double juli){
		// Type "1" draws blue, anything else red; each fill is the stroke colour at alpha 50 of
		// 255, and the stroke is 1dp wide.
		int strokeColor = 0,fillColor = 0;
		if("1".equals(type)){
			strokeColor=Color.argb(255, 71, 183, 251); // 笔画颜色 
			fillColor=Color.argb(50,71, 183, 251); // 填充颜色 
		}else{
			strokeColor=Color.argb(255, 252, 18, 0); // 笔画颜色 
			fillColor=Color.argb(50,252, 18, 0); // 填充颜色 
		}
		circle=BaiDuMapUtil.drawCircle(latLngtemp, (float)juli, aMap, strokeColor, fillColor, DensityUtils.dip2px(this, 1));
	}
	/**
	 * clear removes every overlay, so the zoom is refitted and marker and circle are recreated,
	 * with both fields reassigned to what BaiDuMapUtil returns.
	 */
	private void drawWeiLan(LatLng latLngtemp,double juli){
		aMap.clear();
		suo(latLngtemp,juli);
		addMarkersToMap(latLngtemp);
		drawCircle(latLngtemp,juli);
	}
	/**
	 * Picks a zoom for radius juli by scanning suofang from its smallest entry and taking the
	 * first index i where juli/suofang[i-1] is at most 4, then interpolating within that step plus
	 * 0.25. Example: juli 300 stops at 100 (ratio 3, i = 17), giving 16 + (1 - 0.75) + 0.25 =
	 * 16.5; juli 1000 stops at 500 (ratio 2), giving 14.75. A radius beyond four times the largest
	 * entry keeps the default 20.
	 */
	private void suo(LatLng latLngtemp,double juli){
		float len=20;
		for(int i=suofang.length;i>0;i--){
			final int chichu=suofang[i-1];
			if(juli/chichu<=4){
				len=(float) ((i-1)+(1-(juli/chichu)/4)+0.25);
				break;
			}
		}
		BaiDuMapUtil.moveMapSatusCenter(latLngtemp, aMap, len);
	}
	//反地址解析，根据位置得到地址
	private void search(LatLng latlng) {
		// The answer arrives later in onGetReverseGeoCodeResult, which may rename the fence.
		geocoderSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}
	//画点
	private void addMarkersToMap(LatLng latLng) {
		// Keeps the returned marker so later moves can reposition it without redrawing.
		marker=BaiDuMapUtil.addMarkerImage(R.drawable.icon_gcoding, latLng, aMap);
	}
	/*下面都是点击事件*/
	@Override
	public void onClick(View v) {
		// The four preset buttons set banjin and redraw; a non-null latLngtemp means edit mode, so
		// the radius is also stored in weilan. They do not move the slider.
		switch (v.getId()) {
		case R.id.weilanbtn1:
			banjin="300";
			if(latLngtemp==null){
				drawWeiLan(dingwei,300);
			}else{
				drawWeiLan(latLngtemp,300);
				weilan.setRadius("300");
			}
			
			break;
		case R.id.weilanbtn2:
			banjin="500";
			if(latLngtemp==null){
				drawWeiLan(dingwei,500);
			}else{
				drawWeiLan(latLngtemp,500);
				weilan.setRadius("500");
			}
			break;
		case R.id.weilanbtn3:
			banjin="1000";
			if(latLngtemp==null){
				drawWeiLan(dingwei,1000);
			}else{
				drawWeiLan(latLngtemp,1000);
				weilan.setRadius("1000");
			}
			
			break;
		case R.id.weilanbtn4:
			banjin="2000";
			if(latLngtemp==null){
				drawWeiLan(dingwei,2000);
			}else{
				drawWeiLan(latLngtemp,2000);
				weilan.setRadius("2000");
			}
			break;
		// Moves the existing marker and circle without redrawing. The zoom is refitted to the
		// slider's current radius. Nothing happens while the service has no location.
		case R.id.dingwei_text:				
			LatLng dingwei_temp=getDingwei();
			if(dingwei_temp==null){
				break;
			}
			marker.setPosition(dingwei_temp);
			circle.setCenter(dingwei_temp);
			search(dingwei_temp);
			suo(dingwei_temp,processbar.getProgress()+300);
			safe_search.setText("");
			if(weilan==null){
				dingwei=dingwei_temp;
			}else{
				weilan.setLatitude(dingwei_temp.latitude);
				weilan.setLongitude(dingwei_temp.longitude);
				latLngtemp=dingwei_temp;
			}
			break;
		case R.id.shebei_text:
			Log.i("devlog","pos_x="+pos_x+",pos_y"+pos_y);
			// With no device position in the intent the button does nothing; otherwise it moves
			// marker and circle, reverse-geocodes, refits the zoom to the slider radius and
			// records the centre for the current mode.
			if(pos_x==null||"".equals(pos_x)||pos_y==null||"".equals(pos_y)){
				
			}else{
				safe_search.setText("");
				LatLng dingwei_shebei=new LatLng(Double.parseDouble(pos_x),Double.parseDouble(pos_y));
				marker.setPosition(dingwei_shebei);
				circle.setCenter(dingwei_shebei);
				search(dingwei_shebei);
				suo(dingwei_shebei,processbar.getProgress()+300);
				if(weilan==null){
					dingwei=dingwei_shebei;
				}else{
					weilan.setLatitude(dingwei_shebei.latitude);
					weilan.setLongitude(dingwei_shebei.longitude);
					latLngtemp=dingwei_shebei;
				}
			}
			break;
		case R.id.startTimer:
			//设置到达时间
			calendar = Calendar.getInstance();
			TimePickerDialog timePickerDialog= new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					if(weilan!=null){
						weilan.setStart_time(String.format("%02d",hourOfDay)+":"+String.format("%02d",minute));//到达时间
					}
					startTimer.setText(String.format("%02d",hourOfDay)+":"+String.format("%02d",minute));
						
					
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
			timePickerDialog.show();
			break;
		case R.id.endTimer:
			calendar = Calendar.getInstance();
			TimePickerDialog timePickerDialog2= new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					if(weilan!=null){
						weilan.setEnd_time(String.format("%02d",hourOfDay)+":"+String.format("%02d",minute));//结束时间
					}
					endTimer.setText(String.format("%02d",hourOfDay)+":"+String.format("%02d",minute));
						
					
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
			timePickerDialog2.show();
			break;
		case R.id.dataTimer:
			showweek.setVisibility(View.VISIBLE);
			break;
		case R.id.weekclose:
			//关闭星期选择
			String weekstrtemp="";
			checktimedate="";
			for(Week week:weeks){
				if(week.getIschecked()){
					weekstrtemp=weekstrtemp+"\t"+week.getXingqistr();
					if(checktimedate==""){
						checktimedate=week.getXingqistr();
					}else{
						checktimedate+=" "+week.getXingqistr();
					}
					if(weilan!=null)
						weilan.setChecktimedate(checktimedate);
				}
			}
			if(weekstrtemp.length()>=9){
				weekstrtemp=weekstrtemp.substring(0,6)+"...";
			}
			if(!"".equals(weekstrtemp)){
				dataTimer.setText(weekstrtemp);
			}else{
				dataTimer.setText("周期");
			}
			showweek.setVisibility(View.GONE);
			break;
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
			// Checks in order: a name, a start time whose text is not 到达时间, and for type "1" a
			// period other than empty or 周期. Other types get all seven days. DataUtil.compare_date
			// returning 1 blocks the save with a toast; any other value posts.
			if("".equals(address.getText().toString())){
				Toast.makeText(this, "请输入围栏名称", Toast.LENGTH_SHORT).show();
			}else if("到达时间".equals(startTimer.getText().toString())){
				Toast.makeText(this, "请输入到达时间", Toast.LENGTH_SHORT).show();
			}else if("1".equals(type)&&("".equals(dataTimer.getText().toString())||"周期".equals(dataTimer.getText().toString()))){
				Toast.makeText(this, "请输入周期", Toast.LENGTH_SHORT).show();
			}else{
				
				if(!"1".equals(type)){
					checktimedate="周一 周二 周三 周四 周五 周六 周日";//危险围栏，默认每天
					if(weilan!=null)
						weilan.setChecktimedate(checktimedate);
				}
				//比较到达时间和结束时间
				int tiaozhengshijian=DataUtil.compare_date(startTimer.getText().toString(), endTimer.getText().toString());
				if(tiaozhengshijian==1){
					Toast.makeText(this, "到达时间不能晚于23:59", Toast.LENGTH_SHORT).show();
				}else{	
					addWeilanByVolley();
				}
				
			}
			break;
		default:
			break;
		}
	}


	// 反地址解析回调
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Failed lookups are ignored. Otherwise the name becomes street plus street number,
		// written to both the field and weilan unless this is a locked default fence.
		if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) {

		} else {
			String addressName = result.getAddressDetail().street+result.getAddressDetail().streetNumber;
			if(weilan!=null&&!cannotchangetext){
				weilan.setEfence_name(addressName);
			}
			if(!cannotchangetext){
				address.setText(addressName);
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}
	// 关键字POI查询
	protected void doSearchQuery(String keyword) {
		// The empty city is passed as is with the keyword; results come back to onGetPoiResult.
		currentPage = 0;
		poiSearch.searchInCity((new PoiCitySearchOption())
				.city("")
				.keyword(keyword)
				.pageNum(currentPage));// 设置查询页码
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every non-blank edit requests suggestions, including text set by code; clearing the box
		// sends nothing.
		String newText = s.toString().trim();
		if (newText.length() > 0) {
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())  
	                //检索关键字  
	                .keyword(newText.toString())
	                //城市  
	                .city(""));
		}
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Builds a new adapter from the non-null suggestion keys each time; the item listener
		// reads the field aAdapter, so it sees the latest list.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		List<String> listString=new ArrayList<String>();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null){
            	listString.add(info.key);
             }
		}
		aAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.route_inputs, listString);
		safe_search.setAdapter(aAdapter);
		aAdapter.notifyDataSetChanged();
	}
	/**
	 * 发送广播
	 */
	private void sendGuangBo(){
		// Sends an intent with action SAFESHUAXIN and no extras after a successful save.
		Intent mIntent = new Intent("SAFESHUAXIN");
		sendBroadcast(mIntent);
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Only NO_ERROR results are used; any other outcome is ignored.
		if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND && result.error == SearchResult.ERRORNO.NO_ERROR) {
		
			List<PoiInfo> poiInfos = result.getAllPoi();
			if(poiInfos!=null&&poiInfos.size()>0){
				LatLng latLonPoint=null;
				// Uses the first POI that has a location. If none has one, nothing changes. The
				// fence is redrawn there with the radius chosen so far.
				for(int i=0;i<poiInfos.size();i++){
					latLonPoint = poiInfos.get(i).location;
					if(latLonPoint!=null){
						break;
					}
				}
				//没有带坐标的结果
				if(latLonPoint==null){
					return;
				}
				if(weilan!=null){
					weilan.setLatitude(latLonPoint.latitude);
					weilan.setLongitude(latLonPoint.longitude);
					latLngtemp=latLonPoint;
				}
				// dingwei is updated in both modes; edit mode also copies the point into weilan
				// and latLngtemp above.
				dingwei=new LatLng(latLonPoint.latitude, latLonPoint.longitude);
				search(dingwei);
				// Edit mode redraws with weilan's radius string, add mode with banjin.
				drawWeiLan(dingwei,Integer.parseInt(weilan==null?banjin:weilan.getRadius()));
			}
			
		}
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	//地图监听事件，移动中
	@Override
	public void onMapStatusChange(MapStatus status) {
		// Live marker tracking is off until the first status-change-finish event sets trackMapMoves.
		if(trackMapMoves){
			// The circle check keeps this from touching overlays before the first fence has been
			// drawn.
			if(circle!=null){
				marker.setPosition(status.target);
				circle.setCenter(status.target);
			}
		}
	}
	//地图监听事件，移动完毕
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// After this, trackMapMoves is always true. Every finished move re-centres the fence on the map
		// centre, reverse-geocodes it and clears the search box.
		if(!trackMapMoves){
			trackMapMoves=true;
		}
		if(trackMapMoves){
			Log.i("devlog","onCameraChangeFinish");
			marker.setPosition(status.target);
			circle.setCenter(status.target);
			search(status.target);
			safe_search.setText("");
			if(weilan==null){
				dingwei=status.target;
			}else{
				weilan.setLatitude(status.target.latitude);
				weilan.setLongitude(status.target.longitude);
				latLngtemp=status.target;
			}
		}
	}
	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		
		
	}
	

}
