/*
 * Scans a device QR code from the camera preview and looks the device up on the server. The
 * surface callbacks and onResume open the camera once a preview surface exists, and onPreviewFrame
 * decodes frames until a code is found. getDeviceByVolley then posts it with the saved uid while
 * the decoding flag blocks further frames. A good reply opens one of two bind pages; any failure
 * lets restartScan re-enable scanning after two seconds.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: 打开相机, 在预览帧里识别设备二维码, 向服务器查询该设备;
 * 设备还没有监护人时进入绑定页 BindSheBeiActivity, 已有监护人时进入申请加入页 BindShebeiActivity2.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera at once or must wait for the callback.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private Camera.Size previewSize;
	// 已识别出二维码, 等待服务器回复时不再识别
	private boolean decoding = false;
	private QRCodeReader reader = new QRCodeReader();
	private Handler handler = new Handler();
	private RequestQueue queue;
	private String post_url;
	private int uid;
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("扫一扫");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		// 登录后还没有设备时为 "first"
		first = getIntent().getStringExtra("first");
		// Holds -1 when no account is saved.
		uid = getSharedPreferences("user", MODE_PRIVATE).getInt("uid", -1);
		queue = Volley.newRequestQueue(this);
		post_url = getResources().getString(R.string.domain) + "device_getDeviceByCode";
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the surface does not exist yet, so the camera is opened from
		// surfaceCreated instead.
		if (hasSurface) {
			openCamera();
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
		// With a live surface the callback stays registered so surfaceDestroyed can still reset
		// hasSurface.
		if (!hasSurface) {
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending restartScan reset so it cannot run after the page is gone.
		handler.removeCallbacksAndMessages(null);
		if (queue != null)
			queue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		// Both onResume and surfaceCreated can reach this; an already open camera is kept as is.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The preview size is read once here, and onPreviewFrame uses it to interpret every
			// frame's bytes.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(surfaceHolder);
			// The rotation affects only the on-screen preview; the bytes handed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened before the failure so a later openCamera starts again
			// from scratch.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每一帧预览(NV21, 前 width*height 字节为亮度)里找二维码 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoding || data == null) {
			return;
		}
		String code = null;
		try {
			// Decodes the whole frame from (0,0) without mirroring; a 640x480 preview gives 307200
			// luminance bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
					previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
			code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		} finally {
			// Resetting in finally clears the reader's state whether decoding succeeded or threw.
			reader.reset();
		}
		if (code != null) {
			// Set before the request, so frames arriving during the network call are ignored and
			// one code yields one lookup.
			decoding = true;
			getDeviceByVolley(code);
		}
	}

	/** 查询失败后隔一会儿再继续识别, 以免同一个码反复提交 */
	private void restartScan() {
		// The Runnable runs on the main-thread Handler after 2000 ms and only clears the flag; the
		// camera keeps delivering frames in the meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				decoding = false;
			}
		}, 2000);
	}

	public void getDeviceByVolley(final String code) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
				Toast.makeText(CaptureActivity.this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
				// A network failure also re-enables scanning, after the same delay.
				restartScan();
			}

			@Override
			public void refreshView(String response) {
				Log.i("smartkits", response);
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.getInt("errcode") == 0) {
						JSONObject data = responseJson.getJSONObject("data");
						Intent intent;
						// hasparent is compared as a string, so any value other than "0" leads to
						// the join page.
						if ("0".equals(data.getString("hasparent"))) {
							// 还没有监护人: 第一位家长绑定
							intent = new Intent(CaptureActivity.this, BindSheBeiActivity.class);
							// "first" is passed on unchanged to whichever page opens, and is null
							// when the scanner was started without it.
							intent.putExtra("first", first);
							intent.putExtra("period", data.getString("period"));
							intent.putExtra("shebeiId", data.getString("id"));
						} else {
							// 已有监护人: 申请加入
							intent = new Intent(CaptureActivity.this, BindShebeiActivity2.class);
							intent.putExtra("first", first);
							intent.putExtra("nickname", data.getString("nickname"));
							intent.putExtra("face", data.getString("face"));
							intent.putExtra("sex", data.getString("sex"));
							intent.putExtra("shebeiId", data.getString("id"));
						}
						startActivity(intent);
						// Finishing keeps back navigation from returning to the scanner after a
						// match.
						finish();
					} else {
						Toast.makeText(CaptureActivity.this, responseJson.getString("msg"),
								Toast.LENGTH_SHORT).show();
						restartScan();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is only logged, then scanning resumes.
					restartScan();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				// master_id is the saved uid as text, and device_code is the decoded string
				// exactly as read.
				map.put("master_id", uid + "");
				map.put("device_code", code);
				return map;
			}
		}, getApplicationContext(), queue, post_url);
	}
}
