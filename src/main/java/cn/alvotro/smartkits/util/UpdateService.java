/*
 * Downloads an update package in the background while showing progress in the status bar, then
 * hands the file to the package installer. A start intent carries the directory, app name and URL;
 * onStartCommand prepares the target file, posts the first notification and starts a worker
 * thread. The thread runs downloadUpdateFile, which streams into FileUtil.updateFile and refreshes
 * the shared RemoteViews in steps of two percent, then reports the outcome to a Handler made in
 * createThread. createNotification must run before the download starts, because downloadUpdateFile
 * writes to the notification and contentView fields it sets up.
 */
package cn.alvotro.smartkits.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ViewMainActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static final int DOWN_ERROR = 0;// 下载失败
	private static final int DOWN_OK = 1;// 下载成功
	/**
	 * One id is used for every notify and cancel call, so progress, failure and the final cancel
	 * all replace the same status-bar entry.
	 */
	private int notification_id = 0;
	/**
	 * Applied to both the connect and the read timeout, in milliseconds, so 10 seconds each.
	 */
	private static final int TIMEOUT = 10 * 1000;// 超时时间
	private String down_url;
	private String downloadDir;
	private String app_name;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private Notification notification;
	private Notification.Builder builder;
	
	RemoteViews contentView;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("update service onStartCommand", "1");
		// The default return value lets the system restart the service with a null intent; this
		// check then skips all work.
		if(intent != null){
			downloadDir = intent.getStringExtra("downloadDir");
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("url");
			Log.i("get intent string extra", downloadDir+" "+app_name+" "+down_url);
			FileUtil.createFile(app_name, downloadDir);
			createNotification();
			createThread();
		}
		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * 开启下载线程
	 */
	public void createThread() {
		// Bound to the thread that calls createThread (the main thread when reached from
		// onStartCommand), so DOWN_OK and DOWN_ERROR are handled there rather than on the download
		// thread.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					// 启动安装
					notificationManager.cancel(notification_id);
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The package-archive MIME type sends the file URI to the installer;
					// FLAG_ACTIVITY_NEW_TASK is required because a Service has no task of its own.
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					startActivity(intent);
					stopSelf();
					break;
				case DOWN_ERROR:
					// builder.getNotification builds a new Notification without the custom
					// progress view, which was only set on the notification field, so the failure
					// entry shows the standard layout with this text.
					builder.setContentText("下载失败");
					notificationManager.notify(notification_id, builder.getNotification());
					stopSelf();
					break;
				default:
					stopSelf();
					break;
				}
			}
		};
		// Filled in once on whichever branch runs, so this one Message is sent only once.
		final Message message = new Message();
		
		// 开启一个线程下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					// A zero return means no bytes arrived; that case and any exception both lead
					// to DOWN_ERROR.
					if (downloadUpdateFile(down_url, FileUtil.updateFile.toString()) > 0) {
						message.what = DOWN_OK;						
						handler.sendMessage(message);
					} else {
						// 空文件也是下载失败
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}				
			}
		}).start();
	}
	
	/**
	 * 创建通知栏
	 */
	@SuppressLint("NewApi")
	public void createNotification() {
	    notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    builder = new Notification.Builder(this)
	    .setContentTitle("开始下载")
        .setContentText ("开始下载")
        .setSmallIcon(R.drawable.ic_launcher)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(getString(R.string.app_name));
        notification = builder.getNotification();
        // Sound plays only for this first notify; downloadUpdateFile clears defaults before its
        // progress updates so they stay silent.
        notification.defaults = Notification.DEFAULT_SOUND;
        
        // The custom layout holds the title, percent text and a 0 to 100 progress bar that
        // downloadUpdateFile updates in place.
        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        try {
			contentView.setTextViewText(R.id.notificationTitle, "正在下载");
			contentView.setTextViewText(R.id.notificationPercent, "0%");
		} catch (Exception e) {
			e.printStackTrace();
		}
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
	    notification.contentView = contentView;
	    updateIntent = new Intent(this, ViewMainActivity.class);
		// With SINGLE_TOP, tapping the entry reuses a ViewMainActivity already on top instead of
		// stacking another.
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
	    notificationManager.notify(notification_id, notification);
	}
	
	/**
	 * 下载更新文件
	 * 
	 * @return 已下载的字节数
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		// Progress is reported in steps of this many percent, which limits how often the
		// notification is re-posted.
		int down_step = 2;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经通知的进度百分比

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// 获取下载文件的size
		totalSize = httpURLConnection.getContentLength();
		// Only 404 is rejected here; other error statuses make getInputStream throw, which also
		// ends in DOWN_ERROR.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = httpURLConnection.getInputStream();
			os = new FileOutputStream(file, false);
			int readsize = 0;
			byte[] buffer = new byte[1024];

			// Cleared so the many progress notifies below do not replay the start sound.
			notification.defaults = 0;
			
			while ((readsize = is.read(buffer)) != -1) {
				os.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/**
				 * 每次增长2%
				 */
				if (updateCount == 0
						|| totalSize > 0 && (downloadCount * 100L / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
				    notificationManager.notify(notification_id, notification);
				}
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
		// Counts the bytes actually written, independent of totalSize.
		return downloadCount;
	}

}
