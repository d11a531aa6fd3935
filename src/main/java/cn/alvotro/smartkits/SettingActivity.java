/*
 * Runs the settings screen: onCreate wires the row and avatar click handlers, shows the offline
 * map status saved in the "user" preferences, and sends the uid and device id to the device_init
 * endpoint through VolleyUtil. That reply fills the name, nickname, new-message dot, the two
 * position flags and the avatar, and sets the isjiazai and iswangluo flags that gate some rows.
 * The avatar flow goes from the gallery or camera (PHOTO_ZOOM or PHOTO_GRAPH) to the system crop
 * (PHOTO_RESOULT) in onActivityResult. It then writes the cropped bitmap to touxiang.png and
 * uploads it on a worker thread in UploadRunnable. The URL the server returns reaches
 * UpdateByVolley on the main thread through handler. Avatar bitmaps go into the shared
 * LruImageCache, keyed by face path, or by the jianhuren resource id for the default avatar.
 */
package cn.alvotro.smartkits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.service.PostService;
import cn.alvotro.smartkits.setting.OfflineMapActivity;
import cn.alvotro.smartkits.setting.Zhanghaoyuanquan_Activity;
import cn.alvotro.smartkits.util.DESUtil;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView redImg;
	/**
	 * activity and myActivity are static and onCreate sets both to the current instance, so other
	 * classes can reach the most recently created settings screen.
	 */
	public static Activity activity;
	public static Activity myActivity;
	private RelativeLayout rel_base_left, tv_setting_zhanghao, tv_setting_baobei, tv_setting_bb, // 信息中心
			tv_setting_cc,
			tv_setting_wenti, // 常见问题
			tv_setting_about, tv_setting_fuwu, // 获取服务网点
			tv_setting_lxmap; // 离线地图
	private TextView comon_top_title, lxmap_tishi, set_Name, set_nickName;
	private ImageView update_pass;
	private LruImageCache lruImageCache = LruImageCache.instance();
	private SharedPreferences sharedPre;
	private int uid; // 用户id
	private String udid; // 设备id
	private RequestQueue queue;
	/**
	 * face holds the URL returned by the upload and is sent by UpdateByVolley. fileName is the
	 * camera temp file, sendRoundFileString is the cropped PNG path read by UploadRunnable, and
	 * miyao is the key handed to DESUtil.
	 */
	private String face, fileName, update_post_url, sendRoundFileString, device_editInfo, device_init, miyao = "YOUR_DES_KEY", lxmapDown;
	/**
	 * Both flags start empty. The device_init reply sets them, and onActivityResult re-reads them
	 * from preferences after the account screen returns; they are forwarded as string extras.
	 */
	private String isReturnMyPosition = "";
	private String isShowMyPosition = "";
	// 拍照保存目录
	private String filepath;
	// 请求码
	private static final int NONE = 0;
	/**
	 * Request codes for onActivityResult; onClick also uses the literal codes 8 (account) and 9
	 * (message center), which must stay distinct from these.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 相册选取
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private RelativeLayout tv_saoyisao;
	/**
	 * Set true either by showToast's default-avatar path or by a device_init reply with errcode 0;
	 * only then does the account row open.
	 */
	private boolean isjiazai = false; // 服务器是否加载完毕
	/**
	 * Set true as soon as refreshView runs, whatever errcode the reply carries.
	 */
	private boolean iswangluo = false; // 是否有网络

	@SuppressLint({ "HandlerLeak", "LongLogTag" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		redImg = (ImageView) findViewById(R.id.redImg);
		myActivity = this;
		// 创建新的RequestQueue
		queue = Volley.newRequestQueue(SettingActivity.this);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		tv_setting_cc = (RelativeLayout) findViewById(R.id.tv_setting_cc);
		tv_setting_cc.setOnClickListener(this);
		lxmap_tishi = (TextView) findViewById(R.id.lxmap_tishi);
		tv_setting_lxmap = (RelativeLayout) findViewById(R.id.tv_setting_lxmap);
		tv_setting_lxmap.setOnClickListener(this);
		tv_setting_zhanghao = (RelativeLayout) findViewById(R.id.tv_setting_zhanghao);
		tv_setting_zhanghao.setOnClickListener(this);
		update_pass = (ImageView) findViewById(R.id.update_pass);
		update_pass.setOnClickListener(this);
		tv_saoyisao = (RelativeLayout) findViewById(R.id.tv_saoyisao);
		tv_saoyisao.setOnClickListener(this);
		tv_setting_about = (RelativeLayout) findViewById(R.id.tv_setting_about);
		tv_setting_about.setOnClickListener(this);
		tv_setting_wenti = (RelativeLayout) findViewById(R.id.tv_setting_wenti);
		tv_setting_wenti.setOnClickListener(this);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("设置");
		tv_setting_bb = (RelativeLayout) findViewById(R.id.tv_setting_bb);
		tv_setting_bb.setOnClickListener(this);
		tv_setting_fuwu = (RelativeLayout) findViewById(R.id.tv_setting_fuwu);
		tv_setting_fuwu.setOnClickListener(this);
		tv_setting_baobei = (RelativeLayout) findViewById(R.id.tv_setting_baobei);
		tv_setting_baobei.setOnClickListener(this);
		activity = this;
		// Each endpoint is the domain string plus a path: device_uploadface is used by
		// UploadRunnable, device_editInfo by UpdateByVolley and device_init by getXinxiVolley.
		update_post_url = getResources().getString(R.string.domain) + getResources().getString(R.string.device_uploadface);
		device_editInfo = getResources().getString(R.string.domain) + getResources().getString(R.string.device_editInfo);
		device_init = getResources().getString(R.string.domain) + getResources().getString(R.string.device_init);
		set_Name = (TextView) findViewById(R.id.set_Name);
		set_nickName = (TextView) findViewById(R.id.set_nickName);
		sharedPre = getSharedPreferences("user", Context.MODE_PRIVATE);
		// lxmapDown is read only here, so the label and the offline map gate in onClick keep this
		// value until the activity is recreated; any other value leaves the label's layout text.
		lxmapDown = sharedPre.getString("lxmapDown", ""); // 地图下载是否完毕
		if ("yiDown".equals(lxmapDown)) {
			lxmap_tishi.setText("已下载");
		} else if ("zhengzaiDown".equals(lxmapDown)) {
			lxmap_tishi.setText("正在下载");
		} else if ("DownError".equals(lxmapDown)) {
			lxmap_tishi.setText("下载失败");
		}
		// With no stored uid this is -1, and that is sent as the string "-1".
		uid = sharedPre.getInt("uid", -1);
		// udid must be set before getXinxiVolley, because its getmap passes this value to DESUtil
		// before sending.
		udid = getImei();
		getXinxiVolley();
	}

	/** 获取手机IMEI号 */
	public String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Returns the raw identifier; encryption happens later in getmap.
		return mTelephonyManager.getDeviceId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止彻底队列
		if (queue != null) {
			queue.stop();
		}
	}

	/** 显示头像 */
	public void getXinxiVolley() {
		// Builds a VolleyUtil with a callback, the application context, this activity's queue and
		// the device_init URL: getmap supplies the request fields, refreshView parses the reply
		// text and showToast shows the default avatar.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			/** 显示默认头像 */
			public void showToast() {
				// Setting isjiazai here lets the account row open without server data, with both
				// position flags still empty.
				isjiazai = true;
				int size = DensityUtils.dip2px(SettingActivity.this, 79);
				Bitmap response_Temp = ImageUtil.Narrowpicture(BitmapFactory.decodeResource(getResources(), R.drawable.jianhuren), size, size);
				// Cached under the resource id as a string, the same key getBitmap uses for an
				// empty face path.
				lruImageCache.putBitmap(R.drawable.jianhuren + "", response_Temp);
				update_pass.setImageBitmap(Main_SafeActivity.toRoundBitmap(response_Temp));

			}

			/**
			 * 有网络 加载完成刷新页面
			 */
			@Override
			public void refreshView(String response) {
				// Set before parsing, so a reply with a nonzero errcode or invalid JSON still
				// counts as network available.
				iswangluo = true;
				try {
					JSONObject responseJson = new JSONObject(response);
					// A missing errcode, data or field throws JSONException, which is only
					// printed; the labels already set stay as they are.
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JSONObject jsonObj = responseJson.getJSONObject("data");
						String name = jsonObj.getString("name");
						// Only "1" shows the red dot; it is hidden again when the message center
						// returns (request code 9).
						if ("1".equals(jsonObj.getString("ishasnew"))) { // 有新消息
							redImg.setVisibility(View.VISIBLE);
						}
						String nickname = jsonObj.getString("nickname");
						String face = jsonObj.getString("face");
						set_Name.setText(name);
						set_nickName.setText(nickname);
						isShowMyPosition = jsonObj.getString("isShowMyPosition");
						isReturnMyPosition = jsonObj.getString("isReturnMyPosition");
						// isjiazai becomes true only after every field above was read, so a
						// missing field leaves the account row closed unless showToast already
						// ran.
						isjiazai = true;
						getBitmap(face);
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + ""); // 用户id
				try {
					DESUtil des = new DESUtil(miyao);// 自定义密钥
					// The udid field is replaced by the encrypted result; if encryption throws,
					// udid keeps its previous value and that is sent.
					udid = des.encrypt(udid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("udid", udid); // 设备号
				Log.i("settings_debug", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_init);
	}

	/** 加载网络头像到界面 */
	public void getBitmap(final String facepath) {
		// The cache lookup runs before the empty check; an empty path never uses its result.
		Bitmap faceBitmaptemp = lruImageCache.getBitmap(facepath);
		// An empty face path shows the default avatar, scaled to 79 dp and cached under the
		// resource id.
		if ("".equals(facepath)) { // 此人没有头像,显示默认头像并放入缓存,缓存键为资源id
			int size = DensityUtils.dip2px(this, 79);
			Bitmap response_Temp = ImageUtil.Narrowpicture(BitmapFactory.decodeResource(getResources(), R.drawable.jianhuren), size, size);
			lruImageCache.putBitmap(R.drawable.jianhuren + "", response_Temp);
			update_pass.setImageBitmap(Main_SafeActivity.toRoundBitmap(response_Temp));
			return;
		}
		if (faceBitmaptemp == null) {
			// A cache miss downloads the image from the imgdomain string plus the relative face
			// path.
			String downFacePath = getResources().getString(R.string.imgdomain) + facepath;
			// 实例化一个ImageRequest对象，传入请求图片的URL地址
			ImageRequest imageRequest = new ImageRequest(downFacePath, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					int size = DensityUtils.dip2px(SettingActivity.this, 79);
					// The scaled bitmap is what gets cached, so a later cache hit scales an
					// already reduced image again with Narrowpicture2.
					response = ImageUtil.Narrowpicture(response, size, size);
					lruImageCache.putBitmap(facepath, response);
					update_pass.setImageBitmap(Main_SafeActivity.toRoundBitmap(response));
				}
			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the avatar view keeps whatever it showed before.
					Toast.makeText(getApplicationContext(), "没法加载图片", Toast.LENGTH_SHORT).show();
				}
			});
			// 将实例化的ImageRequest对象加入到请求队列中
			queue.add(imageRequest);
		} else { // 走本地缓存
			int size = DensityUtils.dip2px(this, 79);
			// A cache hit skips the network and only rescales and rounds the cached bitmap.
			Bitmap response_Temp = ImageUtil.Narrowpicture2(faceBitmaptemp, size, size);
			update_pass.setImageBitmap(Main_SafeActivity.toRoundBitmap(response_Temp));
		}

	}

	/** 修改头像URL 采用post 提交到服务器 */
	public void UpdateByVolley() {
		// Sends master_id and face to device_editInfo. face must already hold the upload URL,
		// which handler sets just before calling this; showToast is left empty.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						Toast.makeText(SettingActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Invalid JSON shows a toast here, unlike the profile load, which only prints
					// the error.
					Toast.makeText(SettingActivity.this, "SettingActivity服务器返回不正确Json", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + ""); // 用户id
				map.put("face", face);
				Log.i("settings_debug", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, device_editInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press broadcasts and finishes through back_finish, then still passes the event to
		// super.onKeyDown.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 拦截返回按钮
				back_finish();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 反回
		case R.id.rel_base_left:
			back_finish();
			break;
		case R.id.update_pass: // 修改头像
			// The positive button opens the gallery (PHOTO_ZOOM), the negative one the camera
			// (PHOTO_GRAPH); both results end in the crop step.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage("头像设置");
			builder2.setPositiveButton("相册", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The gallery branch creates the Camera folder too, though the picked image's
					// own Uri goes straight to the crop.
					File dir = new File(Environment.getExternalStorageDirectory() + "/smartkits/Camera/");
					if (!dir.exists()) {
						dir.mkdirs();
					}

					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

					startActivityForResult(intent, PHOTO_ZOOM);
				}
			});
			builder2.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					filepath = Environment.getExternalStorageDirectory() + "/smartkits/Camera/";
					File dir = new File(filepath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// One fixed temp file is reused for every capture, so each new photo
					// overwrites the last.
					fileName = Environment.getExternalStorageDirectory() + "/smartkits/Camera/" + "temp";
					File file = new File(fileName);
					if (!file.exists()) {
						try {
							file.createNewFile(); // 如果图片的文件不存在，创建文件
						} catch (Exception e) {
						}

					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to fileName; the
					// PHOTO_GRAPH branch reads that file and never reads the result Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, PHOTO_GRAPH);
				}
			});
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			break;
		// 监护宝贝
		case R.id.tv_setting_baobei:
			Intent intentbaby = new Intent(this, BaByGLActivity.class);
			startActivity(intentbaby);
			break;
		// 账号与安全
		case R.id.tv_setting_zhanghao:
			/**
			 * 提示：若选择账号与安全，发现还没服务器异常，没有联网异常，则不跳转！
			 */
			if (isjiazai) {
				// Passes the nickname currently shown and both position flags; the result with
				// code 8 makes onActivityResult update the nickname and re-read the flags from
				// preferences.
				Intent intentzhanghao = new Intent(this, Zhanghaoyuanquan_Activity.class);
				intentzhanghao.putExtra("nickname", set_nickName.getText().toString());
				intentzhanghao.putExtra("isReturnMyPosition", isReturnMyPosition);
				intentzhanghao.putExtra("isShowMyPosition", isShowMyPosition);
				intentzhanghao.putExtra("iswangluo", iswangluo);
				startActivityForResult(intentzhanghao, 8);
			}
			break;
		// 消息中心
		case R.id.tv_setting_bb:
			Intent intent4 = new Intent(this, MessageCenterActivity.class);
			// Code 9 makes onActivityResult hide the red dot whatever result the message center
			// returns.
			startActivityForResult(intent4, 9);
			break;
		// 扫一扫
		case R.id.tv_saoyisao:
			Intent intentsaoyisao = new Intent(this, CaptureActivity.class);
			startActivity(intentsaoyisao);
			break;
		// 服务网点
		case R.id.tv_setting_fuwu:
			// iswangluo stays false until the device_init reply arrives, so taps before it only
			// show the toast.
			if (!iswangluo) { // 当前网络无法连接时
				Toast.makeText(this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent5 = new Intent(this, Service_outlets_activity.class);
				intent5.putExtra("isShowMyPosition", isShowMyPosition);
				startActivity(intent5);
			}
			break;
		// 点击进入离线地图界面
		case R.id.tv_setting_lxmap: // 正在下载时不进入
			// Compares against the lxmapDown value read in onCreate; while it is "zhengzaiDown"
			// the tap does nothing.
			if (!"zhengzaiDown".equals(lxmapDown)) {
				Intent intent_lxmap = new Intent(this, OfflineMapActivity.class);
				startActivity(intent_lxmap);
			}
			break;
		// 常见问题
		case R.id.tv_setting_wenti:
			if (!iswangluo) { // 当前网络无法连接时
				Toast.makeText(this, "当前网络无法访问", Toast.LENGTH_LONG).show();
			} else {
				Intent intent3 = new Intent(this, FangwenGw.class);
				intent3.putExtra("changjianwenti", true);
				intent3.putExtra("iswangluo", iswangluo);
				startActivity(intent3);
			}
			break;
		// 关于
		case R.id.tv_setting_about:
			Intent intent2 = new Intent(this, AboutActivity.class);
			intent2.putExtra("iswangluo", iswangluo);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void back_finish() {
		// The back button and rel_base_left both come here: a broadcast whose action is the
		// literal string "ACTION_NAME" is sent before the activity finishes.
		Intent mIntent = new Intent("ACTION_NAME");
		sendBroadcast(mIntent);
		finish();
	}

	/** 读取照片的旋转角度 */
	public int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 90, 180 or 270; any other orientation, including
		// mirrored ones, and an unreadable file give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 计算照片的压缩比例 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 1 means no subsampling, which is kept when the image already fits both requested sides.
		int inSampleSize = 1;

		// The ratio is taken on the image's shorter side. Example: 4000x3000 against 1080x1920 has
		// width > height, so round(3000/1920) = round(1.5625) = 2.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/** 按比例压缩照片 */
	@SuppressWarnings("deprecation")
	public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels; the second
		// pass decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/** 根据路径读取图片, 并旋转图片 */
	public void rotaingImageView(int angle) {
		// Decodes fileName subsampled toward the display size, rotates it, and writes it back over
		// the same temp file, so the cropper later reads the rotated image.
		Bitmap bitmap = decodeSampledBitmapFromFile(fileName,
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		File file = new File(fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality 30 shrinks the temp file heavily before cropping; the file's own format
			// or quality is not kept.
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both bitmaps are recycled only after the file is written, since compress still needs
		// resizedBitmap's pixels.
		bitmap.recycle();
		resizedBitmap.recycle();
	}

	/** 判断拍摄的照片是否为横向(宽大于高) */
	public boolean isxuanzhuan() {
		// A bounds-only decode reads the size without loading pixels; a square image counts as not
		// landscape.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		if (options.outWidth > options.outHeight) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the account screen, the nickname comes from the result Intent if one exists. The
		// flags are re-read from preferences whatever the resultCode, defaulting to "1" and true.
		if (requestCode == 8) { // 账号与安全
			if (data != null) {
				set_nickName.setText(data.getStringExtra("nickname"));
			}
			isShowMyPosition = sharedPre.getString("isShowMyPosition", "1");
			boolean isshowfather = sharedPre.getBoolean("isshowfather", true);
			if (isshowfather) { // 是否要显示父账号到我的位置
				isReturnMyPosition = "1";
			} else {
				isReturnMyPosition = "0";
			}
		}
		if(requestCode==9){ // 跳转消息中心后 隐藏小红点 
			redImg.setVisibility(View.GONE);
			
		}
		// Only the photo request codes are handled here; 8 and 9 fall to default.
		switch (requestCode) {
		case PHOTO_GRAPH: // 当选择拍照时
			if (resultCode == RESULT_OK) {
				// 判断存储卡是否可以用，可用进行存储
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(fileName);
					Uri uri = Uri.fromFile(file);
					// A wider-than-tall photo is turned 90 degrees before cropping;
					// readPictureDegree's EXIF angle is not consulted on this path.
					if (isxuanzhuan()) {
						rotaingImageView(90);
					}
					startPhotoZoom(uri);
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
			}
			break;

		case PHOTO_ZOOM:// 当选择 从手机相册选取 时
			// The null check comes before the resultCode check, so a cancelled pick with no data
			// shows the cancel toast and returns before super.onActivityResult.
			if (data == null) {
				Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				// 判断存储卡是否可以用，可用进行存储
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case PHOTO_RESOULT: // 上面两种都会跳转这个界面做裁剪
			// The crop returns the bitmap inline in the "data" extra because startPhotoZoom sets
			// return-data.
			if (data != null) {
				// 从data中获取剪切好的bitmap，保存到服务器上
				Bundle extras = data.getExtras();
				// 图片为空
				if (extras != null) {
					// This is the 225x225 crop; the view gets a 79 dp rounded copy, while the file
					// keeps the full crop.
					Bitmap bitmap = extras.getParcelable("data");
					int size = DensityUtils.dip2px(this, 79);
					Bitmap response_Temp = ImageUtil.Narrowpicture2(bitmap, size, size);
					update_pass.setImageBitmap(Main_SafeActivity.toRoundBitmap(response_Temp));
					// 此图片是用来发送给服务器的文件
					String fileName2 = Environment.getExternalStorageDirectory() + "/smartkits/Camera/" + "touxiang.png";
					File file = new File(fileName2);
					// Set before the upload thread starts, so UploadRunnable reads this path.
					sendRoundFileString = fileName2;
					try {
						FileOutputStream fos = new FileOutputStream(file);
						// PNG ignores the quality argument and is written lossless.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 图片上传到服务器上
					new Thread(new UploadRunnable()).start();
				} else {
					Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 通过startActivityForResult开启系统裁剪界面，裁剪结果在onActivityResult中处理 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1 region scaled to 225x225 and returned inline; the
		// result comes back with PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("scale", true);
		// 设置为不没有人脸检测
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);// 需要
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/** 头像上传后把返回的地址提交到服务器 */
	Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs there and
		// UpdateByVolley can touch the Volley queue and show toasts.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The upload result travels in the bundle under "photourl" and becomes face for the
			// editInfo request.
			face = bundle.getString("photourl");
			UpdateByVolley();
		};
	};

	/** 启动线程 传图片给服务器 */
	public class UploadRunnable implements Runnable {
		/**
		 * Runs on a plain Thread started from onActivityResult; every UI work is sent back through
		 * handler or runOnUiThread.
		 */
		@Override
		public void run() {
			// 发送给服务器的头像图片文件路径不为空时 发送就可以了
			if (sendRoundFileString != null && sendRoundFileString != "") {
				try {
					// getPostByFile blocks this worker thread while it uploads the PNG; its
					// returned string is taken as the new avatar URL.
					String photoUrl = PostService.getPostByFile(sendRoundFileString, update_post_url);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("photourl", photoUrl);
					msg.setData(bundle);
					// sendMessage queues the URL for handleMessage on the main thread.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Toasts must be shown on the main thread, so the failure message is posted
					// with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}

	}

}
