/*
 * Lets the user renew a device's service period by choosing a payment channel and a charge option,
 * placing an order with the server, and handing that order to the WeChat or Alipay SDK. onCreate
 * builds the endpoint URLs from a domain resource. It loads the charge options into three
 * index-aligned lists and finds the device by the intent's "id" extra. Confirm calls
 * getdevice_addOrder; its reply either fills the shared PayReq and sends it, or runs PayTask on a
 * worker thread that posts back to mHandler. An Alipay "9000" status reports orderno through
 * payOrderMiddle, whose reply re-reads the period, and payOk then re-enables the controls and
 * clears the selection.
 */
package cn.alvotro.smartkits;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Display;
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
import cn.alvotro.smartkits.model.Shebei;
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

/**
 * The activity is its own click listener, so the back area, both selector rows and the confirm
 * button are all dispatched by view id in onClick.
 */
public class SheBei4_tuiSong extends BaseActivity implements View.OnClickListener {
	private Button reset_queren_btn;
	private RelativeLayout tv_setting_pay, tv_setting_paytype, rel_base_left;
	private SharedPreferences sharedPre;
	/**
	 * This is -1 when the "user" preferences hold no uid; every request still sends it as
	 * master_id.
	 */
	private int uid;
	private ImageView baby_face;
	private TextView baby_title;
	private RequestQueue queue;
	private String device_getChargeConf = "", device_getDeviceList;
	/**
	 * These are the labels shown in the channel wheel. onClick sends type "3" when the chosen text
	 * equals the WeChat label and type "2" for any other choice.
	 */
	private String[] PLANETS = new String[] { "支付宝支付", "微信支付" };
	/**
	 * Holds one button label per charge option, formed as money plus a yuan suffix. Its indices
	 * match result and PLANETS_pay_desc, so paytypeSelected addresses all three lists.
	 */
	private List<String> PLANETS_pay = new ArrayList<String>();

	/**
	 * Each entry is "period,money". The add-order parameters split it at the comma, so "12,99"
	 * yields period 12 and money 99.
	 */
	private List<String> result = new ArrayList<String>();

	private String notify_url = "", device_addOrder = "",
			device_payOrderMiddle = "";
	private List<String> PLANETS_pay_desc = new ArrayList<String>();

