/*
 * Collects a child's profile for a wearable device and binds the device to the signed-in parent's
 * account. onCreate wires the form rows to onClick, reads the device id and the first/period
 * extras, the uid from the "user" preferences and the two endpoint URLs. Row clicks open dialogs
 * or other activities whose answers come back through listeners or onActivityResult and are shown
 * in TextViews; the avatar goes from camera or gallery to a crop step and then to a PNG file. On
 * confirm, onClick copies the TextViews into fields and validates them. It then either uploads the
 * avatar on a worker thread, whose handler stores the returned URL in face and calls bindByVolley,
 * or calls bindByVolley directly.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.service.PostService;
import cn.alvotro.smartkits.util.ConfirmDialog;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSheBeiActivity extends BaseActivity implements View.OnClickListener{

	// 性别
	private int xingbie = 0;
	/**
	 * Filled in onCreate from the "shebeiId" extra and sent as device_id.
	 */
	private String udid = ""; // 设备ID
	private String miyao = "YOUR_SECRET_KEY"; // 密钥
	// 绑定链接
	private String post_url;
	// VOLLEY
	private RequestQueue queue;
	private TextView comon_top_title, right_text;

	private EditText bind_nickname;
	/**
	 * Gender rows; which one is highlighted is driven by changeColor and the xingbie flag, where 0
	 * means the boy row was chosen last.
	 */
	private RelativeLayout boy, gril;
	private RelativeLayout tv_setting_shengri;
	private TextView griltext, boytext;
	private ImageView boyuserid, griluserid, grilgou, boygou;
	private TextView shengritext;
	private RelativeLayout tv_setting_chenghu;
	private TextView chenghutext;
	private RelativeLayout tv_setting_shenggao;
	// 身高文本
	private TextView shenggaoText;
	// 体重
	private RelativeLayout tv_setting_tizhong;
	private TextView tizhongtext;
	private LinearLayout upload_img;
	private Button reset_queren_btn;
	private Calendar calendar;
	/**
	 * Request codes that onActivityResult switches on to tell the camera, gallery, crop and
	 * height/weight results apart.
	 */
	private final static int PHOTO_GRAPH = 1;// 标识调用照相程序
	private final static int PHOTO_ZOOM = 2; // 标识调用相册程序
	private final static int PHOTO_RESOULT = 3;// 结果
	private final static int HEIGHT_WEIGHT = 4;// 身高体重
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Path of the temp file the camera writes into; set when the camera is launched and read again
	 * when its result arrives.
	 */
	private String fileName;
	// 裁剪后头像文件路径
	private String sendRoundFileString;
	private String filepath;

	/**
	 * Parent account id sent as master_id; it is -1 when no uid has been stored.
	 */
	private int uid;
	// 修改头像请求
	private String update_post_url;
	/**
	 * Copied from the TextViews only when confirm is pressed, so they stay empty until then;
	 * getmap sends whatever they hold at that moment.
	 */
	private String birthday = "", height = "", weight = "";
	private String appellation = "", face = "";
	private static final int NONE = 0;

	/**
	 * Holds the "first" extra; when it equals "first", a successful bind opens the main screen
	 * instead of sending a broadcast.
	 */
	private String first = "";
	private TextView bindView_text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindshebei);
		Intent intent = getIntent();
		first = intent.getStringExtra("first");
		String period=intent.getStringExtra("period");
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("智能穿戴绑定");
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setVisibility(View.GONE);
		findViewById(R.id.rel_base_left).setOnClickListener(this);
		tv_setting_tizhong = (RelativeLayout) findViewById(R.id.tv_setting_tizhong);
		tv_setting_tizhong.setOnClickListener(this);
		bindView_text=(TextView)findViewById(R.id.bindView_text);
		// The period extra is appended as it is, so a missing extra shows as the text "null".
		bindView_text.setText("您是第一位绑定系统的家长，设备有效期"+period);
		boy = (RelativeLayout) findViewById(R.id.boy);
		boy.setOnClickListener(this);
		gril = (RelativeLayout) findViewById(R.id.gril);
		gril.setOnClickListener(this);
		griltext = (TextView) findViewById(R.id.griltext);
		boytext = (TextView) findViewById(R.id.boytext);
		boyuserid = (ImageView) findViewById(R.id.boyuserid);
		griluserid = (ImageView) findViewById(R.id.griluserid);
		grilgou = (ImageView) findViewById(R.id.grilgou);
		boygou = (ImageView) findViewById(R.id.boygou);
		shengritext = (TextView) findViewById(R.id.shengritext);
		tv_setting_chenghu = (RelativeLayout) findViewById(R.id.tv_setting_chenghu);
		tv_setting_chenghu.setOnClickListener(this);
		tv_setting_shengri = (RelativeLayout) findViewById(R.id.tv_setting_shengri);
		tv_setting_shengri.setOnClickListener(this);
		chenghutext = (TextView) findViewById(R.id.chenghutext);
		tv_setting_shenggao = (RelativeLayout) findViewById(R.id.tv_setting_shenggao);
		tv_setting_shenggao.setOnClickListener(this);
		shenggaoText = (TextView) findViewById(R.id.shenggaoText);
		upload_img = (LinearLayout) findViewById(R.id.upload_img);
		upload_img.setOnClickListener(this);
		reset_queren_btn = (Button) findViewById(R.id.reset_queren_btn);
		reset_queren_btn.setOnClickListener(this);

		// The queue is created once here, passed to every VolleyUtil call, and stopped in
		// onDestroy.
		queue = Volley.newRequestQueue(this);
		// 绑定
		post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_bind);
		// 接收UID
		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		// -1 is used when no uid is stored.
		uid = user.getInt("uid", -1);
		// Taken from the same launching intent as first and period.
		udid = getIntent().getStringExtra("shebeiId");
		bind_nickname = (EditText) findViewById(R.id.bind_nickname);

		tizhongtext = (TextView) findViewById(R.id.tizhongtext);
		update_post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_uploadface);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 注意:使用该方法需要申请相关权限 android.permission.READ_PHONE_STATE */
	public String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still queued at that point are not
		// sent.
		if(queue!=null)
		queue.stop();
	}

	// 性别 男颜色
	public void changeColor() {
		// This is called before xingbie is flipped, so it paints the state being switched to: with
		// xingbie still 0, a tap on the girl row runs this branch and highlights the girl row, and
		// onClick then sets xingbie to 1.
		if (xingbie == 0) {
			boy.setBackgroundColor(getResources()
					.getColor(R.color.app_color_white));
			// 加蓝色
			gril.setBackgroundColor(getResources()
					.getColor(R.color.app_color_blue));
			// 转换颜色
			griltext.setTextColor(getResources().getColor(
					R.color.app_color_white));
			boytext.setTextColor(getResources().getColor(R.color.text_gray));
			// 转换图片
			boyuserid.setImageResource(R.drawable.boyuserun);
			// 加女孩图片
			griluserid.setImageResource(R.drawable.griluserche);
			// 处理勾

			grilgou.setVisibility(View.VISIBLE);
			boygou.setVisibility(View.GONE);

		} else {

			gril.setBackgroundColor(getResources().getColor(
					R.color.app_color_white));
			boy.setBackgroundColor(getResources().getColor(
					R.color.app_color_blue));
			// 文字置灰
			griltext.setTextColor(getResources().getColor(R.color.text_gray));
			boytext.setTextColor(getResources().getColor(
					R.color.app_color_white));
			boyuserid.setImageResource(R.drawable.boyuser);
			griluserid.setImageResource(R.drawable.griluser);
			// 处理勾
			grilgou.setVisibility(View.GONE);
			boygou.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Builds the bind request through VolleyUtil. getmap supplies the form fields and refreshView
	 * handles the JSON reply; the queue and post_url from onCreate are passed along with the
	 * callback.
	 */
	public void bindByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				Log.i("smartkits", response);
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					// errcode 0 means success. Any other code only shows the server's msg, and the
					// activity stays open so the user can retry.
					if (errcode == 0) {
						String msg = responseJson.getString("msg");
						Toast.makeText(BindSheBeiActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						// On the first bind the main screen is started with the uid under the key
						// "phone". Otherwise an "ACTION_NAME" broadcast tells other listeners that
						// a device was added.
						if ("first".equals(first)) {
							Intent mainIntent = new Intent(
									BindSheBeiActivity.this,
									ViewMainActivity.class);
							Bundle bundleIntent = new Bundle();
							bundleIntent.putInt("phone", uid);
							mainIntent
									.putExtra(
											"cn.alvotro.smartkits.ViewMain.phone",
											bundleIntent);
							startActivity(mainIntent);
						} else {
							// 发送广播
							Log.i("smartkits", "sendBroadcast");
							Intent mIntent = new Intent("ACTION_NAME");
							sendBroadcast(mIntent);
						}
						// Runs on both success paths, so after a bind the user never returns to
						// this form.
						finish();
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(BindSheBeiActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", udid);
				map.put("nickname", nickname);
				map.put("birthday", birthday);
				map.put("height", height);
				map.put("weight", weight);
				map.put("appellation", appellation);
				map.put("face", face);
				// Maps the UI flag to the server value: boy selected (xingbie 0) sends sex "1",
				// girl selected (xingbie 1) sends "0".
				int sex = 0;
				if (xingbie == 0) {
					sex = 1;
				} else {
					sex = 0;
				}
				map.put("sex", sex + "");
				Log.i("smartkits", map.toString());
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}

	/**
	 * Set from the EditText on confirm before validation, then read by getmap.
	 */
	private String nickname = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.boy:// 男
			// The guard skips repainting when the row is already selected; the order matters
			// because changeColor reads the old xingbie.
			if (xingbie != 0) {
				changeColor();
				xingbie = 0;
			}
			break;

		case R.id.gril:// 女
			if (xingbie != 1) {
				changeColor();
				xingbie = 1;
			}
			break;


		case R.id.upload_img: {// 选择修改头像
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("头像设置");
			// 相册
			builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Makes sure the app's Camera folder exists before the picker opens, since the
					// crop result is later written into that folder.
					File dir = new File(Environment.getExternalStorageDirectory() + "/smartkits/Camera/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_ZOOM);
				}
			});

			builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 拍照
					filepath = Environment.getExternalStorageDirectory()
							+ "/smartkits/Camera/";
					File dir = new File(filepath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// A fixed name, so each photo overwrites the previous temp file; the
					// PHOTO_GRAPH result reads it back through this same field.
					fileName = Environment.getExternalStorageDirectory()
							+ "/smartkits/Camera/" + "temp";
					File file = new File(fileName);

					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (Exception e) {
						}
					}

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT set, the camera writes the full image to the temp file
					// instead of returning it in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, PHOTO_GRAPH);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
		case R.id.tv_setting_shengri:{
			// 初始化Calendar日历对象
					calendar = Calendar.getInstance();
					// 直接创建一个DatePickerDialog对话框实例，并将它显示出来
					DatePickerDialog datePickerDialog = new DatePickerDialog(this,
							new DatePickerDialog.OnDateSetListener() {
						// 绑定监听器
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so picking month index 2, day 5 shows
							// year-03-05; confirm later reads this text back as birthday.
							shengritext.setText(new StringBuilder().append(year)
									.append("-").append(String.format("%02d", monthOfYear+1)).append("-").append(String.format("%02d", dayOfMonth)));
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.setTitle("请选择生日");
					datePickerDialog.show();
					break;
		}

		case R.id.tv_setting_chenghu: {
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, "称呼",
					"确定", "取消", "");
			// Not cancelable, so the dialog closes only through doConfirm or doCancel.
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			// 通过监听器, 调用外部类中的方法, 实现操作
			confirmDialog
					.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							String qita = confirmDialog.text7_com.getText()
									.toString();
							if (qita.equals("") && confirmDialog.selecttext.equals("")) {
								Toast.makeText(BindSheBeiActivity.this, "请输入称呼",
										Toast.LENGTH_LONG).show();
							} else {
								// Typed text wins over the selected option; if both are empty the
								// dialog stays open after the toast.
								if (qita.equals("")) {
									chenghutext.setText(confirmDialog.selecttext);
								} else {
									chenghutext.setText(qita);
								}
								confirmDialog.dismiss();
							}
						}

						@Override
						public void doCancel() {
							confirmDialog.dismiss();
						}
					});
			break;
		}
		// The height row and the weight row both open HeightWeightActivity with the same request
		// code, and one result sets both values.
		case R.id.tv_setting_shenggao: {
			Intent intent = new Intent(this, HeightWeightActivity.class);
			startActivityForResult(intent, HEIGHT_WEIGHT);
			break;
		}

		case R.id.tv_setting_tizhong: {
			// 体重
			Intent intenttizhong = new Intent(this, HeightWeightActivity.class);
			startActivityForResult(intenttizhong, HEIGHT_WEIGHT);
			break;
		}

		case R.id.reset_queren_btn: {
			// 点击确认
			// 昵称 生日 称呼 身高 体重 头像
			nickname = bind_nickname.getText().toString();
			if ("".equals(nickname)) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
				return;
			}
			birthday = shengritext.getText().toString();
			// The placeholder label counts as unset, just like empty text; weight below is checked
			// only for empty text.
			if ("".equals(birthday) || "生日 请设置".equals(birthday)) {
				Toast.makeText(this, "请输入生日", Toast.LENGTH_LONG).show();
				return;
			}
			appellation = chenghutext.getText().toString();
			if ("".equals(appellation) || "称呼 请设置".equals(appellation)) {
				Toast.makeText(this, "请输入称呼", Toast.LENGTH_LONG).show();
				return;
			}
			height = shenggaoText.getText().toString();
			if ("".equals(height) || "身高 请设置".equals(height)) {
				Toast.makeText(this, "请输入身高", Toast.LENGTH_LONG).show();
				return;
			}
			weight = tizhongtext.getText().toString();
			if ("".equals(weight)) {
				Toast.makeText(this, "请输入体重", Toast.LENGTH_LONG).show();
				return;
			}
			// An avatar path is kept only after a successful PNG write, and in that case the
			// upload must finish first so face holds its URL when the bind is sent.
			if (sendRoundFileString != null && sendRoundFileString != "") {
				new Thread(new UploadRunnable()).start();
			} else {
				bindByVolley();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调 获取照片对象；
		if (resultCode == 8) {
			// 判断参数 如果是结果返回 就从8取变量；
			if (resultCode == 8) {
				// Result code 8 is tested before requestCode, so it applies whichever request
				// returned it; the height and weight extras are shown with "cm" and "kg" appended.
				shenggaoText.setText(data.getStringExtra("height") + "cm");
				tizhongtext.setText(data.getStringExtra("weight") + "kg");
			}
		} else {
			switch (requestCode) {
			case PHOTO_GRAPH: // 如果是调用相机程序
				if (resultCode == RESULT_OK) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Rebuilds the file from the path saved when the camera was launched and sends
					// it to the crop step.
					File file = new File(fileName);
					startPhotoZoom(Uri.fromFile(file));
				} else {
					Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
				}
				break;
			case PHOTO_ZOOM: // 调用相册程序
				// A cancelled gallery pick usually returns no intent, and that case is reported
				// here as a cancel.
				if (data == null) {
					Toast.makeText(this, "取消修改头像", Toast.LENGTH_SHORT).show();
					return;
				}
				if (resultCode == RESULT_OK) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Uri uri = data.getData();
					startPhotoZoom(uri);
				} else {
					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case PHOTO_RESOULT:// 调用裁剪程序
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop intent asked for return-data, so the cropped 225x225 bitmap
						// arrives in the "data" extra.
						Bitmap bitmap = extras.getParcelable("data");
						// The preview goes to the image of the selected gender: boy for xingbie 0,
						// girl for 1.
						if (xingbie == 0) {
							boyuserid.setImageBitmap(bitmap);
						} else {
							griluserid.setImageBitmap(bitmap);
						}
						String avatarPath = Environment.getExternalStorageDirectory()
								+ "/smartkits/Camera/touxiang.png";
						File file = new File(avatarPath);
						// This path is what decides, on submit, whether an avatar upload happens
						// first. It is kept only once the file is written.
						sendRoundFileString = null;
						try (FileOutputStream fos = new FileOutputStream(file)) {
							if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
								sendRoundFileString = avatarPath;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (sendRoundFileString == null) {
							Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Sends the image to a crop activity with a 1:1 aspect and a 225x225 output, returned inline
	 * as a bitmap, and routes the result to PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// 调用cropimage
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * Uploads the cropped avatar off the main thread and passes the returned URL to handler in a
	 * Bundle under "photourl". On failure it shows a toast on the UI thread and stops there.
	 */
	public class UploadRunnable implements Runnable {
		public void run() {
			if (sendRoundFileString == null || sendRoundFileString == "")
				return;
			try {
				// 发送请求
				String photoUrl = PostService.getPostByFile(
						sendRoundFileString, update_post_url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("photourl", photoUrl);
				msg.setData(bundle);
				// Hands the URL to the main thread, where handler stores it and starts the bind.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// If getPostByFile throws, the bind request is not sent and the failure is shown.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BindSheBeiActivity.this, "头像上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
	}

	/**
	 * Created with the activity's fields on the main thread, so handleMessage runs there and can
	 * touch views and Volley.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			face = bundle.getString("photourl");
			// face must be set before this call, because getmap reads it while building the bind
			// fields.
			bindByVolley();
		}
	};
}
