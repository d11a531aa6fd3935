/*
 * Activity that renews a device's service period through one of two payment SDKs. onCreate loads
 * the charge options for BabyDetil.shebei into three parallel lists. The user picks a payment
 * method from a wheel dialog and a charge option from a grid of buttons built by payView.
 * Confirming posts device_addOrder with paytype "3" (WeChat) or "2" (Alipay) and passes the
 * returned data to that SDK. After Alipay reports success, payOrderMiddle and then
 * getSheBeiByVolley refresh the expiry text; controls disabled during an order are re-enabled by
 * payOk or by the error branches.
 */
package cn.alvotro.smartkits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.alipay.PayResult;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.view.WheelView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBei_tab4 extends BaseActivity implements View.OnClickListener{
	

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is
	 * between those two calls.
	 */
	public static SheBei_tab4 sheBei_tab4 ;
	private SharedPreferences sharedPre;
	/**
	 * Read from the "user" preferences, -1 when absent; every request in this class sends it as
	 * master_id.
	 */
	private int uid;
	private RequestQueue queue;
	private TextView payText;
	private TextView paytypeText;
	private RelativeLayout tv_setting_pay;
	private RelativeLayout tv_setting_paytype;
	private String device_getDeviceList;
	private String device_getChargeConf = "";
	/**
	 * Labels for the payment-method wheel; onClick sends type "3" when the chosen label equals
	 * "微信支付" and type "2" for any other label.
	 */
	private  String[] PLANETS = new String[]{
			  "支付宝支付","微信支付"
			  };
	
	/**
	 * These three lists are parallel: index i in each describes the same charge option, and
	 * paytypeSelected indexes all of them.
	 */
	private   List<String> PLANETS_pay = new ArrayList<String>();
	private   List<String> PLANETS_pay_desc = new ArrayList<String>();
	/**
	 * Each entry is "period,money", e.g. period "12" and money "100" give "12,100", while
	 * PLANETS_pay gets "100元" at the same index.
	 */
	private   List<String> result = new ArrayList<String>();

	private String notify_url = "";
	private String device_addOrder = "";
	private String device_payOrderMiddle = "";
	/**
	 * Cleared by onClick before each order, set from out_trade_no in the addOrder response, and
	 * sent by payOrderMiddle.
	 */
	private String orderno = "";
	private Button reset_queren_btn;

	private ImageView baby_face;
	/** 宝贝名字 */
	private TextView baby_title;
	private TextView qixian;
    private String price = "";
    private int payButtonSize = 3;
    /**
     * 90% of the real screen width, set by loadpxView; payView sizes its buttons from it, so
     * loadpxView must run first, which onCreate ensures.
     */
    private int pingmux = 0;
    /**
     * Kept so a button's click listener can reach the whole grid through clearallColor.
     */
    private View payView_view = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebei_tab4);
		sheBei_tab4 = this;
		notify_url = getResources().getString(R.string.domain) + "device_payOrder";
		device_addOrder = getResources().getString(R.string.domain) + "device_addOrder";
		device_payOrderMiddle = getResources().getString(R.string.domain) + "device_payOrderMiddle";
		device_getDeviceList = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getDeviceList);
		
		sharedPre = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		uid = sharedPre.getInt("uid", -1);
		payText = (TextView) findViewById(R.id.payText);
		qixian = (TextView) findViewById(R.id.qixian);
		// BabyDetil.shebei must already be set when this activity starts; it is dereferenced here
		// and in every request.
		qixian.setText("期限:\t" + BabyDetil.shebei.getValidity_time());
		paytypeText = (TextView) findViewById(R.id.paytypeText);
		
		tv_setting_pay = (RelativeLayout) findViewById(R.id.tv_setting_pay);
		tv_setting_pay.setOnClickListener(this);
		tv_setting_paytype = (RelativeLayout) findViewById(R.id.tv_setting_paytype);
		tv_setting_paytype.setOnClickListener(this);
		
		device_getChargeConf = getResources().getString(R.string.domain) + "device_getChargeConf";

		reset_queren_btn = (Button) findViewById(R.id.reset_queren_btn);
		reset_queren_btn.setOnClickListener(this);
		
		req = new PayReq();
		sb = new StringBuffer();
		msgApi.registerApp(APP_ID);
		// The queue must exist before getChargeConf and the image loader below, both of which use
		// it.
		queue       = Volley.newRequestQueue(this);
		// Asynchronous: until the response arrives PLANETS_pay stays empty, and clicking the
		// charge-type row does nothing.
		getChargeConf();
		baby_face = (ImageView) findViewById(R.id.baby_face);
		// An empty face path selects a default drawable by whether the sex string ends in "1";
		// otherwise the image is fetched from imgdomain plus the path, showing empty_photo while
		// loading and on error.
		if ("".equals(BabyDetil.shebei.getFace())) {
			if (BabyDetil.shebei.getSex().endsWith("1")) {
				baby_face.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.boyuser));
			} else {
				baby_face.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.griluserche));
			}

		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(baby_face,
					R.drawable.empty_photo, R.drawable.empty_photo);
			ImageLoader imageLoader = new ImageLoader(queue,
					LruImageCache.instance());
			imageLoader.get(getResources().getString(R.string.imgdomain)
					+ BabyDetil.shebei.getFace(), listener);
		}
		baby_title = (TextView) findViewById(R.id.baby_title);
		baby_title.setText(BabyDetil.shebei.getTitle());
		loadpxView();
	}

	/**
	 * Posts master_id and device_id; on errcode 0 each data entry is appended to the three lists,
	 * added to whatever they already hold. onCreate calls this once.
	 */
	public void getChargeConf(){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				
			}

			@Override
			public Map<String, String>  getmap()  {
		        Map<String, String> map            = new HashMap<String, String>() ;
		        map.put("master_id", uid+"");
		        map.put("device_id", BabyDetil.shebei.getId()+"");
		        return map;
			}

			@Override
			public void refreshView(String response) {
				Log.i("supeng", response);
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");

					if (errcode == 0) {
						JSONArray dataarr = responseJson.getJSONArray("data");
						for (int i = 0; i < dataarr.length(); i++) {
							 JSONObject jsonObj = dataarr.getJSONObject(i);
							 String key = jsonObj.getString("period");
							 String value = jsonObj.getString("money");
							 String desc = jsonObj.getString("desc");
			    			// getdevice_addOrder splits this string on "," to recover period and
			    			// money.
			    			result.add(key + "," + value);
			    			PLANETS_pay.add(value + "元");
			    			PLANETS_pay_desc.add(desc);
						}
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab4.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// Entries parsed before the failing one remain in the lists.
					Toast.makeText(SheBei_tab4.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
			}
			
		}, getApplicationContext(), queue, device_getChargeConf);
	}
	
	/**
	 * type is "3" for WeChat or "2" for Alipay. showToast re-enables the three controls that
	 * onClick disabled.
	 */
	public void getdevice_addOrder(final String type){
		
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				reset_queren_btn.setClickable(true);
				tv_setting_pay.setClickable(true);
				tv_setting_paytype.setClickable(true);
			}

			@Override
			public Map<String, String>  getmap()  {
		        Map<String, String> map            = new HashMap<String, String>() ;
		        map.put("master_id", uid+"");
		        map.put("device_id", BabyDetil.shebei.getId()+"");
				if ("3".equals(type)) {
					map.put("content", "微信充值续费");
				} else if ("2".equals(type)) {
					map.put("content", "支付宝充值续费");
				}
				// With entry "12,100" this sends period "12" and money "100", and keeps "100" in
				// price.
				String[] temparr = result.get(paytypeSelected).split(",");
		        map.put("period", temparr[0]);
		        map.put("paytype", type);
		        price = temparr[1];
		        map.put("money", price);
		        Log.i("supeng", map.toString());
		        return map;
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					
					if (errcode == 0) {
						// Copies the server-signed fields into req and hands it to the WeChat SDK;
						// the controls stay disabled until payOk runs.
						if ("3".equals(type)) {
							JSONObject dataObject = responseJson
									.getJSONObject("data");
							String prepay_id = dataObject.getString("prepayid");
							String partnerId = dataObject.getString("partnerid");
							String nonceStr = dataObject.getString("noncestr");
							String timeStamp = dataObject.getString("timestamp");
							String package_name = dataObject.getString("package");
							String sign = dataObject.getString("sign");
							orderno = dataObject.getString("out_trade_no");
							req.appId = APP_ID;
							req.partnerId = partnerId;
							req.prepayId = prepay_id;
							req.packageValue = package_name;
							req.nonceStr = nonceStr;
							req.timeStamp = timeStamp;
							req.sign = sign;
							sendPayReq();
						}else if ("2".equals(type)) {
							JSONObject jsonobb = responseJson.getJSONObject("data");
							orderno = jsonobb.getString("out_trade_no");
							Log.i("supeng", "orderno=" + orderno);
							
							alipay_do(jsonobb.getString("data"));
						}
						
					} else {
						// Server-side error: unlock the controls so the user can retry, and show
						// the server's message.
						reset_queren_btn.setClickable(true);
						tv_setting_pay.setClickable(true);
						tv_setting_paytype.setClickable(true);
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab4.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing key or malformed body also unlocks the controls and reports
					// payment failure.
					reset_queren_btn.setClickable(true);
					tv_setting_pay.setClickable(true);
					tv_setting_paytype.setClickable(true);
					Toast.makeText(SheBei_tab4.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		}, getApplicationContext(), queue, device_addOrder);
	}
	
	/**
	 * Posts master_id and orderno; whatever the response body holds, it then refreshes the
	 * device's expiry through getSheBeiByVolley.
	 */
	public void payOrderMiddle(){
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				
			}

			@Override
			public Map<String, String>  getmap()  {
		        Map<String, String> map            = new HashMap<String, String>() ;
		        map.put("master_id", uid+"");
		        map.put("orderno", orderno);
		        Log.i("supeng", map.toString());
		        return map;
			}

			@Override
			public void refreshView(String response) {
				getSheBeiByVolley();
				
			}
			
		}, getApplicationContext(), queue, device_payOrderMiddle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sheBei_tab4 = null;
		if (queue != null) {
			// RequestQueue.stop halts the queue's dispatchers, so queued requests are not
			// processed after the activity is gone.
			queue.stop();
		}
	}
	
	// 微信
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		PayReq req;
		StringBuffer sb;

		/**
		 * 微信appId
		 */
		public static final String APP_ID = "YOUR_WECHAT_APP_ID";

		/**
		 * A false return from sendReq shows a failure toast and calls dopayok("1"), which only
		 * resets the form through payOk.
		 */
		private void sendPayReq() {
			msgApi.registerApp(APP_ID);
			if (!msgApi.sendReq(req)) {
				// 微信未安装或请求未发出：按支付失败处理
				Toast.makeText(SheBei_tab4.this, "支付失败", Toast.LENGTH_SHORT).show();
				dopayok("1");
			}
		}
		
	/**
	 * Resets the selection state and re-enables the controls; each outcome must reach here or an
	 * error branch, or the controls stay disabled. orderno is not reset here; onClick clears it
	 * before the next order.
	 */
	public void payOk(){
		Log.i("supeng", "orderno clear");


		 reset_queren_btn.setClickable(true);
		 tv_setting_pay.setClickable(true);
		 tv_setting_paytype.setClickable(true);
		
		price = "";
		item1 = "";
		paytype = "";
		paytypeSelected = 0;
		
		payText.setText("");
		paytypeText.setText("");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	// 支付宝
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created with no Looper argument on the thread that builds the activity, the main thread, so
	 * handleMessage can touch views while the pay thread posts results here.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Status "9000" runs dopayok("0"), which requests payOrderMiddle and calls payOk;
			// "8000" only reports that the result is being confirmed. Every status then calls
			// payOk, so on success the same reset runs twice.
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					dopayok("0");
					Toast.makeText(SheBei_tab4.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(SheBei_tab4.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SheBei_tab4.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				payOk();
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(SheBei_tab4.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				payOk();
				break;
			}
			default:
				break;
			}
		};
	};

	 /**
	  * PayTask.pay blocks until the payment UI finishes, so it runs on a new thread and its result
	  * string returns to the main thread as an SDK_PAY_FLAG message.
	  */
	 private void alipay_do(final String payInfo) {

	 final Runnable payRunnable = new Runnable() {
	
	 @Override
	 public void run() {
	 PayTask alipay = new PayTask(SheBei_tab4.this);
	 String result = alipay.pay(payInfo);
	 Message msg = new Message();
	 msg.what = SDK_PAY_FLAG;
	 msg.obj = result;
	 mHandler.sendMessage(msg);
	 }
	 };
	
	 Thread payThread = new Thread(payRunnable);
	 payThread.start();
	 }

	/**
	 * item1 is the chosen payment-method label, and paytype is the chosen charge button's text,
	 * such as "100元".
	 */
	private String item1 = "";
	private String paytype = "";
	/**
	 * Index into result, PLANETS_pay and PLANETS_pay_desc, taken from the tag of the chosen
	 * button.
	 */
	private int paytypeSelected = 0;
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Both a method and a charge type must be chosen. Disabling the three controls blocks a
		// second order until payOk or an error branch re-enables them.
		case R.id.reset_queren_btn:
			if (item1.equals("")) {
				Toast.makeText(SheBei_tab4.this, "支付方式不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (paytype.equals("")) {
					Toast.makeText(SheBei_tab4.this, "支付类型不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (paytype.equals("") || item1.equals("")) {
						return;
					} else {
						orderno = "";
						if ("微信支付".equals(item1)) {
							reset_queren_btn.setClickable(false);
							 tv_setting_pay.setClickable(false);
							 tv_setting_paytype.setClickable(false);
								getdevice_addOrder("3");
								
						} else {
							reset_queren_btn.setClickable(false);
							 tv_setting_pay.setClickable(false);
							 tv_setting_paytype.setClickable(false);
								getdevice_addOrder("2");
						}

					}
				}

			}
			break;
		// The wheel starts at item 0 with offset 1; item1 changes only when OK is pressed, so
		// dismissing the dialog keeps the previous choice.
		case R.id.tv_setting_pay: {
			 final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
			 final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
			 wv.setOffset(1);
			 wv.setItems(Arrays.asList(PLANETS));
			 wv.setSeletion(0);
			 new AlertDialog.Builder(this).setTitle("请选择支付方式").setView(outerView)
			 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
					 item1 = wv.getSeletedItem();
					 payText.setText(item1);
				 }
			 }).show();
			 break;
		}
		// payView is rebuilt on every open and preselects the first option, setting paytype and
		// paytypeSelected even if the dialog is then dismissed; the text row updates only on OK.
		case R.id.tv_setting_paytype: {
			if (PLANETS_pay == null || PLANETS_pay.size() <= 0) {
				return;
			}
			payView_view = payView();
			new AlertDialog.Builder(this).setTitle("请选择充值类型").setView(payView_view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							paytypeText.setText(paytype);
						}
					}).show();
			break;
		}
		
		}
	}
	
	
	private void loadpxView() {
		Point point = new Point();
		DensityUtils.getRealSize(getWindowManager().getDefaultDisplay(), point);
		pingmux = (int) ((point.x) * 0.9);
	}
	TextView textView_Desc = null;
	/**
	 * Rows hold up to payButtonSize buttons, giving lineCount = ceil(size/3), e.g. 5 options give
	 * (3+5-1)/3 = 2 rows. With pingmux 972px and 30dp equal to 90px, each button is (972-90)/3 =
	 * 294px wide and 294/2.5 = 117px high.
	 */
	public View payView() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textView_Desc = new TextView(this);
		LinearLayout.LayoutParams lp_desc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_desc.setMargins(DensityUtils.dip2px(this, 15), 0, 0, DensityUtils.dip2px(this, 10));
		textView_Desc.setLayoutParams(lp_desc);
		textView_Desc.setTextSize(14);
		int lineCount = (payButtonSize + PLANETS_pay.size() - 1) / payButtonSize;
		LinearLayout rootLinear = new LinearLayout(this);
		rootLinear.setLayoutParams(param);
		rootLinear.setOrientation(LinearLayout.VERTICAL);
		int width = (pingmux - DensityUtils.dip2px(this, 30)) / 3;
		int height = (int) (width / 2.5f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		int bianjusize = DensityUtils.dip2px(this, 5);
		lp.setMargins(bianjusize / 2, 0, bianjusize / 2, 0);
		int count = 0;
		for (int i = 0; i < lineCount; i++) {
			LinearLayout otherLinear = new LinearLayout(this);
			LinearLayout.LayoutParams otherLinearlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Even-numbered rows, the second and fourth, get no top margin, while odd-numbered
			// rows get one.
			if ((i + 1) % 2 == 0) {
				otherLinearlp.setMargins(bianjusize * 2, 0, bianjusize * 2, bianjusize);
			} else {
				otherLinearlp.setMargins(bianjusize * 2, bianjusize, bianjusize * 2,
						bianjusize);
			}
			otherLinear.setLayoutParams(otherLinearlp);
			otherLinear.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < payButtonSize; j++) {
				// Once the options run out partway through a row, the partial row and the
				// description are added and the view returns here. With 5 options this happens on
				// the second row after two buttons; with 6 the loops end normally.
				if (count > PLANETS_pay.size() - 1) {
					rootLinear.addView(otherLinear);
					rootLinear.addView(textView_Desc);
					return rootLinear;
				}
				TextView tv1 = new TextView(this);
				// The first button starts highlighted, matching the default selection made further
				// down.
				if (i == 0 && j == 0) {
					tv1.setBackgroundColor(0xFFFB511D);
					tv1.setTextColor(0xFFFFFFFF);
				} else {
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0xFF5C626A);
				}
				tv1.setWidth(width);
				tv1.setHeight(height);
				tv1.setLayoutParams(lp);
				// The tag holds the option's index, which the click listener parses back into
				// paytypeSelected.
				tv1.setTag(count);
				tv1.setText(PLANETS_pay.get(count));
				tv1.setGravity(Gravity.CENTER);
				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resets every button in the grid, highlights this one, then records its
						// label and index and shows the matching description.
						clearallColor(payView_view);
						clickView(v);
						paytype = ((TextView) v).getText().toString();
						paytypeSelected = Integer.parseInt(v.getTag().toString());
						textView_Desc.setText(PLANETS_pay_desc.get(paytypeSelected));
					}
				});

				// 默认选中第一项
				if (i == 0 && j == 0) {
					paytype = tv1.getText().toString();
					paytypeSelected = Integer.parseInt(tv1.getTag().toString());
					textView_Desc.setText(PLANETS_pay_desc.get(0));
				}
				otherLinear.addView(tv1);
				count++;
			}
			rootLinear.addView(otherLinear);
		}
		rootLinear.addView(textView_Desc);
        rootLinear.setMinimumWidth(pingmux);
		return rootLinear;
	}
	
	/**
	 * Walks one level down: each child ViewGroup is a row whose children are all button TextViews;
	 * the description, not a group, is skipped.
	 */
	public void clearallColor(View v) {
		ViewGroup myviewgroup = (ViewGroup) v;

		for (int i = 0; i < myviewgroup.getChildCount(); i++) {
			if (!(myviewgroup.getChildAt(i) instanceof ViewGroup)) {
			} else {
				ViewGroup childGroup = (ViewGroup) myviewgroup.getChildAt(i);
				for (int j = 0; j < childGroup.getChildCount(); j++) {
					TextView tv1 = (TextView) (childGroup.getChildAt(j));
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0xFF5C626A);
				}

			}
		}
	}
	
	public void clickView(View v) {
		TextView tv1 = (TextView) (v);
		tv1.setBackgroundColor(0xFFFB511D);
		tv1.setTextColor(0xFFFFFFFF);
	}
	
	/**
	 * Only "0", a confirmed payment, triggers payOrderMiddle; "1" and "2" add nothing, and all
	 * codes end by resetting the form.
	 */
	public void dopayok(String msg) {
		if ("0".equals(msg)) {
			payOrderMiddle();
		} else if ("1".equals(msg)) {
		} else if ("2".equals(msg)) {
		}
		payOk();
	}
	
	
	/**
	 * Fetches the user's devices and, for the entry whose id equals the current device's id,
	 * stores its period as the new validity and shows it. If no entry matches, nothing changes.
	 */
	public void getSheBeiByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				return map;
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					
					if (errcode == 0) {
						JSONArray jsonArray = responseJson.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// The current device's id is compared as a string with each entry's
							// "id" value.
							if (BabyDetil.shebei.getId().equals(jsonObject.getString("id"))) {
								String validity_times = jsonObject.getString("period");
								BabyDetil.shebei.setValidity_time(validity_times);
								qixian.setText("期限:\t" + validity_times);
							}
						}
					} else {
						Log.i("supeng", responseJson.getString("msg"));
					}

				} catch (JSONException e) {
					Log.i("supeng", "json错误");
				}
			}

			@Override
			public void showToast() {
				
			}

		}, getApplicationContext(), queue, device_getDeviceList);
	}
	
}