	/**
	 * Set from out_trade_no in the add-order reply, cleared before each new order, and sent by
	 * payOrderMiddle.
	 */
	private String orderno = "";
	/**
	 * payButtonSize is the number of buttons per grid row; pingmux is 90% of the measured screen
	 * width in pixels, set by loadpxView.
	 */
	private int payButtonSize = 3, pingmux = 0;
	/**
	 * Holds the most recently built option grid, which clearallColor walks to reset the
	 * highlights.
	 */
	private View payView_view = null;
	/**
	 * Filled by getMySheBeiByVolley. Its id is used for add-order and for matching in
	 * getSheBeiByVolley.
	 */
	private Shebei mysheibei = new Shebei();
	private String price = "";
	/**
	 * Static handle to the instance, assigned in onCreate and set back to null in onDestroy.
	 */
	public static SheBei4_tuiSong sheBei4_tuiSong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytuisongview);
		sheBei4_tuiSong = this;
		// Each endpoint URL is the domain string resource with a path appended.
		notify_url = getResources().getString(R.string.domain)
				+ "device_payOrder";
		device_addOrder = getResources().getString(R.string.domain)
				+ "device_addOrder";
		device_payOrderMiddle = getResources().getString(R.string.domain)
				+ "device_payOrderMiddle";
		device_getDeviceList = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getDeviceList);
		sharedPre = this.getSharedPreferences("user", MODE_PRIVATE);
		uid = sharedPre.getInt("uid", -1);
		payText = (TextView) findViewById(R.id.payText);
		qixian = (TextView) findViewById(R.id.qixian);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("设备充值");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		paytypeText = (TextView) findViewById(R.id.paytypeText);
		tv_setting_pay = (RelativeLayout) findViewById(R.id.tv_setting_pay);
		tv_setting_pay.setOnClickListener(this);
		tv_setting_paytype = (RelativeLayout) findViewById(R.id.tv_setting_paytype);
		tv_setting_paytype.setOnClickListener(this);
		device_getChargeConf = getResources().getString(R.string.domain)
				+ "device_getChargeConf";

		reset_queren_btn = (Button) findViewById(R.id.reset_queren_btn);
		reset_queren_btn.setOnClickListener(this);
		// Confirm stays unclickable until getMySheBeiByVolley finds the device, so no order is
		// placed before mysheibei has an id.
		reset_queren_btn.setClickable(false);
		req = new PayReq();
		sb = new StringBuffer();
		// The app id is registered here at creation, and sendPayReq registers it again before
		// every send.
		msgApi.registerApp(APP_ID);
		queue = Volley.newRequestQueue(this);

		// The request is asynchronous, so the options appear only after the reply; until then the
		// option row's tap does nothing because the list is empty.
		getChargeConf();
		baby_face = (ImageView) findViewById(R.id.baby_face);
		baby_title = (TextView) findViewById(R.id.baby_title);
		loadpxView();

		// onNewIntent repeats this lookup with the new intent's id.
		getMySheBeiByVolley(getIntent().getStringExtra("id"));
	}

	/**
	 * Shows the period, avatar and nickname. With an empty face, a sex string ending in "1"
	 * selects the boy drawable and any other value the girl drawable. Otherwise the face path is
	 * appended to the image domain and loaded through Volley's ImageLoader with the shared LRU
	 * cache, showing empty_photo while loading and on error.
	 */
	private void gengxin() {
		qixian.setText("期限:\t" + mysheibei.getValidity_time());
		if ("".equals(mysheibei.getFace())) {
			if (mysheibei.getSex().endsWith("1")) {
				baby_face.setImageBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.boyuser));
			} else {
				baby_face.setImageBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.griluserche));
			}
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(baby_face,
					R.drawable.empty_photo, R.drawable.empty_photo);
			ImageLoader imageLoader = new ImageLoader(queue,
					LruImageCache.instance());
			imageLoader.get(getResources().getString(R.string.imgdomain)
					+ mysheibei.getFace(), listener);
		}
		baby_title.setText(mysheibei.getTitle());
	}

	/**
	 * Requests the options with master_id and device_id. On errcode 0, one entry per data item is
	 * appended to each of the three lists in the same order. A non-zero errcode toasts the
	 * server's msg, and a parse error toasts a data-error message.
	 */
	public void getChargeConf() {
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
						JSONArray dataarr = responseJson.getJSONArray("data");
						for (int i = 0; i < dataarr.length(); i++) {
							JSONObject jsonObj = dataarr.getJSONObject(i);
							String key = jsonObj.getString("period");
							String value = jsonObj.getString("money");
							String desc = jsonObj.getString("desc");
							// All three getString calls run before any add, so a missing key
							// throws before any list grows and the lists keep equal lengths.
							result.add(key + "," + value);
							PLANETS_pay.add(value + "元");

							PLANETS_pay_desc.add(desc);
						}
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei4_tuiSong.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(SheBei4_tuiSong.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				// A missing extra becomes the text "null" through string concatenation.
				map.put("device_id", getIntent().getStringExtra("id") + "");
				return map;
			}
		}, getApplicationContext(), queue, device_getChargeConf);

	}

	/**
	 * Type "3" is WeChat and "2" is Alipay, and the same value is sent as paytype. showToast, a
	 * non-zero errcode and a parse error each re-enable the three controls that onClick disabled;
	 * on success they stay disabled until payOk runs.
	 */
	public void getdevice_addOrder(final String type) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				reset_queren_btn.setClickable(true);
				tv_setting_pay.setClickable(true);
				tv_setting_paytype.setClickable(true);
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						// WeChat fields from data are copied into the shared req, and sendPayReq
						// then hands it to the WeChat API.
						if ("3".equals(type)) {
							JSONObject dataObject = responseJson
									.getJSONObject("data");
							String prepay_id = dataObject
									.getString("prepayid");

							String partnerId = dataObject
									.getString("partnerid");

							String nonceStr = dataObject.getString("noncestr");

							String timeStamp = dataObject
									.getString("timestamp");
							String package_name = dataObject
									.getString("package");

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
						} else if ("2".equals(type)) {
							// 支付宝支付

							JSONObject jsonobb = responseJson
									.getJSONObject("data");
							// For Alipay, data.data holds the order string passed unchanged to
							// PayTask.pay.
							orderno = jsonobb.getString("out_trade_no");
							Log.i("devlog", "orderno=" + orderno);
							final String payInfo = jsonobb.getString("data");
							alipay_do(payInfo);

						}
					} else {
						reset_queren_btn.setClickable(true);
						tv_setting_pay.setClickable(true);
						tv_setting_paytype.setClickable(true);
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei4_tuiSong.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					reset_queren_btn.setClickable(true);
					tv_setting_pay.setClickable(true);
					tv_setting_paytype.setClickable(true);
					Toast.makeText(SheBei4_tuiSong.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Map<String, String> getmap() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", mysheibei.getId() + "");
				if ("3".equals(type)) {
					map.put("content", "微信充值续费");
				} else if ("2".equals(type)) {
					map.put("content", "支付宝充值续费");
				}
				// paytypeSelected indexes result, so period and money come from the option last
				// tapped in the grid, or index 0 after payView pre-selects it. Building the
				// parameters also sets price.
				String[] temparr = result.get(paytypeSelected).split(",");
				map.put("period", temparr[0]);
				map.put("paytype", type);
				price = temparr[1];
				map.put("money", price);
				Log.i("devlog", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_addOrder);

	}

	/**
	 * Reports orderno. Whatever the reply holds, refreshView calls getSheBeiByVolley to re-read
	 * the device's period.
	 */
	public void payOrderMiddle() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				getSheBeiByVolley();

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("orderno", orderno);
				Log.i("devlog", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_payOrderMiddle);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sheBei4_tuiSong = null;

		// Stopping the queue halts its dispatchers, so no further requests run after the screen is
		// destroyed.
		if (queue != null) {
			queue.stop();
		}
	}

	/**
	 * Re-registers the app id and sends req. A false return from sendReq toasts a failure and
	 * calls dopayok("1"), which only resets state through payOk.
	 */
	private void sendPayReq() {
		msgApi.registerApp(APP_ID);
		if (!msgApi.sendReq(req)) {
			// 微信未安装或请求未发出：按支付失败处理
			Toast.makeText(SheBei4_tuiSong.this, "支付失败", Toast.LENGTH_SHORT).show();
			dopayok("1");
		}

	}

	private TextView payText, paytypeText;
	PayReq req;
	/**
	 * Created during field initialisation, with this activity as the context, before onCreate
	 * runs.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	Map<String, String> resultunifiedorder;
	StringBuffer sb;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Ends a payment attempt. It re-enables the controls and clears channel, option, index and
	 * price, so the next confirm needs both selectors chosen again.
	 */
	public void payOk() {
		Log.i("devlog", "orderno clear");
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

	private TextView comon_top_title;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls see the new id; the charge options are
		// not reloaded.
		setIntent(intent);
		getMySheBeiByVolley(getIntent().getStringExtra("id"));
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Parses the raw string that PayTask.pay returned.
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取交易状态码
				String resultStatus = payResult.getResult();
				resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success, the order number is reported first; its reply then fetches the
					// device list again to show the extended period.
					dopayok("0");
					Toast.makeText(SheBei4_tuiSong.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(SheBei4_tuiSong.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态视为支付失败
					Toast.makeText(SheBei4_tuiSong.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				// Every status, including "8000", reaches payOk, so the controls are re-enabled
				// whatever the outcome.
				payOk();
				break;
			}
			case SDK_CHECK_FLAG: {
				// Toasts whatever object the message carries and resets through payOk.
				Toast.makeText(SheBei4_tuiSong.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				payOk();
			}
				break;

			default:
				break;
			}
		};
	};

	private String item1 = "", paytype = "";
	private int paytypeSelected = 0;
	TextView textView_Desc = null;

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread. Its result is
	 * posted to mHandler as SDK_PAY_FLAG.
	 */
	private void alipay_do(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SheBei4_tuiSong.this);
				// 调用支付接口，获取支付结果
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both a channel and an option are required. orderno is cleared so a stale number is never
		// reported, and the controls are disabled while the order request is in flight.
		case R.id.reset_queren_btn:
			if (item1.equals("")) {
				Toast.makeText(SheBei4_tuiSong.this, "支付方式不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (paytype.equals("")) {
				Toast.makeText(SheBei4_tuiSong.this, "支付类型不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (paytype.equals("") || item1.equals("")) {
				return;
			}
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

			break;
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.tv_setting_pay:
			View outerView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			final WheelView wv = (WheelView) outerView
					.findViewById(R.id.wheel_view_wv);
			// Uses offset 1 and starts on the first channel. item1 changes only on the positive
			// button, so dismissing the dialog keeps the previous choice.
			wv.setOffset(1);
			wv.setItems(Arrays.asList(PLANETS));
			wv.setSeletion(0);
			new AlertDialog.Builder(this).setTitle("请选择支付方式")
					.setView(outerView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							item1 = wv.getSeletedItem();
							payText.setText(item1);
						}
					}).show();
			break;
		case R.id.tv_setting_paytype:
			// The dialog opens only after options have loaded. Building the grid already
			// pre-selects the first option and sets paytype, even if the dialog is dismissed; the
			// positive button only copies paytype to the label.
			if (PLANETS_pay != null && PLANETS_pay.size() > 0) {
				payView_view = payView();
				new AlertDialog.Builder(this).setTitle("请选择充值类型")
						.setView(payView_view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								paytypeText.setText(paytype);
							}
						}).show();
			}

			break;
		default:
			break;
		}

	}

	private TextView qixian = null;

	private void loadpxView() {
		Display d = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		// pingmux is 90% of point.x, truncated; a 1080-pixel width gives 972.
		DensityUtils.getRealSize(d, point);
		pingmux = (int) (point.x * 0.9);
	}

	// Builds the grid of amount buttons, payButtonSize per row, with the description below
	public View payView() {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		textView_Desc = new TextView(SheBei4_tuiSong.this);
		LinearLayout.LayoutParams lp_desc = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_desc.setMargins(DensityUtils.dip2px(this, 15), 0, 0,
				DensityUtils.dip2px(this, 10));
		textView_Desc.setLayoutParams(lp_desc);
		textView_Desc.setTextSize(14);

		int woffset = PLANETS_pay.size();
		// Rows are the ceiling of options over payButtonSize: 7 options with 3 per row gives
		// (3+7-1)/3 = 3 rows.
		int wcount = (payButtonSize + woffset - 1) / payButtonSize;

		LinearLayout rootLinear = new LinearLayout(SheBei4_tuiSong.this);
		rootLinear.setLayoutParams(param);
		rootLinear.setOrientation(LinearLayout.VERTICAL);

		// pingmux less 30dp is shared among the row, and height is width/2.5. For example, 972
		// pixels with 30dp at 90 pixels gives 294 wide and 117 high.
		int width = (pingmux - DensityUtils.dip2px(this, 30)) / payButtonSize;
		int height = (int) (width / 2.5f);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);

		int bianjusize = DensityUtils.dip2px(this, 5);
		// Half of 5dp on each side leaves 5dp between neighbouring buttons.
		lp.setMargins(bianjusize / 2, 0, bianjusize / 2, 0);
		int count = 0;
		for (int i = 0; i < wcount; i++) {
			LinearLayout otherLinear = new LinearLayout(SheBei4_tuiSong.this);

			LinearLayout.LayoutParams otherLinearlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Odd-indexed rows (the second, fourth and so on) get no top margin.
			if ((i + 1) % 2 == 0) {
				otherLinearlp.setMargins(bianjusize * 2, 0, bianjusize * 2,
						bianjusize);
			} else {
				otherLinearlp.setMargins(bianjusize * 2, bianjusize,
						bianjusize * 2, bianjusize);
			}

			otherLinear.setLayoutParams(otherLinearlp);
			otherLinear.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < payButtonSize; j++) {
				// Once every option is placed, the partly filled row and the description are added
				// and the grid is returned early, skipping setMinimumWidth. With 7 options the
				// third row holds one button; with 6 the loops end normally.
				if (count > PLANETS_pay.size() - 1) {
					rootLinear.addView(otherLinear);
					rootLinear.addView(textView_Desc);
					return rootLinear;
				}
				TextView tv1 = new TextView(SheBei4_tuiSong.this);
				// The first button starts highlighted, and the block at 592 makes it the selected
				// option.
				if (i == 0 && j == 0) {
					tv1.setBackgroundColor(0XFFFB511D);
					tv1.setTextColor(0XFFFFFFFF);
				} else {
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0XFF5C626A);
				}
				tv1.setWidth(width);
				tv1.setHeight(height);
				tv1.setLayoutParams(lp);
				// The tag is the option's index into the parallel lists, read back with parseInt
				// on tap.
				tv1.setTag(count);
				tv1.setText(PLANETS_pay.get(count));
				tv1.setGravity(Gravity.CENTER);

				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// payView_view is assigned as soon as payView returns, so it points at
						// this grid before any tap.
						clearallColor(payView_view);
						clickView(v);
						paytype = ((TextView) v).getText().toString();
						paytypeSelected = Integer.parseInt(v.getTag()
								.toString());
						textView_Desc
								.setText(PLANETS_pay_desc.get(paytypeSelected));
					}
				});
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
	 * Scans one level of child ViewGroups and casts each child to TextView. The description is a
	 * direct TextView, not a ViewGroup, so it keeps its styling.
	 */
	public void clearallColor(View view) {
		ViewGroup myviewgroup = (ViewGroup) view;
		TextView tv1 = null;
		for (int i = 0; i < myviewgroup.getChildCount(); i++) {
			if (myviewgroup.getChildAt(i) instanceof ViewGroup) {
				ViewGroup childGroup = (ViewGroup) myviewgroup.getChildAt(i);
				for (int j = 0; j < childGroup.getChildCount(); j++) {
					tv1 = (TextView) (childGroup.getChildAt(j));
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0XFF5C626A);

				}
			}
		}
	}

	public void clickView(View view) {
		TextView tv1 = ((TextView) view);
		tv1.setBackgroundColor(0XFFFB511D);
		tv1.setTextColor(0XFFFFFFFF);
	}

	/**
	 * Only "0" reports the order through payOrderMiddle; every value ends in payOk.
	 */
	public void dopayok(final String msg) {
		if ("0".equals(msg)) {
			payOrderMiddle();
		} else if ("1".equals(msg)) {

		} else if ("2".equals(msg)) {

		}
		payOk();
	}

	/**
	 * Fetches the user's whole device list and copies fields from the first entry whose id equals
	 * the given one, then enables confirm and calls gengxin. With no match, mysheibei and the
	 * confirm button stay as they were.
	 */
	public void getMySheBeiByVolley(final String id) {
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
						JSONArray jsonArray = responseJson.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (id.equals(jsonObject.getString("id"))) {
								mysheibei.setValidity_time(jsonObject
										.getString("period"));
								mysheibei.setId(jsonObject.getString("id"));
								mysheibei.setDevice_code(jsonObject
										.getString("device_code"));
								mysheibei.setAppellation(jsonObject
										.getString("appellation"));
								mysheibei.setFace(jsonObject.getString("face"));
								mysheibei.setTitle(jsonObject
										.getString("nickname"));
								mysheibei.setIsfirst(jsonObject
										.getString("isfirst"));
								mysheibei.setHeight(jsonObject
										.getString("height"));
								mysheibei.setWeight(jsonObject
										.getString("weight"));
								mysheibei.setSex(jsonObject.getString("sex"));
								mysheibei.setBirthday(jsonObject
										.getString("birthday"));
								mysheibei.setStatus(jsonObject
										.getString("status"));
								mysheibei.setPos_x(jsonObject.getString("pos_x"));
								mysheibei.setPos_y(jsonObject.getString("pos_y"));

								reset_queren_btn.setClickable(true);

								gengxin();
								break;
							}

						}
					} else {
						Log.i("devlog", responseJson.getString("msg"));
					}
				} catch (JSONException e) {
					Log.i("devlog", "json错误");
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				return map;
			}
		}, getApplicationContext(), queue, device_getDeviceList);
	}

	/**
	 * Updates only the period and its label for entries matching mysheibei's id. There is no
	 * break, so every entry is scanned and a later duplicate id wins.
	 */
	public void getSheBeiByVolley() {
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
						JSONArray jsonArray = responseJson.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (mysheibei.getId().equals(jsonObject.getString("id"))) {
								String validity_times = jsonObject
										.getString("period");
								mysheibei.setValidity_time(validity_times);
								qixian.setText("期限:\t" + validity_times);
							}

						}
					} else {
						Log.i("devlog", responseJson.getString("msg"));
					}
				} catch (JSONException e) {
					Log.i("devlog", "json错误");
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				return map;
			}
		}, getApplicationContext(), queue, device_getDeviceList);
	}
}
