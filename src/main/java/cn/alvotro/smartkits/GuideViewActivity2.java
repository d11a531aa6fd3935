/*
 * Builds three guide pages in a ViewPager, then asks the server for their configuration through
 * VolleyUtil. The callback stores each page's link, title, share text and short image, and starts
 * a background thread for any new banner image. Download records live in the "user_download"
 * preferences, which showViewPager hands to the adapter, so images fetched during one visit show
 * up after the next rebuild. onPause recycles the page bitmaps and detaches the adapter; each
 * later onResume rebuilds it, returns to the last opened page and reloads the configuration.
 * onDestroy turns unfinished downloads into errors so they are retried next time.
 */
package cn.alvotro.smartkits;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.ViewPagerAdapter;
import cn.alvotro.smartkits.buy.TongxieBuyActivity;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager with three pages. The pages are shoes, clothes and watch. Each
 * page's banner image is downloaded to external storage, and its progress is tracked in
 * "user_download" under downloadImage1..3 as "name,state", where state is down, ok or error.
 */
public class GuideViewActivity2 extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	private View view1, view2, view3;
	private ImageView safe_leftj, safe_rightj;
	private RequestQueue queue;
	private SharedPreferences sharedPre;
	private int currentIndex;
	/**
	 * False until the first onResume has run, so that resume skips the rebuild onCreate has
	 * already done.
	 */
	private Boolean Ischuli = false;
	/**
	 * Page index set in onClick before another activity starts, and onResume scrolls back to it.
	 * It keeps its old value, 0 at first, when the activity is paused any other way.
	 */
	int returnPage = 0;
	/**
	 * "-1" means the configuration has not yet filled this link, and onClick ignores taps on the
	 * page. An empty link opens the local page activity instead of the shop activity.
	 */
	private String shoes_url = "-1";
	private String cloth_url = "-1";
	private String watch_url = "-1";

	private String shoes_title = "";
	private String cloth_title = "";
	private String watch_title = "";

	private String shoes_share = "";
	private String cloth_share = "";
	private String watch_share = "";

	private String shoes_short_img = "";
	private String cloth_short_img = "";
	private String watch_short_img = "";
	/**
	 * 10 seconds, used as both the connect and the read timeout in downloadUpdateFile.
	 */
	private static final int TIMEOUT = 10 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_guide);
		// Assigned first because initView reads the download records through showViewPager, and
		// the network callback and download threads write to it.
		sharedPre = getSharedPreferences("user_download", MODE_PRIVATE);
		// 实例化一个请求队列对象
		queue = Volley.newRequestQueue(this);
		// The request is asynchronous, so the views are built before any data arrives. initView
		// must run before initData, which uses the pager, list and adapter that initView creates.
		loadUrlData();
		initView();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// 获取生活页配置（链接、标题、分享信息和图片）
	private void loadUrlData() {
		// getmap returns null and showToast does nothing; only refreshView, which parses the
		// response string, does work here.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {
			}

			// 根据返回数据处理UI
			@Override
			public void refreshView(String response) {
				Log.i("kitlog", response);
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					String img_url;
					// Only errcode 0 applies data. Array entries 0, 1 and 2 fill the shoes, cloth
					// and watch fields, and further entries are ignored. A JSONException is logged
					// and stops parsing but keeps the fields already set.
					if (errcode == 0) {
						JSONArray jsondataArr = responseJson
								.getJSONArray("data");
						if (jsondataArr != null && jsondataArr.length() > 0) {
							for (int i1 = 0; i1 < jsondataArr.length(); i1++) {
								JSONObject jsonObj = jsondataArr
										.getJSONObject(i1);
								if (i1 == 0) {
									shoes_url = jsonObj.getString("link");
									shoes_title = jsonObj.getString("title");
									shoes_share = jsonObj.getString("share");
									shoes_short_img = jsonObj
											.getString("short_img");

									img_url = jsonObj.getString("img");
									// Keeps the text after the last slash, e.g. "a/b/pic9.jpg"
									// gives "pic9.jpg". With no slash, lastIndexOf is -1 and the
									// whole string is kept.
									String img_name = img_url.substring(
											img_url.lastIndexOf("/") + 1,
											img_url.length());

									String downloadImg = "";
									// 读取本地保存的图片id
									String downloadImage1 = sharedPre
											.getString("downloadImage1", "");
									if (!"".equals(downloadImage1)) {
										// Splitting "pic9.jpg,ok" gives the name "pic9.jpg" and
										// the state "ok".
										downloadImg = downloadImage1.split(",")[0];// 下载的图片标识
										String downloadtype = downloadImage1
												.split(",")[1];// 下载状态
										if (downloadtype.equals("down")) {
											// A download still marked down is not started a second
											// time. This skips only the image step, because the
											// link fields above are already set.
											continue;
										} else if (downloadtype.equals("error")) {
											// Clearing the name after an error makes the same
											// image count as new, so it is downloaded again.
											downloadImg = "";
										}
									}
									// 服务器上不是默认图片，并且和本地下载的图片不是同一张时才下载
									if (!img_name.equals("1.jpg")
											&& !img_name.equals(downloadImg)) {
										// The down mark is committed before the thread starts, so
										// a configuration load arriving in the meantime takes the
										// continue branch instead of starting a parallel download.
										SharedPreferences.Editor editor = sharedPre
												.edit();
										editor.putString("downloadImage1",
												img_name + ",down");
										editor.commit();
										// The preference key doubles as the file name, so the file
										// is smartkitsImage/downloadImage1 and a newer image
										// overwrites the older one.
										downloadURL(img_url, img_name,
												"downloadImage1");
									}
								} else if (i1 == 1) {
									cloth_url = jsonObj.getString("link");
									cloth_title = jsonObj.getString("title");
									cloth_share = jsonObj.getString("share");
									cloth_short_img = jsonObj
											.getString("short_img");

									img_url = jsonObj.getString("img");
									String img_name = img_url.substring(
											img_url.lastIndexOf("/") + 1,
											img_url.length());

									String downloadImg = "";
									// 读取本地保存的图片id
									String downloadImage2 = sharedPre
											.getString("downloadImage2", "");

									if (!"".equals(downloadImage2)) {
										downloadImg = downloadImage2.split(",")[0];// 下载的图片标识
										String downloadtype = downloadImage2
												.split(",")[1];// 下载状态
										if (downloadtype.equals("down")) {
											continue;
										} else if (downloadtype.equals("error")) {
											downloadImg = "";
										}
									}

									// 服务器上不是默认图片，并且和本地下载的图片不是同一张时才下载
									if (!img_name.equals("2.jpg")
											&& !img_name.equals(downloadImg)) {
										SharedPreferences.Editor editor = sharedPre
												.edit();
										editor.putString("downloadImage2",
												img_name + ",down");
										editor.commit();
										downloadURL(img_url, img_name,
												"downloadImage2");
									}
								} else if (i1 == 2) {
									watch_url = jsonObj.getString("link");
									watch_title = jsonObj.getString("title");
									watch_share = jsonObj.getString("share");
									watch_short_img = jsonObj
											.getString("short_img");

									img_url = jsonObj.getString("img");
									String img_name = img_url.substring(
											img_url.lastIndexOf("/") + 1,
											img_url.length());

									String downloadImg = "";
									// 读取本地保存的图片id
									String downloadImage3 = sharedPre
											.getString("downloadImage3", "");

									if (!"".equals(downloadImage3)) {
										downloadImg = downloadImage3.split(",")[0];// 下载的图片标识
										String downloadtype = downloadImage3
												.split(",")[1];// 下载状态
										if (downloadtype.equals("down")) {
											continue;
										} else if (downloadtype.equals("error")) {
											downloadImg = "";
										}
									}
									// 服务器上不是默认图片，并且和本地下载的图片不是同一张时才下载
									if (!img_name.equals("3.jpg")
											&& !img_name.equals(downloadImg)) {
										SharedPreferences.Editor editor = sharedPre
												.edit();
										editor.putString("downloadImage3",
												img_name + ",down");
										editor.commit();
										downloadURL(img_url, img_name,
												"downloadImage3");
									}
								}
							}
						}
					} else {
						// Any errcode other than 0 only shows the server's msg. The link fields
						// keep their previous values, so pages still at "-1" stay unclickable.
						String msg = responseJson.getString("msg");
						Toast.makeText(GuideViewActivity2.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				return null;
			}
		}, getApplicationContext(), queue, getResources().getString(
				R.string.domain) + "device_getLiveConfig");

	}

	@Override
	protected void onDestroy() {
		// A record left at down would make every later loadUrlData skip that image, so it becomes
		// error here and is retried. A download thread that is still running may later overwrite
		// it with ok or error.
		SharedPreferences.Editor editor = sharedPre.edit();

		// 未完成的下载标记为失败
		String downloadImage1 = sharedPre.getString("downloadImage1", "");
		if (!"".equals(downloadImage1)) {
			String type = downloadImage1.split(",")[1];// 下载状态
			String imageName = downloadImage1.split(",")[0];// 下载的图片标识
			if (type.equals("down")) {
				editor.putString("downloadImage1", imageName + ",error");
			}
		}

		String downloadImage2 = sharedPre.getString("downloadImage2", "");
		if (!"".equals(downloadImage2)) {
			String type = downloadImage2.split(",")[1];
			String imageName = downloadImage2.split(",")[0];// 下载的图片标识
			if (type.equals("down")) {
				editor.putString("downloadImage2", imageName + ",error");
			}
		}

		String downloadImage3 = sharedPre.getString("downloadImage3", "");
		if (!"".equals(downloadImage3)) {
			String type = downloadImage3.split(",")[1];
			String imageName = downloadImage3.split(",")[0];// 下载的图片标识
			if (type.equals("down")) {
				editor.putString("downloadImage3", imageName + ",error");
			}
		}
		editor.commit();

		if (queue != null) {
			// Stops the request queue's dispatchers as the activity goes away.
			queue.stop();
		}
		super.onDestroy();
	}

	private void initData() {
		// The three pages are added after the adapter was built in showViewPager and before it is
		// attached to the pager.
		viewPager.setOnPageChangeListener(this);

		// 初始化页面
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// 设置adapter
		viewPager.setAdapter(vpAdapter);

	}

	private void initView() {
		safe_leftj = (ImageView) findViewById(R.id.safe_leftj);
		safe_rightj = (ImageView) findViewById(R.id.safe_rightj);

		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.life_guide_view01, null);
		view2 = mLi.inflate(R.layout.life_guide_view02, null);
		view3 = mLi.inflate(R.layout.life_guide_view03, null);

		// 衣服
		RelativeLayout life2 = (RelativeLayout) view2.findViewById(R.id.life2);
		// All three page containers share onClick, which tells them apart by view id.
		life2.setOnClickListener(this);
		// 鞋
		RelativeLayout life1 = (RelativeLayout) view1.findViewById(R.id.life1);
		life1.setOnClickListener(this);
		// 手表
		RelativeLayout life3 = (RelativeLayout) view3.findViewById(R.id.life3);
		life3.setOnClickListener(this);

		// Fades from 10% to full opacity over 700 ms and repeats forever. The same instance is set
		// on both arrow images.
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(700);

		// 开始动画
		safe_leftj.setAnimation(alphaAnimation);
		// 开始动画
		safe_rightj.setAnimation(alphaAnimation);

		// viewPager and views must exist before showViewPager and initData use them.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		// 初始化adapter
		showViewPager();

	}

	private void showViewPager() {
		String downloadImage1 = sharedPre.getString("downloadImage1", "");
		String downloadImage2 = sharedPre.getString("downloadImage2", "");
		String downloadImage3 = sharedPre.getString("downloadImage3", "");
		// The adapter gets the three "name,state" records as stored; each may be an empty string
		// before any download.
		vpAdapter = new ViewPagerAdapter(views, this, downloadImage1,
				downloadImage2, downloadImage3);
	}

	@Override
	protected void onResume() {
		// Later resumes rebuild, because onPause dropped the adapter and recycled its bitmaps.
		// Fresh records are read, the last page is restored and the configuration is fetched again
		// so that changed images can be downloaded.
		if (Ischuli == true) {
			showViewPager();
			viewPager.setAdapter(vpAdapter);
			viewPager.setCurrentItem(returnPage);
			loadUrlData();
		}
		Ischuli = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the bitmaps while the activity is hidden, then detaches the adapter so the
		// pager holds no reference to it.
		clearall();
		vpAdapter = null;
		viewPager.setAdapter(null);
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 400x50 gives sx 2.0
	 * and sy 0.5. The last argument of createBitmap turns on filtering.
	 */
	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {

		// 图片源
		Bitmap bmp = bm;

		// 获得图片的宽高
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// 计算缩放比例
		float sx = (float) newWidth / width;
		float sy = (float) newHeight / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postScale(sx, sy);

		// 得到新的图片
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return bm;
	}

	public void clearall() {
		// The null check makes a second call do nothing, as when onClick clears and onPause then
		// calls again.
		if (vpAdapter != null) {
			for (int lp = 0; lp < views.size(); lp++) {
				View view = views.get(lp);
				// Each page's ImageView, found by the adapter id at the same index, is cleared
				// before its bitmap is recycled, so no view is left drawing a recycled bitmap.
				ImageView imageview = (ImageView) view.findViewById(vpAdapter.imageViews[lp]);
				imageview.setImageBitmap(null);
			}
			for (int lp = 0; lp < vpAdapter.bitmaps.size(); lp++) {
				Bitmap bitmap = vpAdapter.bitmaps.get(lp);
				if (bitmap != null && !bitmap.isRecycled()) {
					// Logs each bitmap's size in bytes before recycling it.
					Log.i("kitlog", bitmap.getByteCount() + "");
					bitmap.recycle();
				}
			}
			// Once the list and the adapter are dropped, later calls do nothing until onResume
			// builds a new adapter.
			vpAdapter.bitmaps = null;
			vpAdapter = null;
		}
	}

	Animation alphaAnimation;

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case ignores taps until its link is loaded, frees the bitmaps and remembers the
		// page for onResume. It then opens the local page activity for an empty link, and
		// otherwise the shop activity with the link under a page-specific key plus title, share
		// and short_img.
		switch (v.getId()) {
		case R.id.life1: // 鞋
			if ("-1".equals(shoes_url)) {
				return;
			}
			// 清理图片资源
			clearall();
			returnPage = 0;
			if ("".equals(shoes_url)) {
				intent = new Intent(GuideViewActivity2.this,
						TongxieActivity.class);
				intent.putExtra("url", shoes_url);
			} else {
				intent = new Intent(GuideViewActivity2.this,
						TongxieBuyActivity.class);
				intent.putExtra("shoesurl", shoes_url);
				intent.putExtra("title", shoes_title);
				intent.putExtra("share", shoes_share);
				intent.putExtra("short_img", shoes_short_img);
			}
			startActivity(intent);
			break;
		case R.id.life2:// 衣服
			if ("-1".equals(cloth_url)) {
				return;
			}
			// 清理图片资源
			clearall();
			returnPage = 1;
			if ("".equals(cloth_url)) {
				intent = new Intent(GuideViewActivity2.this,
						YifuActivity.class);
				intent.putExtra("url", cloth_url);
			} else {
				intent = new Intent(GuideViewActivity2.this,
						TongxieBuyActivity.class);
				intent.putExtra("clothurl", cloth_url);
				intent.putExtra("title", cloth_title);
				intent.putExtra("share", cloth_share);
				intent.putExtra("short_img", cloth_short_img);
			}
			startActivity(intent);
			break;
		case R.id.life3:// 手表
			if ("-1".equals(watch_url)) {
				return;
			}
			// 清理图片资源
			clearall();
			returnPage = 2;
			if ("".equals(watch_url)) {
				intent = new Intent(GuideViewActivity2.this,
						shoubiaoActivity.class);
				intent.putExtra("url", watch_url);
			} else {
				intent = new Intent(GuideViewActivity2.this,
						TongxieBuyActivity.class);
				intent.putExtra("watchurl", watch_url);
				intent.putExtra("title", watch_title);
				intent.putExtra("share", watch_share);
				intent.putExtra("short_img", watch_short_img);
			}
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int[] pics = { R.drawable.life, R.drawable.life2, R.drawable.life3 };
	public int[] imageViews = { R.id.imageView1, R.id.imageView2,
			R.id.imageView3 };
	private int[] pics2 = { R.drawable.xieguang, R.drawable.yifuguang,
			R.drawable.shoubiao };

	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, e.g. 720x1280 takes about 1.8
		// MB rather than 3.7 MB.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null if the data cannot be decoded, and that null goes back to the
		// caller. A failed close is ignored, because the bitmap has already been read.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;

	}

	// 提交下载链接与下载文件地址，下载文件
	public void downloadURL(String down_url, final String file_name,
			final String type) {
		// The folder is created on the calling thread; the transfer itself runs on a new thread so
		// the UI is not blocked.
		File updateDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + "smartkitsImage");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}

		final String down_url0 = down_url;
		final String down_file = Environment.getExternalStorageDirectory()
				+ "/" + "smartkitsImage" + "/" + type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long downsize = downloadUpdateFile(down_url0, down_file);
					// Only a positive byte count records ok. A transfer of zero bytes leaves the
					// record at down until onDestroy marks it error.
					if (downsize > 0) {
						SharedPreferences.Editor editor = sharedPre.edit();
						editor.putString(type, file_name + ",ok");
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					SharedPreferences.Editor editor = sharedPre.edit();
					editor.putString(type, file_name + ",error");
					editor.commit();
				}
			}
		}).start();
	}

	// 真正实现下载
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int downloadCount = 0;// 已经下载好的大小

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// 获取下载文件的size
		httpURLConnection.getContentLength();
		// Only 404 throws here. For other status codes of 400 and above, getInputStream throws an
		// IOException.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = httpURLConnection.getInputStream();
			// false overwrites any earlier file instead of appending to it.
			os = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;

			while ((readsize = is.read(buffer)) != -1) {
				os.write(buffer, 0, readsize);
				// E.g. a 2500-byte image could arrive as reads of 1024, 1024 and 452, which total
				// 2500.
				downloadCount += readsize;// 时时获取下载到的大小
			}
		} finally {
			// 出错时也关闭流和连接
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
		// The caller uses this count to choose between recording ok and leaving the record at
		// down.
		return downloadCount;
	}
}
