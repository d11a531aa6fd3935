/*
 * Shows one tracked device held in BabyDetil.shebei and lets the user edit its profile, modes,
 * avatar and binding, sending each change to the server as soon as it is made. Each edit works the
 * same way: a view handler copies the new value into a field, bindOneUtil checks it, and
 * bindOneByVolley builds the POST map from those fields in getmap and handles the JSON reply in
 * refreshView. Mode switches and the flight timer change BabyDetil.shebei only after the server
 * accepts them, and a rejected request puts the switch back. An avatar is picked from the gallery
 * or camera, cropped, saved as a PNG, uploaded on a worker thread, and the returned path comes
 * back through the handler as a "sex" update. Editing is allowed only when the device status is
 * "1"; in any other state the controls are tagged "false" and greyed, and a tap only shows the
 * bind prompt.
 */
package cn.alvotro.smartkits;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.service.PostService;
import cn.alvotro.smartkits.util.DataUtil;
import cn.alvotro.smartkits.util.JianhuRenConfirmDialog;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.VolleyUtil.VolleyCallBack;
import cn.alvotro.smartkits.util.view.SwitchView;
import cn.alvotro.smartkits.util.view.SwitchView.OnStateChangedListener;
import cn.alvotro.smartkits.util.view.WheelView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBei_tab1 extends BaseActivity implements OnClickListener {
	
	/**
	 * Opened in onCreate as the private "user" preferences; its only use here is reading the
	 * stored uid.
	 */
	private SharedPreferences sharedPre;

	/**
	 * User id read from preferences, or -1 when none is stored; every request in this class sends
	 * it as master_id.
	 */
	private int uid;

	/* 拍照 */
	private static final int PHOTO_GRAPH = 1;

	/* 相册选取图片 */
	private static final int PHOTO_ZOOM = 2;

	/* 裁剪后的结果 */
	private static final int PHOTO_RESOULT = 3;

	/* 默认值 */
	private static final int NONE = 0;

	/**
	 * MIME type passed with the gallery pick intent so the picker offers only images.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";


	private LinearLayout upload_img;

	/**
	 * Tappable settings rows routed to onClick; when status is not "1" they are tagged "false" and
	 * their second child text is greyed.
	 */
	private RelativeLayout tv_setting_nicheng,tv_setting_shengri,tv_setting_chenghu,tv_setting_shenggao,tv_setting_tizhong,tv_setting_feixing;


	/**
	 * Avatar images for each sex; their tags hold the server face path so changeColor can pick up
	 * the face of the newly selected sex. The gou views are the checkmarks for the selected sex.
	 */
	private ImageView boyuserid,griluserid,grilgou,boygou;

	private RelativeLayout boy,gril;

	private EditText bind_nickname;

	private Button jichubangding,reset_queren_btn;

	private SwitchView view_switch_feixing,view_switch_shengdian,view_switch_yejian;


	private TextView shenggaoText;

	private TextView tizhongtext;

	private TextView griltext;

	private TextView boytext;

	private TextView shengritext;

	private TextView chenghutext;

	private TextView shengdiantext;

	private TextView yejiantext;

	private TextView feixingtext;

	/**
	 * Camera directory, set only when the camera option is chosen.
	 */
	private String filepath;

	/**
	 * Full path of the camera output file; the PHOTO_GRAPH result reads it back, so it must be set
	 * before the camera activity is started.
	 */
	private String fileName;
	/**
	 * Selected sex: 0 for boy, 1 for girl. The server uses the opposite coding: sex "1" loads as
	 * 0, and getmap sends 0 as "1".
	 */
	private int xingbie=0;
	/**
	 * Device id from BabyDetil.shebei, sent as device_id in the edit, unbind and rebind requests.
	 */
	private String udid="";
	private String miyao="YOUR_SECRET_KEY";
	private String nickname="";
	/**
	 * Pending values: bindOneUtil or the view handlers fill these fields, and getmap reads them
	 * when the request is built, so they must be assigned before bindOneByVolley is called.
	 */
	private String birthday="";//2014-06-13
	private String height="";
	private String weight="";
	private String appellation="";//孩子的称呼
	private String face="";
	/**
	 * "2" turns the shengdian switch on and "1" turns it off; the same codes are stored back into
	 * BabyDetil.shebei.
	 */
	private String mode="";
	private String sleepmode="";
	/**
	 * Flight duration in seconds, built from the two wheels, for example "02" and "30" give
	 * 2*3600+30*60 = 9000.
	 */
	private int flytime=0;

	/**
	 * Edit endpoint for every single-field update; the upload endpoint below receives the avatar
	 * file.
	 */
	private String post_url;
	private String update_post_url;

	private Calendar calendar;
	private RequestQueue queue;
	/**
	 * Path of the cropped avatar PNG; once it is non-null, the crop result and the confirm button
	 * start an upload.
	 */
	private String sendRoundFileString;
	private TextView feixingtishi,feixingtishi2;
	private TextView feixing_2;
	/**
	 * Unbind, rebind and guardian-list endpoints, each built as the domain string plus a path
	 * resource.
	 */
	private String jiebangpost_url;
	private String bindpost_url;
	private String jianhurenpost_url;
	/**
	 * Hour and minute wheels of the flight-time dialog, kept as fields so the dialog's confirm
	 * callback can read their selections.
	 */
	WheelView wv;
	WheelView wv2;

	/**
	 * Thirteen hour choices; the first is "0" rather than "00" because the confirm handler tests
	 * for the literal "0", and parseInt reads "01" as 1.
	 */
	private static final String[] HOURS = new String[] {"0", "01", "02", "03", "04","05","06","07", "08", "09", "10", "11","12"
	};
	/**
	 * Minutes in steps of 10, so the smallest non-zero duration is 10 minutes.
	 */
	private static final String[] MINUTES = new String[] {"0", "10", "20", "30", "40","50"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the null check, so a missing device record still shows the
		// screen, but nothing is bound and no listener is attached.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebei_tab1);
		if(BabyDetil.shebei==null){
			Toast.makeText(getApplicationContext(),"数据异常", Toast.LENGTH_SHORT).show();
		}else{
			// All endpoint URLs are built here; none exists if BabyDetil.shebei was null.
			jianhurenpost_url= getResources().getString(R.string.domain)+getResources().getString(R.string.device_getparent);
			feixing_2 = (TextView) findViewById(R.id.feixing_2);
			feixingtishi2 = (TextView) findViewById(R.id.feixingtishi2);
			tv_setting_feixing =(RelativeLayout) findViewById(R.id.tv_setting_feixing);
			view_switch_feixing = (SwitchView) findViewById(R.id.view_switch_feixing);
			view_switch_shengdian = (SwitchView) findViewById(R.id.view_switch_shengdian);
			view_switch_yejian = (SwitchView) findViewById(R.id.view_switch_yejian);
			shengdiantext = (TextView) findViewById(R.id.shengdiantext);
			yejiantext = (TextView) findViewById(R.id.yejiantext);
			feixingtext = (TextView) findViewById(R.id.feixingtext);
			sharedPre = getSharedPreferences("user", Context.MODE_PRIVATE);

			// Only mode "2" turns the switch on; any other value, including null, leaves it off.
			if("2".equals(BabyDetil.shebei.getMode())){
				view_switch_shengdian.setState(true);
			}
			if("1".equals(BabyDetil.shebei.getSleepmode())){
				view_switch_yejian.setState(true);
			}
			// Each switch listener first checks that status is "1"; otherwise it only shows the
			// bind prompt and sends nothing. The night switch is not flipped here; its state is
			// set in the response handler once the server answers.
			view_switch_yejian.setOnStateChangedListener(new OnStateChangedListener(){
				@Override
				public void toggleToOn() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						sleepmode="1";
						bindOneByVolley("sleepmode");
					}
				}
				@Override
				public void toggleToOff() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						sleepmode="0";
						bindOneByVolley("sleepmode");
					}
				}
			});
			view_switch_shengdian.setOnStateChangedListener(new OnStateChangedListener(){

				@Override
				public void toggleToOn() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						// The switch is flipped before the request is sent; the failure branch of
						// refreshView flips it back if the server rejects the change.
						view_switch_shengdian.toggleSwitch(true);
						mode="2";
						bindOneByVolley("mode");
					}

				}

				@Override
				public void toggleToOff() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						view_switch_shengdian.toggleSwitch(false);
						mode="1";
						bindOneByVolley("mode");
					}
				}

			});
			// flytime from the server is in seconds and is multiplied by 1000 for
			// datatoStringhhmm; Long.parseLong throws NumberFormatException if the stored value is
			// not numeric.
			if("1".equals(BabyDetil.shebei.getFlymode())){
				view_switch_feixing.setState(true);
				long flytimeTemp=Long.parseLong(BabyDetil.shebei.getFlytime());
				feixingtishi2.setText(DataUtil.datatoStringhhmm(flytimeTemp*1000)+"将自动结束");
			}
			view_switch_feixing.setOnStateChangedListener(new OnStateChangedListener(){

				@Override
				public void toggleToOn() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						view_switch_feixing.toggleSwitch(true);
						// A fresh timer view and fresh wheels are built each time the switch is
						// turned on, so earlier selections are not kept.
						View outerView = LayoutInflater.from(SheBei_tab1.this).inflate(R.layout.timer_view, null);
						wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
						// Both wheels get offset 2 and start at selection index 3.
						wv.setOffset(2);
						wv.setItems(Arrays.asList(HOURS));
						wv.setSeletion(3);
						wv2 = (WheelView) outerView.findViewById(R.id.wheel_view_wv2);
						wv2.setOffset(2);
						wv2.setItems(Arrays.asList(MINUTES));
						wv2.setSeletion(3);
						new AlertDialog.Builder(SheBei_tab1.this)
						.setTitle("请设置飞行时间")
						.setView(outerView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.i("devuser",wv.getSeletedItem()+"-"+wv2.getSeletedItem());
								// 0 hours with 0 minutes is rejected and the switch is reset,
								// which keeps the shortest flight at 10 minutes.
								if("0".equals(wv.getSeletedItem()) && "0".equals(wv2.getSeletedItem())){//最短设置10分钟
									Toast.makeText(SheBei_tab1.this,"最小设置时间10分钟", Toast.LENGTH_SHORT).show();
									view_switch_feixing.setState(false);
								}else{
									// Hours count 3600 seconds and minutes 60, so "01" and "40"
									// give 3600+2400 = 6000 seconds.
									flytime=Integer.parseInt(wv.getSeletedItem())*3600+Integer.parseInt(wv2.getSeletedItem())*60;
									String hourText="";
									// The hour part is left out when hours is "0", so "0" and "20"
									// display as 20分钟后将自动结束.
									if(!"0".equals(wv.getSeletedItem())){
										hourText=wv.getSeletedItem()+"小时";
									}
									feixingtishi2.setText(hourText+wv2.getSeletedItem()+"分钟后"+"将自动结束");
									// BabyDetil.shebei keeps its old flight values until the
									// server confirms; on success it gets flymode "1" and this
									// flytime.
									bindOneByVolley("flymode");
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Cancelling the timer dialog turns the switch back off; no
								// request is sent.
								view_switch_feixing.setState(false);
							}
						})
						.show();
					}

				}

				@Override
				public void toggleToOff() {
					if(!"1".equals(BabyDetil.shebei.getStatus())){
						showTishi();
					}else{
						// Flight mode cannot be ended from this screen; only the toast is shown
						// and no request is made.
						Toast.makeText(SheBei_tab1.this,"飞行模式无法取消", Toast.LENGTH_LONG).show();
					}
				}

			});
			upload_hui = (ImageView) findViewById(R.id.upload_hui);
			boy =(RelativeLayout) findViewById(R.id.boy);
			boy.setOnClickListener(this);

			gril =(RelativeLayout) findViewById(R.id.gril);
			gril.setOnClickListener(this);

			griltext = (TextView) findViewById(R.id.griltext);
			boytext = (TextView) findViewById(R.id.boytext);
			boyuserid = (ImageView) findViewById(R.id.boyuserid);
			griluserid = (ImageView) findViewById(R.id.griluserid);
			grilgou = (ImageView) findViewById(R.id.grilgou);
			boygou = (ImageView) findViewById(R.id.boygou);


			shengritext = (TextView) findViewById(R.id.shengritext);
			tv_setting_chenghu =(RelativeLayout) findViewById(R.id.tv_setting_chenghu);
			tv_setting_chenghu.setOnClickListener(this);
			tv_setting_shengri =(RelativeLayout) findViewById(R.id.tv_setting_shengri);
			tv_setting_shengri.setOnClickListener(this);

			chenghutext = (TextView) findViewById(R.id.chenghutext);

			tv_setting_shenggao =(RelativeLayout) findViewById(R.id.tv_setting_shenggao);
			tv_setting_shenggao.setOnClickListener(this);
			tv_setting_tizhong  =(RelativeLayout) findViewById(R.id.tv_setting_tizhong);
			tv_setting_tizhong.setOnClickListener(this);

			shenggaoText = (TextView) findViewById(R.id.shenggaoText);
			upload_img= (LinearLayout) findViewById(R.id.upload_img);
			upload_img.setOnClickListener(this);

			reset_queren_btn = (Button) findViewById(R.id.reset_queren_btn);
			reset_queren_btn.setOnClickListener(this);
			jichubangding = (Button) findViewById(R.id.jichubangding);
			jichubangding.setOnClickListener(this);
			// One request queue is shared by every request and by the avatar image loader;
			// onDestroy stops it.
			queue = Volley.newRequestQueue(this);
			post_url= getResources().getString(R.string.domain)+getResources().getString(R.string.device_editDevice);

			uid= sharedPre.getInt("uid", -1);

			tv_setting_nicheng =(RelativeLayout) findViewById(R.id.tv_setting_nicheng);
			tv_setting_nicheng.setOnClickListener(this);
			bind_nickname=(EditText)findViewById(R.id.bind_nickname);
			// The nickname is saved when the field loses focus; empty text only shows a toast and
			// sends nothing.
			bind_nickname.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFoucus) {
					if(!hasFoucus){
						bindOneUtil("nickname");
					}
				}
			});
			tizhongtext = (TextView) findViewById(R.id.tizhongtext);

			update_post_url= getResources().getString(R.string.domain)+getResources().getString(R.string.device_uploadface);

			// The girl avatar starts grey; if the device is a girl, changeColor then swaps the
			// styling.
			changeHuiDu(griluserid,true);
			// Sex "1" maps to boy (xingbie 0); any other value is treated as girl.
			if(BabyDetil.shebei.getSex().equals("1")){
				xingbie=0;
				String path=BabyDetil.shebei.getFace();
				if(!"".equals(path)){
					// The face path is relative and is joined to the image domain; empty_photo is
					// shown while loading and on error.
					ImageListener listener = ImageLoader.getImageListener(boyuserid, R.drawable.empty_photo, R.drawable.empty_photo);
					ImageLoader  imageLoader = new ImageLoader(queue, LruImageCache.instance());
					imageLoader.get(getResources().getString(R.string.imgdomain)+BabyDetil.shebei.getFace(), listener);
					// The avatar's tag keeps the face path so changeColor can reuse it when the
					// user switches sex.
					boyuserid.setTag(path);
				}
			}else{
				String path=BabyDetil.shebei.getFace();
				if(!"".equals(path)){
					ImageListener listener = ImageLoader.getImageListener(griluserid, R.drawable.empty_photo, R.drawable.empty_photo);
					ImageLoader  imageLoader = new ImageLoader(queue, LruImageCache.instance());
					imageLoader.get(getResources().getString(R.string.imgdomain)+BabyDetil.shebei.getFace(), listener);
					griluserid.setTag(path);
				}
				// changeColor styles the sex opposite to xingbie, so it must run while xingbie is
				// still 0 to select girl; xingbie is set to 1 only afterwards.
				changeColor();
				xingbie=1;
			}

			bind_nickname.setText(BabyDetil.shebei.getTitle());

			// This local variable hides the birthday field, so the field stays empty until
			// bindOneUtil fills it.
			String birthday=BabyDetil.shebei.getBirthday();
			if(birthday!=""){
				shengritext.setText(birthday);
			}

			chenghutext.setText(BabyDetil.shebei.getAppellation());
			shenggaoText.setText(BabyDetil.shebei.getHeight()+"cm");
			tizhongtext.setText(BabyDetil.shebei.getWeight()+"kg");
			// face starts as the server value and is sent with every "sex" update.
			face=BabyDetil.shebei.getFace();
			udid=BabyDetil.shebei.getId();
			jiebangpost_url= getResources().getString(R.string.domain)+getResources().getString(R.string.device_unbind);
			bindpost_url= getResources().getString(R.string.domain)+getResources().getString(R.string.device_rebind);

			// Views are greyed and tagged "false" rather than disabled, so onClick still receives
			// taps and answers with showTishi. Only the nickname field is really disabled.
			if(!"1".equals(BabyDetil.shebei.getStatus())){
				jinzhi(boy);
				jinzhi(gril);
				jinzhichangcolor(tv_setting_nicheng);
				jinzhi(tv_setting_nicheng);
				jinzhi(tv_setting_shengri);
				jinzhichangcolor(tv_setting_shengri);
				jinzhi(tv_setting_shenggao);
				jinzhichangcolor(tv_setting_shenggao);
				jinzhi(tv_setting_tizhong);
				jinzhichangcolor(tv_setting_tizhong);
				jinzhi(bind_nickname);
				jinzhi(tizhongtext);

				jinzhi(upload_img);
				jinzhi(upload_hui);

				// Only the current sex stays visible; the other option is removed from the layout.
				if(BabyDetil.shebei.getSex().equals("1")){
					jinzhi(boyuserid);
					gril.setVisibility(View.GONE);
				}else{
					jinzhi(grilgou);
					boy.setVisibility(View.GONE);
				}

				jinzhitextColor(shengdiantext);
				jinzhitextColor(yejiantext);
				jinzhitextColor(feixingtext);
			}
			// Status "0" turns the unbind button into a rebind button; status "2" tags it "false",
			// so taps only show the prompt.
			if(BabyDetil.shebei.getStatus().equals("0")){//重新绑定
				jichubangding.setText("重新绑定设备");
			}
			if(BabyDetil.shebei.getStatus().equals("2")){
				jinzhi(jichubangding);
				jichubangding.setText("申请已提交");
				jichubangding.setBackgroundColor(getResources().getColor(R.color.text_gray_bg));
			}
		}

	}
	private ImageView upload_hui;
	@SuppressWarnings("deprecation")
	public void changeHuiDu(ImageView image,boolean gray){
		if(gray){
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			image.setColorFilter(filter);
		}else{
			image.setColorFilter(null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Tagging a view "false" is what onClick checks to refuse edits. On an avatar the tag replaces
	 * any face path stored there.
	 */
	public void jinzhi(View view){
		if(view.getId()==R.id.bind_nickname){
			view.setEnabled(false);
			view.setClickable(false);
		}
		view.setTag("false");
		// Image views are also drawn in greyscale, using the same saturation-0 filter as
		// changeHuiDu.
		if(view instanceof ImageView){
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			((ImageView)view).setColorFilter(filter);
		}
	}
	@SuppressWarnings("deprecation")
	private void jinzhitextColor(TextView view){
		view.setTextColor(0xFFC5C5C5);
	}
	/**
	 * Expects the row's child at index 1 to be a TextView; a different layout throws
	 * ClassCastException.
	 */
	@SuppressWarnings("deprecation")
	private void jinzhichangcolor(View view){
		((TextView)((RelativeLayout)view).getChildAt(1)).setTextColor(0xFFC5C5C5);
	}

	/**
	 * Returns the device id from TelephonyManager, which requires phone-state permission on the
	 * device.
	 */
	public String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from calling back into this activity after it
		// is destroyed; queue is null when the device record was missing.
		if (queue != null) {
			queue.stop();
		}
	}
	/**
	 * Highlights the sex opposite to the current xingbie and sets face from that avatar's tag, or
	 * "" when it has none. For example, with xingbie 0 the girl row turns blue and face becomes
	 * griluserid's tag; callers set xingbie only after this call.
	 */
	public void changeColor(){
		if(xingbie==0){//0-男(true)、1-女(false)
			if(griluserid.getTag()!=null){
				face=griluserid.getTag().toString();
			}else{
				face="";
			}
			boy.setBackgroundColor(getResources().getColor(R.color.app_color_white));
			gril.setBackgroundColor(getResources().getColor(R.color.app_color_blue));
			griltext.setTextColor(getResources().getColor(R.color.app_color_white));
			boytext.setTextColor(getResources().getColor(R.color.text_gray));
			changeHuiDu(boyuserid,true);
			changeHuiDu(griluserid,false);
			grilgou.setVisibility(View.VISIBLE);
			boygou.setVisibility(View.GONE);
		}else{
			if(boyuserid.getTag()!=null){
				face=boyuserid.getTag().toString();
			}else{
				face="";
			}
			gril.setBackgroundColor(getResources().getColor(R.color.app_color_white));
			boy.setBackgroundColor(getResources().getColor(R.color.app_color_blue));
			griltext.setTextColor(getResources().getColor(R.color.text_gray));
			boytext.setTextColor(getResources().getColor(R.color.app_color_white));
			changeHuiDu(boyuserid,false);
			changeHuiDu(griluserid,true);
			grilgou.setVisibility(View.GONE);
			boygou.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks the value for the given type and stores it in its field before sending. Types without
	 * a branch, such as "sex", go straight to bindOneByVolley. A failed check only shows a toast
	 * and sends nothing.
	 */
	public void bindOneUtil(String typeName){
		if("nickname".equals(typeName)){
			nickname=bind_nickname.getText().toString();
			if("".equals(nickname)){
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
				return;
			}
		}else if("birthday".equals(typeName)){
			birthday=shengritext.getText().toString();
			// The placeholder label counts as empty, so an unset birthday or appellation is never
			// sent.
			if("".equals(birthday) || "生日 请设置".equals(birthday)){
				Toast.makeText(this, "请输入生日", Toast.LENGTH_LONG).show();
				return;
			}
		}else if("appellation".equals(typeName)){
			appellation=chenghutext.getText().toString();
			if("".equals(appellation) || "称呼 请设置".equals(appellation)){
				Toast.makeText(this, "请输入称呼", Toast.LENGTH_LONG).show();
				return;
			}
		}else if("height".equals(typeName)){
			// The unit suffix is removed before sending, so "120cm" becomes "120". Height and
			// weight always travel together, so both must be present.
			height=shenggaoText.getText().toString().replace("cm", "");
			if("".equals(height) || "身高 请设置".equals(height)){
				Toast.makeText(this, "请输入身高", Toast.LENGTH_LONG).show();
				return;
			}
			weight=tizhongtext.getText().toString().replace("kg", "");
			if("".equals(weight)){
				Toast.makeText(this, "请输入体重", Toast.LENGTH_LONG).show();
				return;
			}
		}
		bindOneByVolley(typeName);
	}
	
	
		/**
		 * Posts master_id, device_id and the fields for typeName to the edit endpoint. On errcode
		 * 0 the reply updates BabyDetil.shebei only for the three mode types; other types change
		 * nothing locally. On any other errcode the server's msg is shown and those modes are
		 * rolled back.
		 */
		public void bindOneByVolley(final String typeName){
			new VolleyUtil(new VolleyCallBack() {
				@Override
				public void refreshView(String response) {
					try {
						JSONObject responseJson = new JSONObject(response);
						int errcode = responseJson.getInt("errcode");
						// A successful nickname, birthday, height, appellation or sex change
						// updates only the on-screen views, not BabyDetil.shebei.
						if (errcode == 0) {
							if("mode".equals(typeName)){
								BabyDetil.shebei.setMode(mode);
							}else if("flymode".equals(typeName)){
								BabyDetil.shebei.setFlytime(flytime+"");
								BabyDetil.shebei.setFlymode("1");
							}else if("sleepmode".equals(typeName)){
								if("1".equals(sleepmode)){
									view_switch_yejian.setState(true);
								}else{
									view_switch_yejian.setState(false);
								}
								BabyDetil.shebei.setSleepmode(sleepmode);
							}
						} else {
							String msg = responseJson.getString("msg");
							Toast.makeText(SheBei_tab1.this, msg, Toast.LENGTH_SHORT).show();
							// The rollback restores the value that was there before the attempt: a
							// failed switch to "1" puts back "2" and the switch on, and the
							// reverse.
							if("mode".equals(typeName)){
								if("1".equals(mode)){
									BabyDetil.shebei.setMode("2");
									view_switch_shengdian.setState(true);
								}else{
									BabyDetil.shebei.setMode("1");
									view_switch_shengdian.setState(false);
								}
							}else if("flymode".equals(typeName)){
								BabyDetil.shebei.setFlytime("0");
								BabyDetil.shebei.setFlymode("0");
								view_switch_feixing.setState(false);
								feixingtishi2.setText("");
							}else if("sleepmode".equals(typeName)){
								// Restores the opposite of the value that was attempted, both on
								// the switch and in BabyDetil.shebei.
								if(!"1".equals(sleepmode)){
									view_switch_yejian.setState(true);
									BabyDetil.shebei.setSleepmode("1");
								}else{
									view_switch_yejian.setState(false);
									BabyDetil.shebei.setSleepmode("0");
								}
							}
						}
					} catch (JSONException e) {
						// An unparsable reply is only logged; switches and fields keep whatever
						// state they had before.
						e.printStackTrace();
					}
				}

				@Override
				public Map<String, String> getmap() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("master_id", uid + "");
					map.put("device_id", udid);
					if("nickname".equals(typeName)){
						map.put("nickname", nickname);
					}else if("birthday".equals(typeName)){
						map.put("birthday", birthday);
					}else if("height".equals(typeName)){
						map.put("height", height);
						map.put("weight", weight);
					}else if("appellation".equals(typeName)){
						map.put("appellation", appellation);
					}else if("mode".equals(typeName)){
						map.put("mode", mode);
					}else if("flymode".equals(typeName)){
						map.put("flymode", "1");
						map.put("flytime", flytime+"");
					}else if("sleepmode".equals(typeName)){
						map.put("sleepmode", sleepmode);
					}
					// sex and face are sent together, and only for "sex", which is why an avatar
					// upload also sends a "sex" update. xingbie 0 is sent as "1", anything else as
					// "0".
					if("sex".equals(typeName)){
						int sex=0;
						if( xingbie == 0 ){
							sex=1;
						}
						map.put("sex", sex+"");
						map.put("face",face);
					}
					Log.i("devuser",map.toString());
					return map;
				}

				@Override
				public void showToast() {
				}
			},
					getApplicationContext(), queue, post_url);
		}
	
	
	/**
	 * Unbinds the device and hands it to next_master_id; "" means no successor is named. Success
	 * closes the activity, and any failure re-enables the unbind button that onClick disabled.
	 */
	public void jianbangVolley(final String id){
		new VolleyUtil(new VolleyCallBack() {
			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						finish();
					} else {
						jichubangding.setClickable(true);
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab1.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					jichubangding.setClickable(true);
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", udid);
				map.put("next_master_id", id);
				Log.i("devuser",map.toString());
				return map;
			}

			@Override
			public void showToast() {
				// The button is re-enabled in this callback too, so whatever path in VolleyUtil
				// calls it leaves the button usable again.
				jichubangding.setClickable(true);
			}
		},
				getApplicationContext(), queue, jiebangpost_url);
	}
	/**
	 * Asks the server to bind the device again; on success the activity closes, and on an error
	 * reply or bad JSON the button becomes clickable again.
	 */
	public void chongxinBindVolley(){
		new VolleyUtil(new VolleyCallBack() {
			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						finish();
					} else {
						jichubangding.setClickable(true);
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab1.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					jichubangding.setClickable(true);
					e.printStackTrace();
				}
			}
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", udid);
				Log.i("devuser",map.toString());
				return map;
			}
			@Override
			public void showToast() {
				jichubangding.setClickable(true);
			}
		},
				getApplicationContext(), queue, bindpost_url);
	}


	@Override
	public void onClick(View v) {
		// Views tagged "false" by jinzhi stop here. An avatar tag holding a face path does not
		// match, so normal tags pass through.
		if(v.getTag()!=null && "false".equals(v.getTag().toString())){
			showTishi();
		}else{
			switch (v.getId()) {
			case R.id.boy://男0
				// Tapping the sex that is already selected does nothing. Otherwise changeColor
				// must run before xingbie changes, and the "sex" update then sends the new sex
				// with that avatar's face.
				if(xingbie != 0 ){
					changeColor();
					xingbie=0;
					bindOneUtil("sex");
				}
				break;
			case R.id.gril://女1
				if(xingbie != 1 ){
					changeColor();
					xingbie=1;
					bindOneUtil("sex");
				}
				break;
			// The dialog's positive button opens the gallery and its negative button opens the
			// camera; both results come back through onActivityResult.
			case R.id.upload_img:
				AlertDialog.Builder builder=new AlertDialog.Builder(this);//定义一个alertDialog
				builder.setMessage("头像设置");
				//设置相册事件
				builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 设置上传的头像文件目录
						File f = new File(Environment.getExternalStorageDirectory() + "/devuser/Camera/");
						// The camera directory is created here because the cropped touxiang.png is
						// later written into it.
						if (!f.exists()) {
							f.mkdirs();
						}

						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTO_ZOOM);
					}
				});
				//设置拍照事件
				builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 指定相机拍摄后图片保存路径
						filepath=Environment.getExternalStorageDirectory()+"/devuser/Camera/";
						File dir =new File(filepath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// Every capture reuses the same "temp" file, so each new photo overwrites
						// the last. A failure to create it is ignored.
						fileName=Environment.getExternalStorageDirectory()+"/devuser/Camera/"+"temp";
						File file= new File(fileName);
						if(!file.exists()){
							try {
							    file.createNewFile();
							} catch (Exception e) {
							    
							}
						}

						// With EXTRA_OUTPUT the camera writes the image to the file, and its
						// result may carry no data, which is why the PHOTO_GRAPH case reads
						// fileName instead.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 下面这句指定调用相机拍照后的照片存储的路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, PHOTO_GRAPH);
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
				break;
			case R.id.tv_setting_shengri://生日

				// The picker opens on today's date.
				calendar = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The month from the picker starts at 0, so 1 is added and both parts are
						// zero-padded: 2014, 5, 13 gives 2014-06-13.
						shengritext.setText(year + "-" + String.format("%02d",(monthOfYear + 1)) + "-" + String.format("%02d",dayOfMonth));
						bindOneUtil("birthday");
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.setTitle("请选择生日");
				datePickerDialog.show();
				break;
			case R.id.tv_setting_shenggao:
				// Both rows open the same editor with request code 8 and the current labels, units
				// included; onActivityResult expects result code 8 back.
				Intent intent = new Intent(this, HeightWeightActivity.class);
				intent.putExtra("height", shenggaoText.getText().toString());
				intent.putExtra("weight", tizhongtext.getText().toString());
				intent.putExtra("sex",xingbie+"");
				startActivityForResult(intent, 8);
				break;
			case R.id.tv_setting_tizhong:
				Intent intenttizhong = new Intent(this, HeightWeightActivity.class);
				intenttizhong.putExtra("weight", tizhongtext.getText().toString());
				intenttizhong.putExtra("height", shenggaoText.getText().toString());
				intenttizhong.putExtra("sex",xingbie+"");
				startActivityForResult(intenttizhong, 8);
				break;
			// Checks every field but sends none of them; only a pending avatar file triggers an
			// upload. Unlike bindOneUtil, height and weight keep their units here.
			case R.id.reset_queren_btn:
				nickname=bind_nickname.getText().toString();
				if("".equals(nickname)){
					Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
					return;
				}
				birthday=shengritext.getText().toString();
				if("".equals(birthday) || "生日 请设置".equals(birthday)){
					Toast.makeText(this, "请输入生日", Toast.LENGTH_LONG).show();
					return;
				}
				appellation=chenghutext.getText().toString();
				if("".equals(appellation) || "称呼 请设置".equals(appellation)){
					Toast.makeText(this, "请输入称呼", Toast.LENGTH_LONG).show();
					return;
				}
				height=shenggaoText.getText().toString();
				if("".equals(height) || "身高 请设置".equals(height)){
					Toast.makeText(this, "请输入身高", Toast.LENGTH_LONG).show();
					return;
				}
				weight=tizhongtext.getText().toString();
				if("".equals(weight)){
					Toast.makeText(this, "请输入体重", Toast.LENGTH_LONG).show();
					return;
				}
				if(sendRoundFileString != null && sendRoundFileString!=""){
					new Thread(new UploadRunnable()).start();
				}
				break;
			case R.id.jichubangding:
				// Disabled at once so repeated taps cannot start a second request. Cancelling, an
				// error reply or bad JSON makes it clickable again, and success closes the screen.
				jichubangding.setClickable(false);
				if(BabyDetil.shebei.getStatus().equals("1")){
					Log.i("devuser","b1");
					AlertDialog.Builder builder2=new AlertDialog.Builder(this);//定义一个alertDialog
					builder2.setMessage("是否解除绑定");
					// The positive button is labelled 取消 and the negative 确定; dialog2 is the field
					// assigned just below, so it is set before either button can be pressed.
					builder2.setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog2.dismiss();
							jichubangding.setClickable(true);
						}});
					builder2.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When isfirst is "1", the guardian list is fetched first so the
							// device can pass to another guardian; otherwise the unbind is sent
							// with no successor.
							if(BabyDetil.shebei.getIsfirst().equals("1")){//主监护人
								JianHuRenByVolley();
							}else{
								jianbangVolley("");
							}
						}});
					builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							jichubangding.setClickable(true);
						}});
					dialog2=builder2.create();
					dialog2.show();
				}else if(BabyDetil.shebei.getStatus().equals("0")){
					Log.i("devuser","b0");
					chongxinBindVolley();
				}
				break;
			default:
				break;
			}
		}
	}

	public void showTishi(){
		// A centred short toast asking the user to bind the device first; every refused action on
		// an unbound device shows it.
		Toast toast= Toast.makeText(getApplicationContext(),"请先绑定设备",Toast.LENGTH_SHORT);;
		toast.setGravity(Gravity.CENTER, 0, 0);;
		toast.show();
	}

	/**
	 * Holds the unbind confirmation dialog so its cancel button can dismiss it.
	 */
	AlertDialog dialog2 = null;
	
	/**
	 * Fetches the device's guardian list before an unbind. With more than two entries the user
	 * picks the successor in a dialog; with exactly two, the entry at index 1 becomes
	 * next_master_id; with fewer, the unbind is sent with "".
	 */
	public void JianHuRenByVolley(){
		new VolleyUtil(new VolleyCallBack() {
			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						final JSONArray jsonarr=responseJson.getJSONArray("data");
						// For example, a reply whose data has three entries opens the dialog,
						// while two entries send the second one's id without asking.
						if(jsonarr.length()>2){
							//弹窗选择监护人
							final JianhuRenConfirmDialog jianhuRenConfirmDialog =
									new JianhuRenConfirmDialog(SheBei_tab1.this, "请选择解绑后第一监护人", "确定", "取消",queue,uid+"");
							jianhuRenConfirmDialog.setCancelable(false);
							jianhuRenConfirmDialog.show();
							jianhuRenConfirmDialog.setClicklistener(new JianhuRenConfirmDialog.ClickListenerInterface() {
								public void doConfirm() {
									// Only the first checked guardian is used; if none is checked,
									// no request is sent and the dialog stays open.
									for(int i=0;i<jianhuRenConfirmDialog.jianhurens.size();i++){
										if(jianhuRenConfirmDialog.jianhurens.get(i).isIschecked()){
											jianbangVolley(jianhuRenConfirmDialog.jianhurens.get(i).getId());
											break;
										}
									}
								}
								public void doCancel() {
									jichubangding.setClickable(true);
									jianhuRenConfirmDialog.dismiss();
								}
							});
						}else if(jsonarr.length()==2){
							jianbangVolley(jsonarr.getJSONObject(1).getString("id"));
						}else{
							jianbangVolley("");
						}
					} else {
						jichubangding.setClickable(true);
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab1.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					jichubangding.setClickable(true);
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", BabyDetil.shebei.getId());
				map.put("master_id", uid + "");
				Log.i("devuser",map.toString());
				return map;
			}

			@Override
			public void showToast() {
				jichubangding.setClickable(true);
			}
		}, getApplicationContext(), queue, jianhurenpost_url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The height and weight editor returns result code 8 with "height" and "weight" extras;
		// units are added back for display and both are sent as one "height" update. This branch
		// returns without calling super.
		if (requestCode == 8) {
			Log.i("devuser","requestCode="+requestCode);
			if (resultCode == 8) {
				shenggaoText.setText(data.getStringExtra("height")+"cm");
				tizhongtext.setText(data.getStringExtra("weight")+"kg");
				bindOneUtil("height");
			}
		}else {
			Log.i("devuser","requestCode2="+requestCode);
			switch (requestCode) {
			// A cancelled capture breaks out and still reaches super. An unmounted SD card returns
			// early without calling super.
			case PHOTO_GRAPH:// 当选择拍照时调用

				//判断拍摄是否成功
				if(resultCode!=RESULT_OK){
					Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
					break;
				}else{
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();//SD不可以用则提示 并且返回
						return;
					}
				}
				// The photo is read from the file the camera was told to write to, not from the
				// result intent.
				File file=new File(fileName);
				startPhotoZoom(Uri.fromFile(file));
				break;
			case PHOTO_ZOOM:// 当选择图库时调用
				// data is checked before resultCode because a cancelled gallery pick can return no
				// intent.
				if (data == null)
				{
					Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
					return;
				}
				if(resultCode!=RESULT_OK){
					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
					break;
				}else{

					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();//SD不可以用则提示 并且返回
						return;
					}
				}

				// The picked image's content URI goes straight to the crop step.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case PHOTO_RESOULT:// 当调用图片剪辑后的返回
				// With return-data set, the crop app returns the bitmap in the "data" extra; if
				// the extras are missing, only a toast is shown.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						// The crop is previewed on the avatar of the current sex. Its tag keeps
						// the old face until the upload finishes and the handler sets the new
						// path.
						if(xingbie==0){//更新男孩头像
							boyuserid.setImageBitmap(photo);
							boyuserid.setTag(face);
						}else{
							griluserid.setImageBitmap(photo);
							griluserid.setTag(face);
						}
						// The PNG path is set even if writing fails, so an upload is still
						// attempted; a write error is only logged.
						String temppath=Environment.getExternalStorageDirectory() + "/devuser/Camera/"+"touxiang.png";
						File tempFile=new File(temppath);
						sendRoundFileString=temppath;
						try {
							FileOutputStream fos = new FileOutputStream(tempFile);
	                        // PNG is lossless, so the quality value of 100 has no effect.
	                        photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                        fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(sendRoundFileString != null && sendRoundFileString!=""){
							// The upload runs on a worker thread because the network call blocks;
							// its result comes back through handler.
							new Thread(new UploadRunnable()).start();
						}
					}else{
						Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// super is called for the photo results, but is skipped by the early returns above.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 修改头像
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 225x225 pixels. Face detection is
		// turned off, and the result comes back under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("scale", true);

		intent.putExtra("noFaceDetection", true);
		// return-data makes the crop come back as a bitmap inside the result extras rather than as
		// a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	
	
	/**
	 * This Handler is created on the main thread, so it brings the upload result back there. The
	 * returned path becomes face and the current avatar's tag, and a "sex" update then sends it to
	 * the server.
	 */
	Handler handler = new Handler(){
		// Runs on the main thread with the path returned by the upload.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle=msg.getData();
			face=bundle.getString("photourl");
			(xingbie==0?boyuserid:griluserid).setTag(face);
			// A "sex" update is sent even when the sex did not change, because getmap adds face
			// only for that type.
			bindOneUtil("sex");
		}
	};
	
	// 上传头像文件，返回的地址交给 handler
		public class UploadRunnable implements Runnable {
			/**
			 * Runs on the worker thread started after a crop or by the confirm button; it blocks
			 * on the upload.
			 */
			public void run() {
				if(sendRoundFileString != null && sendRoundFileString!=""){
					try {
						// The returned string is passed on as it is; the handler stores it in face
						// and sends it to the server as the new avatar path.
						String photoUrl=PostService.getPostByFile(sendRoundFileString, update_post_url);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("photourl", photoUrl);
						msg.setData(b);
						handler.sendMessage(msg);
					} catch (Exception e) {
						// A failed upload is only logged and no message is sent, so the preview
						// stays but face is not changed on the server.
						e.printStackTrace();
					}
				}
			}
		}
	
}
