/*
 * Shows the launch screen, decides how long it stays, and sends the user onward. onCreate reads
 * flags from the "user", "isFirstUse" and "user_loading" preferences, asks the server for the
 * current launch image through loadUrlData, and posts two timed steps. After one second the first
 * step may show the cached image with a skip button and a tappable link; after
 * SPLASH_DISPLAY_LENGHT more, the second step calls gotoshow. The server reply and the background
 * download share the "downloadImage1" preference, stored as "name,status", so a later launch knows
 * which image is on disk and whether it finished. gotoshow picks the next screen and finishes the
 * splash.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.buy.TongxieBuyActivity;
import cn.alvotro.smartkits.setting.ShouShi_Activity;
import cn.alvotro.smartkits.util.NotificationService;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends BaseActivity {
    /**
     * Second-stage delay in milliseconds. onCreate sets it to 0 when a gesture lock is set, on
     * first use, or when no image entry is stored, and refreshView sets it to 0 when the server
     * sends an empty image. The value is read when the inner task is posted, one second in. With
     * the default the user waits 1000 + 3000 = 4000 ms; otherwise about 1000 ms.
     */
    private int SPLASH_DISPLAY_LENGHT = 3000;
    /**
     * First-stage delay before the launch image may be shown.
     */
    private final int SPLASH_DISPLAY_Frist = 1000;
    private boolean isFirstUse;
    private RequestQueue queue;
    private ImageView load_img = null;
    /**
     * "-1" means no link has come from the server, and the image click does nothing until
     * refreshView replaces it.
     */
    private String link_url = "-1";
    private String title = "";
    private String share = "";
    /**
     * Starts as "-1" so the image branch is not blocked before the server replies; only an empty
     * string from the server turns that branch off.
     */
    private String img_url = "-1";
    private static final int TIMEOUT = 10 * 1000;// 超时
    private TextView click_tiaozhuan = null;
    /**
     * Set once the user taps skip or the image, so the timed fallback does not call gotoshow a
     * second time.
     */
    private boolean isgoto = false;
    private boolean isset = false;
    private SharedPreferences sharedPre_User = null;

    /**
     * 启动推送service
     */
    private void startPushService() {
        // The service is started only while NotificationService.ns is null; otherwise nothing is
        // sent.
        if (NotificationService.ns == null) {
            Intent mIntent = new Intent(this, NotificationService.class);
            startService(mIntent);
        }
    }

    /**
     * Preferences file "user_loading", holding the "downloadImage1" entry as "name,status", where
     * status is "down", "ok" or "error".
     */
    private SharedPreferences sharedPre;

    /**
     * Fetches the launch-image record from device_getloading and decides whether a new image must
     * be downloaded. The first delayed task shows whatever is already on disk, so a new image
     * normally appears on a later launch.
     */
    private void loadUrlData() {
        new VolleyUtil(new VolleyUtil.VolleyCallBack() {

            @Override
            public void showToast() {
                // Stops the shared queue whenever VolleyUtil invokes this callback.
                if (queue != null) {
                    queue.stop();
                }
            }

            @Override
            public void refreshView(String response) {

                Log.i("appdebug", response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A non-zero errcode leaves every field at its default. A missing key throws
                    // JSONException, which is swallowed so the splash still continues.
                    int errcode = responseJson.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject jsonObj = responseJson.getJSONObject("data");
                        link_url = jsonObj.getString("link");
                        title = jsonObj.getString("title");
                        share = jsonObj.getString("share");
                        img_url = jsonObj.getString("img");

                        // An empty image means no launch picture. The second delay drops to 0 only
                        // if this runs before the first task posts it.
                        if ("".equals(img_url)) {
                            SPLASH_DISPLAY_LENGHT = 0;
                            return;
                        }

                        String img_name = "";
                        if (!"".equals(img_url)) {
                            // Keeps the last path segment as the image name; for example,
                            // "a/b/pic.jpg" gives "pic.jpg".
                            img_name = img_url.substring(img_url.lastIndexOf("/") + 1,
                                    img_url.length());
                        }
                        String downloadImage1 = sharedPre.getString("downloadImage1", "");
                        String downloadImg = "";
                        if (!"".equals(downloadImage1)) {
                            // The stored value splits into a name and a status; for example,
                            // "pic.jpg,ok" gives "pic.jpg" and "ok".
                            downloadImg = downloadImage1.split(",")[0];
                            String downloadtype = downloadImage1.split(",")[1];
                            if (downloadtype.equals("down")) {
                                // 说明正在下载中
                                return;
                            } else if (downloadtype.equals("error")) {
                                // 下载有错误 重新下载一次
                                downloadImg = "";
                            }
                        }

                        // 当前图片名称和已经下载的图片名称不一样的话 重新下载
                        if (!img_name.equals("1.jpg") && !img_name.equals(downloadImg)) {
                            // Writes "down" and commits before starting, so a run that reads this
                            // entry in the meantime returns early instead of starting a second
                            // download. For example, with "pic.jpg,ok" stored, a server image
                            // "new.jpg" writes "new.jpg,down" and downloads, while "pic.jpg"
                            // downloads nothing.
                            SharedPreferences.Editor editor = sharedPre.edit();
                            editor.putString("downloadImage1", img_name + ","
                                    + "down");
                            editor.commit();

                            // The file is saved under the key name rather than the image name, so
                            // each new image overwrites the same file that getDiskBitmap reads.
                            downloadURL(img_url, img_name, "downloadImage1");
                        }
                    }
                } catch (JSONException e) {
                }
                // 释放volley 资源
                if (queue != null) {
                    queue.stop();
                }
            }

            @Override
            public Map<String, String> getmap() {
                // No request parameters are supplied for this call.
                return null;
            }
        }, getApplicationContext(), queue,
                getResources().getString(R.string.domain) + "device_getloading");
    }

    /**
     * Downloads on a background thread. It writes "name,ok" only when more than 0 bytes arrived,
     * and "name,error" on an empty body or any exception, so the next launch retries.
     */
    public void downloadURL(String down_url, String file_name, final String type) {
        final String file_name_ok = file_name;

        // 检查是否有文件夹
        File updateDir = new File(Environment.getExternalStorageDirectory()
                + "/smartkitsImageLoad");
        // Creates the folder on external storage before any download writes into it.
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }

        // 初始化下载文件对象
        final String down_file = Environment.getExternalStorageDirectory()
                + "/smartkitsImageLoad/"
                + type;// 下载文件的保存路径

        // Network and file work run on a new thread because Android rejects network calls on the
        // main thread. The commit calls here block only this thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    long size = downloadUpdateFile(down_url, down_file);
                    if (size > 0) {
                        SharedPreferences.Editor editor = sharedPre.edit();
                        editor.putString(type, file_name_ok + ","
                                + "ok");
                        editor.commit();
                    } else {
                        SharedPreferences.Editor editor = sharedPre.edit();
                        editor.putString(type, file_name_ok + ","
                                + "error");
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putString(type, file_name_ok + ","
                            + "error");
                    editor.commit();
                }
            }
        }).start();
    }

    /**
     * Streams the URL body into the file, replacing earlier content, and returns the number of
     * bytes written. A 404 throws at once, and for other error statuses getInputStream throws.
     * Connecting and each read time out after 10 seconds.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int downloadCount = 0;// 已经下载好的大小

        InputStream inputStream;
        URL url = new URL(down_url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();

        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        httpURLConnection.getContentLength();
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = httpURLConnection.getInputStream();
            outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
            byte buffer[] = new byte[1024];
            int readsize = 0;

            // Each read returns at most 1024 bytes; for example, a 2500-byte body could arrive as
            // 1024, 1024 and 452, and the method returns 2500.
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小
            }
        } finally {
            // 出错时也关闭流和连接
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return downloadCount;
    }

    /**
     * Loads the cached file for the given key from the image folder. It returns null when the file
     * is missing, and decodeFile also yields null for data it cannot decode.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        String img_path = Environment.getExternalStorageDirectory()
                + "/smartkitsImageLoad/" + pathString;
        try {
            File file = new File(img_path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(img_path);
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Two preference files are used: "user_loading" for the cached image state, and "user" for
        // the login and gesture-lock flags.
        sharedPre = getSharedPreferences("user_loading", MODE_PRIVATE);
        sharedPre_User = getSharedPreferences("user", MODE_PRIVATE);

        isset = sharedPre_User.getBoolean("issetShoushi", false); // 是否已经设置了手势密码
        if (isset) { // 如果已设置了手势密码
            // With a gesture lock the image is skipped and the splash moves on right after the
            // first second.
            SPLASH_DISPLAY_LENGHT = 000;
        }
        // 是否第一次登录
        isFirstUse = getSharedPreferences("isFirstUse", MODE_WORLD_READABLE).getBoolean("isFirstUse", true);
        if (isFirstUse) {
            SPLASH_DISPLAY_LENGHT = 000;
        }
        String downloadImage1 = sharedPre.getString("downloadImage1", ""); // 服务器的启动图片
        if ("".equals(downloadImage1)) {// 如果没有启动图片的话
            SPLASH_DISPLAY_LENGHT = 000;
        }

        // The queue must exist before loadUrlData, which hands it to VolleyUtil.
        queue = Volley.newRequestQueue(this);
        loadUrlData();
        startPushService();


        load_img = (ImageView) findViewById(R.id.load_img);
        click_tiaozhuan = (TextView) findViewById(R.id.click_tiaozhuan);

        // Captured now, so the first task checks whether an image entry existed before this
        // launch's request could change it.
        final String downloadImage1str = downloadImage1;

        // 延迟显示启动图片，之后跳转主页面
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The image and buttons appear only when four things hold: no gesture lock, no
                // empty image from the server, not the first use, and an image entry existed at
                // start.
                if ((!isset) && (!"".equals(img_url)) && (!isFirstUse) && (!"".equals(downloadImage1str))) {
                    String img1 = sharedPre.getString("downloadImage1", "");
                    if ("".equals(img1)) {
                        load_img.setImageResource(R.drawable.life);
                    } else {
                        // Only a finished "ok" download is shown from disk; "down" or "error"
                        // falls back to the bundled drawable.
                        if (img1.split(",")[1].equals("ok")) {
                            load_img.setImageBitmap(getDiskBitmap("downloadImage1"));
                        } else {
                            load_img.setImageResource(R.drawable.life);
                        }
                    }

                    click_tiaozhuan.setVisibility(View.VISIBLE);

                    click_tiaozhuan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isgoto = true;
                            gotoshow();// 调到主页面
                        }
                    });
                    // Tapping the image opens the link page with request code 11, and
                    // onActivityResult then continues with gotoshow.
                    load_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!"-1".equals(link_url)) {
                                isgoto = true;
                                Intent intent = new Intent(Splash.this,
                                        TongxieBuyActivity.class);
                                intent.putExtra("clothurl", link_url);
                                intent.putExtra("title", title);
                                intent.putExtra("share", share);
                                startActivityForResult(intent, 11);
                            }
                        }
                    });
                }

                // The delay is read here, one second after onCreate, so a server reply that
                // arrived earlier can still shorten it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isgoto) { // 防止点击之后还调用下面的页面
                            gotoshow();// 调到主页面
                        }
                    }
                }, SPLASH_DISPLAY_LENGHT);
            }
        }, SPLASH_DISPLAY_Frist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        gotoshow();

    }

    /**
     * Chooses the next screen in this order: the guide on first use, MainActivity when no uid is
     * stored, the gesture screen when a lock is set, and ViewMainActivity otherwise. It then
     * clears the first-use flag and finishes the splash. It can be reached from the timer, the
     * skip button or onActivityResult.
     */
    private void gotoshow() {
        SharedPreferences preferences = getSharedPreferences("isFirstUse", MODE_WORLD_READABLE);
        // 判断是否是第一次登录应用
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) { // 新手介绍
            Intent mainIntent = new Intent(Splash.this, GuideViewActivity1.class);
            startActivity(mainIntent);
        } else {

            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            int useruid = user.getInt("uid", -1);
            boolean issetShoushi = user.getBoolean("issetShoushi", false);
            if (useruid == -1) { // 根据用户登录的UID来判断用户是否登录
                Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                startActivity(mainIntent);
            } else if (issetShoushi) {// 如果开启手势解锁
                Intent setIntent = new Intent(Splash.this, ShouShi_Activity.class);
                setIntent.putExtra("isset", "no");
                startActivity(setIntent);
            } else {
                Intent mainIntent = new Intent(Splash.this, ViewMainActivity.class);
                startActivity(mainIntent);
            }
        }

        // 标记用户已经进入过主程序
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstUse", false);
        editor.commit();

        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so pending requests are no longer dispatched for a destroyed screen.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
