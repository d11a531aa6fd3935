/*
 * Shows a health screen of daily step counts for one of the user's devices. It has a ring progress
 * bar, totals, and a bar chart over a 32-day window built in onCreate. GengXin requests the device
 * list, and DingweiByVolleyShow then picks the remembered device or the first one and requests its
 * steps. device_getStepsVolleyShow fills the shared jibuList slots, the stats and the chart.
 * Tapping a bar, picking a device or setting a goal moves jibuindex and redraws the ring for that
 * day. Each response is cached in ACache and replayed when a request fails.
 */
package cn.alvotro.smartkits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.Faces_ShareWXAdapter;
import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.model.Jibu;
import cn.alvotro.smartkits.util.ACache;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.loading.SpotsDialog;
import cn.alvotro.smartkits.util.view.CircleProgressBar;
import cn.alvotro.smartkits.util.view.WheelView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own chart-selection and click listener, so onValueSelected and onClick are wired in
 * onCreate by passing this.
 */
public class Main_JiangKang_Activity extends BaseActivity implements OnChartValueSelectedListener ,View.OnClickListener{
	private CircleProgressBar mCircleBar;
	private TextView mubiao;//目标步数
	private TextView zongbushu;//总步数
	private TextView pingju;//平均步数
	private TextView maxbushu;//最大步数
	private RequestQueue queue;
	private SharedPreferences sharedPre;// sharedpre存储
	private BarChart mSaltChart; 
	private int uid;
	private RelativeLayout top;
	private ImageView rel_left_img;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private ListView faces;
	private int now=0;
	private List<Face> facesList;
	/**
	 * The selected device. It stays null until one is chosen, and the share and goal actions check
	 * it before doing anything.
	 */
	private Face face=null;
	private Faces_ShareWXAdapter faces_shareWxAdapter;
	private LruImageCache lruImageCache=LruImageCache.instance();//图片缓存
	private TextView pageview_circle_goalunit_tv;
	private TextView pageview_circle_big_tv;
	private TextView comon_top_title;
	private String device_getSteps="";
	/**
	 * One slot per chart bar, in chart order, so a bar's x index is also its index here. The slots
	 * are created once in onCreate; later responses only overwrite their values.
	 */
	private List<Jibu> jibuList=new ArrayList<Jibu>();
	private SpotsDialog spotsDialog;
	/**
	 * Today as "yyyy-MM-dd", the same format as the server's create_time, so today's record can be
	 * found and shown in the ring.
	 */
	private String nowTime="";
	/**
	 * Index of the day the ring, the share action and the goal update act on. It is reset to
	 * nowindex whenever data is reloaded.
	 */
	private int jibuindex=0;
	private int nowindex=0;
	private RelativeLayout shareallView;
	private RelativeLayout huodongbg;
	private Button closeshare;
	private String device_getDevicePos;
	private String device_updateSteps;
	private LinearLayout setting;
	private LinearLayout mybig;
	private TextView pingjia_text;
	/**
	 * Day of the month, 1 to 31.
	 */
	private int nowday=0;
	/**
	 * Real screen height in pixels. setPingjia only shows its text for a few exact heights.
	 */
	private int height=0;
	/**
	 * String cache for server responses. It is taken from the image cache singleton, so it shares
	 * that object's lifetime.
	 */
	private ACache diskLruStringCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankang);
		mybig=(LinearLayout) findViewById(R.id.mybig);
		pingjia_text=(TextView) findViewById(R.id.pingjia_text);
		
		// getRealSize gives the full display size, system bars included, so the values compared in
		// setPingjia are physical pixel heights.
		Point point = new Point();
		DensityUtils.getRealSize(getWindowManager().getDefaultDisplay(), point);
		height = point.y;
		
		
		spotsDialog=new SpotsDialog(this);
		  nowday = Calendar.getInstance().get(Calendar.DATE);
		  diskLruStringCache=lruImageCache.getaCache();
		Date now = new Date();
		SimpleDateFormat dateformat2=new SimpleDateFormat("yyyy-MM-dd");
        nowTime = dateformat2.format(new Date());
		// getMonth is zero-based, hence the +1. The previous and next month strings wrap around the
		// year (December before January, January after December), and their years follow.
		month=String.format("%02d",now.getMonth()+1);
		String nowdayString=month+"."+String.format("%02d",nowday) ;
		Log.i("jklog", nowdayString);
		String shangmonth=String.format("%02d",(now.getMonth()+11)%12+1);
		String xiamonth=String.format("%02d",(now.getMonth()+1)%12+1);
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy");
		String year = dateformat1.format(new Date());
		String shangyear=String.valueOf(Integer.parseInt(year)-(now.getMonth()==0?1:0));
		String xiayear=String.valueOf(Integer.parseInt(year)+(now.getMonth()==11?1:0));
		int maxday=getMAXday();
		int shangmaxday=getShangMAXday();
		// tempxiangcha remembers the last loop index that took a previous-month day, so the
		// current month's day numbers can start from 1 right after it.
		int i,tempxiangcha = 0,xiangcha=0,jiacha=0;
		String day,create_time,ZuoBiao;
		// 生成图表的日期列表：上月末、本月、下月初共 CHAT_NUM+YUESHE_NUM 天
		for (i=1;i<=CHAT_NUM+YUESHE_NUM;i++) {
			// Near month end the window starts at day nowday-29. Example for the 31st of a 31-day
			// month: jiacha is 1, so i=1..30 gives days 02..31 and i=31 and 32 give next month's
			// 01 and 02. On the 30th, jiacha is 0 and the window starts at 01.
			if(nowday>=30){
				if((nowday-CHAT_NUM)>0){
					jiacha=(nowday-CHAT_NUM);
				}
				if((i+jiacha)>30){
					if((maxday-i-jiacha)<0){
						day=String.format("%02d",i-maxday+jiacha);
						create_time=xiayear+"-"+xiamonth+"-"+day;
						ZuoBiao=""+xiamonth+"."+day;
					}else{
						day=String.format("%02d",i+jiacha);
						create_time=year+"-"+month+"-"+day;
						ZuoBiao=""+month+"."+day;
					}
				}else{
					day=String.format("%02d",i+jiacha);
					create_time=year+"-"+month+"-"+day;
					ZuoBiao=""+month+"."+day;
				}
			}else{
				// Otherwise the first 30-nowday slots come from the previous month. Example for
				// the 10th after a 31-day month: i=1..20 gives 12..31, tempxiangcha becomes 20,
				// and i=21..32 gives this month's 01..12. Days past maxday roll into next month.
				xiangcha=CHAT_NUM-nowday-i;
				if(xiangcha>=0){
					day=String.format("%02d",shangmaxday-xiangcha);
					create_time=shangyear+"-"+shangmonth+"-"+day;
					ZuoBiao=""+shangmonth+"."+day;
					tempxiangcha = i;
				}else{
					if((i-tempxiangcha)<=maxday){
						day=String.format("%02d",i-tempxiangcha);
						create_time=year+"-"+month+"-"+day;
						ZuoBiao=""+month+"."+day;
					}else {
						day=String.format("%02d",i-tempxiangcha-maxday);
						create_time=xiayear+"-"+xiamonth+"-"+day;
						ZuoBiao=""+xiamonth+"."+day;
					}
				}
			}
			// In both branches today falls on i=30, so nowindex ends up as 29 and the last two
			// slots are the days after today.
			if(nowdayString.equals(ZuoBiao)){
				nowindex=i-1;
				jibuindex=nowindex;
			}
			Jibu jibu=new Jibu();
			jibu.setCreate_time(create_time);
			jibu.setxZuoBiao(ZuoBiao);
			jibuList.add(jibu);
		}
		
		zongbushu=(TextView) findViewById(R.id.zongbushu);
		pingju=(TextView) findViewById(R.id.pingju);
		maxbushu=(TextView) findViewById(R.id.maxbushu);
		top=(RelativeLayout) findViewById(R.id.showFaces);
		rel_left_img=(ImageView) findViewById(R.id.rel_left_img);
		faces=(ListView) findViewById(R.id.faces);
		sharedPre = getSharedPreferences("user",MODE_PRIVATE);
		jiluid=sharedPre.getString("jiluid", "");
		uid=sharedPre.getInt("uid", -1);
		// Endpoint URLs are the domain resource followed by each path resource. They also serve as
		// ACache keys below.
		device_getSteps=getResources().getString(R.string.domain)+ getResources().getString(R.string.device_getSteps);
		device_updateSteps=getResources().getString(R.string.domain)+ getResources().getString(R.string.device_updateSteps);
		queue = Volley.newRequestQueue(this);
		facesList=new ArrayList<Face>();
		faces_shareWxAdapter=new Faces_ShareWXAdapter(queue,facesList, this);
		faces.setAdapter(faces_shareWxAdapter);
		faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Picking a device makes it the remembered jiluid, which onPause saves. clearTrue
				// runs first so that only this row is shown as selected.
				face=facesList.get(position);
				jiluid=face.getId();
				clearTrue();
				face.setIsseleted(true);
				device_getStepsVolley(face.getId());
				GnexinFaceSeleted(face.getId());
				String imagePath;
				// The image key mirrors showFaceTop. With no face path, the drawable id as a
				// string is used, which is the key showFaceTop stores default avatars under.
				if("".equals(face.getFacePath())){
					if(face.getSex().equals("1")){
						imagePath=String.valueOf(R.drawable.beibei);
					}else{
						imagePath=String.valueOf(R.drawable.griluserche);
					}
				}else{
					imagePath=face.getFacePath();
				}
				faces_shareWxAdapter.notifyDataSetChanged();
				
				rel_left_img.setVisibility(View.VISIBLE);
				rel_left_img.setImageBitmap(Main_SafeActivity.toRoundBitmap(lruImageCache.getBitmap(imagePath)));
				top.setVisibility(View.GONE); 
			}
		});
		
		shareallView=(RelativeLayout) findViewById(R.id.shareallView);
		huodongbg=(RelativeLayout) findViewById(R.id.huodongbg);
		closeshare=(Button) findViewById(R.id.closeshare);
		closeshare.setOnClickListener(this);
		
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("健康");
		
		mubiao=(TextView) findViewById(R.id.mubiao);
		device_getDevicePos=getResources().getString(R.string.domain)+ getResources().getString(R.string.device_getDevicePos);
		setting=(LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		rel_base_left=(RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		rel_base_left.setVisibility(View.INVISIBLE);
		rel_base_right=(RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		mCircleBar = (CircleProgressBar)findViewById(R.id.circleProgressBar);
        mSaltChart = (BarChart)findViewById(R.id.chart_salt);
        mSaltChart.setBackgroundColor(0xffeeeeee);
		mSaltChart.setOnChartValueSelectedListener(this);
		mSaltChart.setNoDataText("没有数据");
		initChart();
		GengXin();
	}

	/**
	 * Writes the distance and calorie line for the slot at jibuindex. total must be an empty
	 * string or an integer count of metres. Heights other than those listed leave the text and
	 * mybig as they are.
	 */
	private void setPingjia() {
		if (height == 1800|| height==1280|| height==1920) {
			Jibu thisjibu = jibuList.get(jibuindex);
			String total = thisjibu.getTotal();
			if (!"".equals(total)) {
				// From 1000 m upward the value is shown in kilometres with two decimals, so 2350
				// becomes "2.35 千米". An empty total becomes "0 米", and an empty cal becomes "0".
				int totalInt = Integer.parseInt(total);
				if (totalInt >= 1000) {
					DecimalFormat decimalFormat = new DecimalFormat(".00");
					float floatInt = totalInt / 1000f;
					total = decimalFormat.format(floatInt) + " 千米";
				} else {
					total = total + " 米";
				}
			} else {
				total = total + "0" + " 米";
			}
			String cal = thisjibu.getCal();
			if ("".equals(cal)) {
				cal = "0";
			}
			pingjia_text.setText("行走 " + total + " 消耗热量 " + cal + " 千卡");
			mybig.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the selection flag on every device so the adapter shows at most the one set next.
	 */
	private void clearTrue() {
		for (Face face : facesList) {
			face.setIsseleted(false);
		}
	}

	/**
	 * Number of days in the current month, for example 29 in a leap-year February.
	 */
	private int getMAXday() {
		// 当前时间的Calendar对象
		Calendar calendar = Calendar.getInstance();
		// 本月最大天数
		return calendar.getActualMaximum(Calendar.DATE);
	}
	private int getShangMAXday() {
		// 当前时间的Calendar对象
		Calendar calendar = Calendar.getInstance();
		int month=calendar.get(Calendar.MONTH);
		// The lenient Calendar wraps month -1 in January to December of the previous year. Day 1
		// first, so a day that the previous month lacks (29 March) can't roll it into this month.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month - 1);
		// 上月最大天数
		return calendar.getActualMaximum(Calendar.DATE);
	}
	
	/**
	 * Resets the ring to 0 of a 10000 goal, shows the spinner and requests steps for the given
	 * device. The spinner is dismissed by the steps response handlers.
	 */
	private void GnexinFaceSeleted(String id){
		jibuindex=nowindex;
    	spotsDialog.show();
    	mCircleBar.setMax(10000);
		mCircleBar.setProgress(0,700);
		mubiao.setText("10000步");
		pageview_circle_goalunit_tv=(TextView) findViewById(R.id.pageview_circle_goalunit_tv);
    	pageview_circle_goalunit_tv.setText("完成0%");
    	pageview_circle_big_tv=(TextView) this.findViewById(R.id.pageview_circle_big_tv);
    	pageview_circle_big_tv.setText("0");
    	device_getStepsVolley(id);
	}
	
	
	
	/**
	 * The same reset as GnexinFaceSeleted, but it reloads the device list first. The steps request
	 * then follows from DingweiByVolleyShow, which dismisses the spinner only when no device comes
	 * back.
	 */
	private void GengXin(){
		jibuindex=nowindex;
    	spotsDialog.show();
    	mCircleBar.setMax(10000);
		mCircleBar.setProgress(0,700);
		mubiao.setText("10000步");
		pageview_circle_goalunit_tv=(TextView) findViewById(R.id.pageview_circle_goalunit_tv);
    	pageview_circle_goalunit_tv.setText("完成0%");
    	pageview_circle_big_tv=(TextView) this.findViewById(R.id.pageview_circle_big_tv);
    	pageview_circle_big_tv.setText("0");
		DingweiByVolley();
	}
	
	private void initChart() {
		mSaltChart.setDrawBarShadow(true);
		mSaltChart.setDoubleTapToZoomEnabled(false);
		mSaltChart.setScaleEnabled(false);//图表是否可以被缩放
		XAxis xaxis=mSaltChart.getXAxis();
		xaxis.setDrawGridLines(false);//是否绘制格网线
		xaxis.setDrawAxisLine(false);//是否绘制轴线
		xaxis.setTextColor(0xffc4c4c4);
		xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);//也可以设置为BOTTOM_INSIDE, TOP, TOP_INSIDE, BOTH_SIDED
		YAxis leftAxis=mSaltChart.getAxisLeft();
		YAxis rightAxis=mSaltChart.getAxisRight();
		// Bar heights are fractions of the daily goal, where 1.0 means the goal was met, so the
		// hidden left axis is capped at 1.
		leftAxis.setAxisMaxValue(1f);
		leftAxis.setEnabled(false);
		rightAxis.setEnabled(false);
		mSaltChart.setDrawBorders(false);//是否绘制坐标轴边框
		mSaltChart.setDescription("");//设置描述
		Legend legend = mSaltChart.getLegend();
		legend.setEnabled(false);
 		// Horizontal zoom of 5 leaves about a fifth of the 32 bars (six or seven) in view. With
 		// scaling disabled, the user can only pan along the window.
 		mSaltChart.zoom(5/1f, 1/1f, 5, 1);//图表缩放
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this screen's own Volley queue so its dispatchers don't outlive the activity.
		if (queue != null) {
			queue.stop();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reusing the activity reloads the device list and steps rather than keeping stale data.
		GengXin();
	}
	
	/**
	 * The window holds CHAT_NUM days up to and including today plus YUESHE_NUM days after it, 32
	 * slots in total.
	 */
	private static int CHAT_NUM=30;
	private static int YUESHE_NUM=2;
	/**
	 * Choices offered by the goal wheel. They must stay integer strings because the chosen item is
	 * parsed with Integer.parseInt.
	 */
	private static final String[] GOAL_STEPS = new String[]{"5000","6000","7000","8000", "9000", "10000","11000","12000","13000", "14000", "15000","16000","17000","18000", "19000", "20000"};
	  

    /**
     * Rebuilds the bars from jibuList, highlights the jibuindex bar and scrolls so that bar sits
     * about four places from the left edge. It is used after a full steps load.
     */
    private void chartDataShow() {
    	mSaltChart.animateY(1000);
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>(); 
        ArrayList<String> xVals = new ArrayList<String>();  
        for (int i = 0; i < jibuList.size(); i++) {  
        	Jibu thisjibu=jibuList.get(i);
        	float entry=thisjibu.getBaifenbi();
        	  // A day with no steps still gets a 0.01 bar so it stays visible and can be tapped.
        	  if(entry<0.01f){
        		  entry=0.01f;
        	  }
        	yVals1.add(new BarEntry( entry, i));
        	xVals.add(thisjibu.getxZuoBiao()); 
        }  
         BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
         set1.setColor(0xffc4c4c4);
         set1.setHighLightColor(getResources().getColor(R.color.app_color_blue)); 
         ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
         dataSets.add(set1);
         set1.setDrawValues(false);//不显示柱上的数值
         BarData data=new BarData(xVals,dataSets);
         mSaltChart.setData(data);
         mSaltChart.invalidate();
         mSaltChart.highlightValue(jibuindex, 0);
        // The scroll is skipped on the first four days of the month.
        if(Calendar.getInstance().get(Calendar.DATE)>4){
        	mSaltChart.moveViewToX(jibuindex-3);
   		}

}
    
    
    /**
     * Same bars as chartDataShow but without highlighting or scrolling. It runs after a goal
     * update, so the view the user was on isn't moved.
     */
    private void chartDataShow2() {
    	mSaltChart.animateY(1000);
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>(); 
        ArrayList<String> xVals = new ArrayList<String>();  
        for (int i = 0; i < jibuList.size(); i++) {  
        	Jibu thisjibu=jibuList.get(i);
        	float entry=thisjibu.getBaifenbi();
        	  if(entry<0.01f){
        		  entry=0.01f;
        	  }
        	yVals1.add(new BarEntry( entry, i));
        	xVals.add(thisjibu.getxZuoBiao()); 
        }  
         BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
         set1.setColor(0xffc4c4c4);
         set1.setHighLightColor(getResources().getColor(R.color.app_color_blue)); 
         ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
         dataSets.add(set1);
         set1.setDrawValues(false);//不显示柱上的数值
         BarData data=new BarData(xVals,dataSets);
         mSaltChart.setData(data);
         mSaltChart.invalidate();

}
   
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// The entry's x index equals its jibuList index, because both lists are built in the same
		// loop order. The ring then shows that day's steps against that day's goal.
		jibuindex=e.getXIndex();
		Jibu thisjibu=jibuList.get(e.getXIndex());
		mCircleBar.setMax(thisjibu.getTonum());
		mubiao.setText(thisjibu.getTonum()+"步");
		pageview_circle_big_tv.setText(thisjibu.getNumber()+"");
		mCircleBar.setProgress(thisjibu.getNumber(),700);
		// The percentage is truncated. For example, 7490 of 10000 steps gives 0.749 and shows
		// "完成74%".
		pageview_circle_goalunit_tv.setText("完成"+(int)(thisjibu.getBaifenbi() * 100)+"%");
		setPingjia();
	}

  @Override
  public void onNothingSelected() {//没有选择值的时候调用
  }
	
  
  @Override
  protected void onResume() {
	// Reloads the remembered device id, which onPause stores, so the choice survives leaving and
	// returning to the screen.
	if(sharedPre!=null){
		jiluid=sharedPre.getString("jiluid", "");
	}
	  super.onResume();
  }
  /**
   * Id of the remembered device. An empty string means none is known yet.
   */
  private String jiluid="";
  @Override
  protected void onPause() {
	SharedPreferences.Editor editor= sharedPre.edit();
	editor.putString("jiluid", jiluid);
	editor.commit();
	super.onPause();
  }
 
  private String month="";
  
  
  /**
   * True only when the last list or steps request came back from the network rather than from the
   * cache. Goal setting is refused while it is false.
   */
  private Boolean iswangluo=false;//当前的网络状态
  /**
   * Goal chosen on the wheel. It is read by the dialog's confirm button.
   */
  String selectedGoal="";
			
	/**
	 * Puts the rounded avatar of a device on the top-left button and makes that button visible. A
	 * device with no face path uses a drawable chosen by sex ("1" gives beibei, otherwise
	 * griluserche), cached under the drawable id string. Other devices are cached under their face
	 * path and downloaded from the image domain on a cache miss. Downloaded and default images are
	 * scaled to tousize dp square before caching, and a cached image is used as it is.
	 */
	public void showFaceTop(Face face,int tousize){
		String facePath=face.getFacePath();
		Bitmap bitmap=null;
		int imagePath=R.drawable.beibei;
		if("".equals(face.getFacePath())){
			if(face.getSex().equals("1")){
				imagePath=R.drawable.beibei;
			}else{
				imagePath=R.drawable.griluserche;
			}
			
			bitmap=lruImageCache.getBitmap(imagePath+ "");
		}else{
			bitmap=lruImageCache.getBitmap(facePath);
		}
		
		final String downFacePath=getResources().getString(R.string.imgdomain)+facePath;//获取图片URL
		if (bitmap == null) {
			if(facePath.equals("")){
				  int   size=DensityUtils.dip2px(this, tousize);
				  Bitmap   empty_photo = BitmapFactory.decodeResource(getResources(),
			                imagePath); 
				  Bitmap  response_Temp= ImageUtil.Narrowpicture(empty_photo,size,size);
				  lruImageCache.putBitmap(imagePath+"", response_Temp);
				  Bitmap	bitmap1= Main_SafeActivity.toRoundBitmap(response_Temp);
				rel_left_img.setVisibility(View.VISIBLE);
				rel_left_img.setImageBitmap(bitmap1);
				rel_base_left.setVisibility(View.VISIBLE);
			}else{
				 // Zero max width and height tell Volley to decode the image at full size; the
				 // scaling is done afterwards by Narrowpicture.
				 ImageRequest imageRequest = new ImageRequest(
							downFacePath,
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									  int   size=DensityUtils.dip2px(Main_JiangKang_Activity.this, tousize);
									  Bitmap  response_Temp= ImageUtil.Narrowpicture(response,size,size);
									  lruImageCache.putBitmap(facePath, response_Temp);
								  Bitmap	bitmap1= Main_SafeActivity.toRoundBitmap(response_Temp);
									rel_left_img.setVisibility(View.VISIBLE);
									rel_left_img.setImageBitmap(bitmap1);
									rel_base_left.setVisibility(View.VISIBLE);
								}
							}, 		 0, 0,
							Bitmap.Config.ARGB_8888, 
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(Main_JiangKang_Activity.this, "没法加载图片", Toast.LENGTH_SHORT).show();
								}
						});
				 queue.add(imageRequest);
			}
		} else {
			 Bitmap bitmap1=Main_SafeActivity.toRoundBitmap(bitmap);			
			rel_left_img.setVisibility(View.VISIBLE);
			rel_left_img.setImageBitmap(bitmap1);
			rel_base_left.setVisibility(View.VISIBLE);
		}
	}
	
	

	/**
	 * Sends a new daily goal (num, an integer string) for the device and date. On errcode 0 the
	 * slot at jibuindex gets the new goal and percentage and the bars are redrawn. Any other
	 * errcode shows the server's msg.
	 */
	public void device_updateStepsVolley(final String device_id,final String num,final String dateline){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {}
			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson=new JSONObject(response);
					int errcode=responseJson.getInt("errcode");
					if(errcode==0){
						// jibuindex is read when the response arrives, not when the request was
						// sent.
						Jibu thisjibu=jibuList.get(jibuindex);
						thisjibu.setTonum(Integer.parseInt(num));
						
						thisjibu.setBaifenbi((float)thisjibu.getNumber()/(float)Integer.parseInt(num));
						chartDataShow2();
					}else{
						String msg=responseJson.getString("msg");
						Toast.makeText(Main_JiangKang_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid+"");
				map.put("device_id",device_id);
				map.put("num",num);
				map.put("dateline", dateline);
				Log.i("jklog",map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_updateSteps);
	}
	
	
	/**
	 * Parses a steps response into the day slots, the totals and the ring. Records are matched to
	 * slots by create_time, and dates outside the 32-day window are ignored. A JSON error or a
	 * non-zero errcode dismisses the spinner without changing the slots.
	 */
	public void device_getStepsVolleyShow(String response){
		try {
 			JSONObject responseJson=new JSONObject(response);
			int errcode=responseJson.getInt("errcode");
			if(errcode==0){
				JSONArray jsonarr=responseJson.getJSONArray("data");
				// jibuList always holds the 32 slots created in onCreate, so this holds on every
				// successful response and the previous device's values are always cleared first.
				if(jsonarr.length()>0||jibuList.size()>0){
					clearList();
				}
				int zongbushuint=0;
				int pingjuint=0;
				int maxbushuint=0,tempJibuInt=0,j=0;
				for(int i=0;i<jsonarr.length();i++){
					JSONObject jsonObj=jsonarr.getJSONObject(i);
					String create_time=jsonObj.getString("create_time");
					for (j = 0; j< jibuList.size(); j++) {
						Jibu thisjibu=jibuList.get(j);
						// The inner loop stops at the first matching slot. A second record with
						// the same date overwrites that slot again and is also added to the
						// totals.
						if(thisjibu.getCreate_time().equals(create_time)){
							thisjibu.setId(jsonObj.getString("id"));
							thisjibu.setCal(jsonObj.getString("cal"));
							thisjibu.setDesc(jsonObj.getString("desc"));
							String star=jsonObj.getString("star");
							if(!"".equals(star)){
								thisjibu.setStar(Integer.parseInt(star));
							}
							String number=jsonObj.getString("number");
							if(!"".equals(number)){
								int numberint=Integer.parseInt(number);
								if(numberint!=0){
									// Only non-zero days count towards the average. For example,
									// records 4000, 5000 and 0 give a total of 9000, a count of 2
									// and an average of 4500.
									tempJibuInt++;
								}
								zongbushuint+=numberint;
								thisjibu.setNumber(numberint);
								
								if(maxbushuint<numberint){
									maxbushuint=numberint;
								}
								}
							String tonum=jsonObj.getString("tonum");
							if(!"".equals(tonum)){
								int temptonum=Integer.parseInt(tonum);
								// A zero goal becomes 10000, which also keeps the percentage
								// division below from dividing by zero.
								if(temptonum==0){
									temptonum=10000;
								}
								thisjibu.setTonum(temptonum);
							}
							thisjibu.setTotal(jsonObj.getString("total"));
							thisjibu.setBaifenbi((float)thisjibu.getNumber()/thisjibu.getTonum());
							// Today's record also drives the ring and the goal label. Ring and
							// label stay at the reset values when today has no record.
							if(nowTime.equals(create_time)){
								pageview_circle_goalunit_tv.setText("完成"+(int)(thisjibu.getBaifenbi() * 100)+"%");
								pageview_circle_big_tv.setText(thisjibu.getNumber()+"");
								mCircleBar.setMax(thisjibu.getTonum());
								mCircleBar.setProgress(thisjibu.getNumber(),700);
								mubiao.setText(thisjibu.getTonum()+"步");
							}
							break;
						}
					}
				}
				zongbushu.setText(zongbushuint+"");
				if(tempJibuInt!=0){
					// Integer division. With no non-zero day the average stays 0.
					pingjuint=zongbushuint/tempJibuInt;
				}
				
				pingju.setText(pingjuint+"");
				maxbushu.setText(maxbushuint+"");
				if(jsonarr.length()>0||jibuList.size()>0){
					chartDataShow();
				}
				setPingjia();
				spotsDialog.dismiss();
			}else{
				spotsDialog.dismiss();
				String msg=responseJson.getString("msg");
				Toast.makeText(Main_JiangKang_Activity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			spotsDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the step records for a device. A fresh response is cached under the update URL plus
	 * the device id, and that same key is read back when the request fails. Both paths go through
	 * device_getStepsVolleyShow.
	 */
	public void device_getStepsVolley(final String device_id){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				// Failure path: the state is marked offline, which blocks goal setting, and the
				// last cached response for this device is replayed if there is one.
				iswangluo=false;
				spotsDialog.dismiss();
				String response = diskLruStringCache.getAsString(device_updateSteps + device_id);
				if (response != null) {
					device_getStepsVolleyShow(response);
				}
			}
			@Override
			public void refreshView(String response) {
				Log.i("jklog", "main_jiankang=" + response);
				iswangluo = true;
				diskLruStringCache.put(device_updateSteps + device_id, response);
				device_getStepsVolleyShow(response);
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid+"");
				map.put("device_id", device_id);
				Log.i("jklog", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_getSteps);
	}
	
	/**
	 * Returns every slot to its empty state: no steps, a 10000 goal, star 1 and empty strings. The
	 * dates and axis labels are kept, because the window itself doesn't change.
	 */
	private void clearList() {
		for(int i=0;i<jibuList.size();i++){
			Jibu thisjibu=jibuList.get(i);
			thisjibu.setBaifenbi(0f);
			thisjibu.setCal("");
			thisjibu.setId("");
			thisjibu.setNumber(0);
			thisjibu.setStar(1);
			thisjibu.setTonum(10000);
			thisjibu.setTotal("");
		}
	}

	/**
	 * Rebuilds the device list from a device-list response, clears the avatar and stats, then
	 * selects one device and requests its steps. Errors dismiss the spinner and show the server
	 * message or nothing.
	 */
	public void DingweiByVolleyShow(String response){
		try {
			JSONObject responseJson=new JSONObject(response);
			int errcode=responseJson.getInt("errcode");
			if(errcode==0){
				facesList.clear();
				Face face;
				JSONObject jsonObject;
				JSONArray jsonArray=responseJson.getJSONArray("data");
				// With no devices no steps request follows, so the spinner has to be dismissed
				// here.
				if(jsonArray.length()==0){
					spotsDialog.dismiss();
				}
				for(int i=0;i<jsonArray.length();i++){
					face=new Face();
					facesList.add(face);
					jsonObject=jsonArray.getJSONObject(i);
					face.setId(jsonObject.getString("id"));
					face.setSex(jsonObject.getString("sex"));
					face.setLast_time(jsonObject.getString("last_time"));
					face.setFacePath(jsonObject.getString("face"));
					face.setNickname(jsonObject.getString("nickname"));
				}
				rel_left_img.setVisibility(View.GONE);
				rel_base_left.setVisibility(View.GONE);
				zongbushu.setText("0");
				pingju.setText("0");
				maxbushu.setText("0");
				pingjia_text.setText("");
				if(jibuList.size()>0){
				clearList();
				}
 			// The saved jiluid device is moved to the front of the list and selected. With no device
 			// remembered (first run), or one that is no longer in the list, the first one is chosen.
 			boolean known = false;
 			for (Face f : facesList) {
 				known = known || jiluid.equals(f.getId());
 			}
 			if (!known && facesList.size() > 0) {
 				jiluid = facesList.get(0).getId();
 			}
 			if (!"".equals(jiluid)) {
					for (int jj = 0; jj < facesList.size(); jj++) {
						Face myface = facesList.get(jj);
						if (jiluid.equals(myface.getId())) {
							// The remembered device is moved to the top of the list. Elements
							// before it shift down by one, so the loop never meets them again.
							facesList.add(0, facesList.remove(jj));
							myface.setIsseleted(true);
							device_getStepsVolley(myface.getId());
							this.face = myface;
							showFaceTop(myface,30);
						} else {
							if (facesList.size() == 1) {
								jiluid = myface.getId();
								myface.setIsseleted(true);
								device_getStepsVolley(myface.getId());
								this.face = myface;
								showFaceTop(myface,30);
							}
						}
					}
				}
				faces_shareWxAdapter.notifyDataSetChanged();
			}else{
				spotsDialog.dismiss();
				String msg=responseJson.getString("msg");
				Toast.makeText(Main_JiangKang_Activity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			spotsDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the user's devices for master_id uid. The fresh response is cached under the
	 * endpoint URL and replayed when the request fails, just as for the steps request.
	 */
	public void DingweiByVolley(){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				spotsDialog.dismiss();
				iswangluo=false;
				String response = diskLruStringCache.getAsString(device_getDevicePos);
				if (response != null) {
					DingweiByVolleyShow(response);
				}
			}
			@Override
			public void refreshView(String response) {
				Log.i("jklog", response);
				iswangluo=true;
				diskLruStringCache.put(device_getDevicePos, response);
				DingweiByVolleyShow(response);
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid+"");
				Log.i("jklog",map.toString());
				return map; 
			}
		}, getApplicationContext(), queue, device_getDevicePos);
	}
	
	@Override
	public void onClick(View v) {
		  switch (v.getId()) {
		// Toggles the device-picker panel.
		case R.id.rel_base_left:
			Log.i("jklog",top.getVisibility()+"-"+View.GONE);
			if(top.getVisibility()==View.GONE){
				top.setVisibility(View.VISIBLE);
			}else{
				top.setVisibility(View.GONE);
			}
			break;
		// Opens the share screen for the selected day. The Jibu itself goes in the Intent, so it
		// has to stay Serializable or Parcelable.
		case R.id.rel_base_right:
			if(face!=null){
			String imagePath;
			if("".equals(face.getFacePath())){
				if(face.getSex().equals("1")){
					imagePath=String.valueOf(R.drawable.beibei);
				}else{
					imagePath=String.valueOf(R.drawable.griluserche);
				}
			}else{
				imagePath=face.getFacePath();
			}
			Intent intent=new Intent(Main_JiangKang_Activity.this, JiangKang_ShareView_Activity.class);
			intent.putExtra("facepath", imagePath);
			intent.putExtra("jibu", jibuList.get(jibuindex));
			intent.putExtra("name", face.getNickname());
			startActivity(intent);
		}
		break;
		case R.id.closeshare:
			huodongbg.setVisibility(View.GONE);
			shareallView.setVisibility(View.GONE);
			break;
		case R.id.setting:
			// A goal can only be set with a device chosen and data that came from the network on
			// the last request.
			if(face!=null && iswangluo){
					View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
					WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
					// An offset of 2 shows two items above and below the selected one.
					wv.setOffset(2);
					wv.setItems(Arrays.asList(GOAL_STEPS));
					  String mubiao_number=mubiao.getText().toString().replace("步", "");
					  // Index 3 ("8000") is the fallback when the current goal text is not one of
					  // GOAL_STEPS; for example, "10000步" selects index 5 instead.
					  wv.setSeletion(3);//给个默认值
					  for (int i = 0; i < GOAL_STEPS.length; i++) {
						if(mubiao_number.equals(GOAL_STEPS[i])){
							wv.setSeletion(i);
							break;
						}
					  }
					 wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				            @Override
				            public void onSelected(int selectedIndex, String item) {
				            	selectedGoal=item;
				            }
				        });
					 // Seeding selectedGoal from the wheel lets "确定" work without any scrolling.
					 selectedGoal= wv.getSeletedItem();
					 new AlertDialog.Builder(this).setTitle("请选择目标步数")
					        .setView(outerView)
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	// The update targets the date of the bar at jibuindex. The
					            	// ring is updated at once, for example 6000 steps against a
					            	// new 8000 goal shows 75%, while the bar changes only after
					            	// the server accepts the update.
					            	device_updateStepsVolley(face.getId(), selectedGoal,jibuList.get(jibuindex).getCreate_time());
					            	mubiao.setText(selectedGoal+"步");
					            	int max=Integer.parseInt(selectedGoal);
							    	int nuber=jibuList.get(jibuindex).getNumber();
							    	pageview_circle_goalunit_tv.setText("完成"+(int)((float)nuber/max * 100)+"%");
							    	mCircleBar.setMax(max);
							    	mCircleBar.setProgress(nuber,700);
					            }
					        })
					        .show();
			}else{
				Toast.makeText(this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
			}
		}
	}
