/*
 * Runs as a foreground service that keeps an XMPP connection alive, turns incoming message bodies
 * into notifications, and posts the phone's location to the server. onCreate starts the foreground
 * notification, sets XMPPUtil's host and port, creates the packet listener, starts a background
 * handler, registers a receiver for minute ticks and connectivity changes, and starts location
 * updates. Each tick, connectivity change or start command posts to the handler, which re-reads
 * the connection and starts a connect thread when it is down and no other attempt is running.
 * connect registers once, logs in, drains offline messages and announces presence; every message
 * body goes through sendNotification.
 */
package cn.alvotro.smartkits.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.Splash;
import cn.alvotro.smartkits.ViewMainActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service implements BDLocationListener {
    /**
     * Created by handleMessage on its own looper thread; the receiver and onStartCommand post
     * empty messages to it, so it must exist before either can fire.
     */
    private static Handler handler;
    /**
     * True while no connect thread is running; the handler sets it false before starting one and
     * the thread sets it back, so ticks during a slow attempt do not start a second connect.
     */
    private static boolean threadDone = true;
    private XMPPConnection conn;
    private PacketListener mPacketListener;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String username;
    private boolean hasRegisted;
    private BroadcastReceiver receiver;
    private RequestQueue queue;
    /**
     * Set in onCreate and cleared in onDestroy, so a null value means the service is not running.
     */
    public static NotificationService ns = null;
    private LocationClient mLocationClient;
    /**
     * Starts true, so init always starts the location client; later it only decides, per location
     * fix, whether the position is posted.
     */
    private boolean isfather = true;
    private SharedPreferences sharedPre;
    public int uid;

    /**
     * x holds the latitude and y the longitude of the last fix; both stay 0 until the first one
     * arrives.
     */
    public static double x = 0;
    public static double y = 0;

    /**
     * Lets through only packets whose XML contains a complete body element, so mPacketListener
     * sees only packets carrying message text.
     */
    public class BroadCastPacketFilter implements PacketFilter {
        @Override
        public boolean accept(org.jivesoftware.smack.packet.Packet packet) {
            String str = packet.toXML();
            return str.contains("<body>") && str.contains("</body>");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        queue = Volley.newRequestQueue(this);
        shouhuijincheng();
        ns = this;
        sp = getSharedPreferences("info", MODE_PRIVATE);
        editor = sp.edit();
        // The login name is "smartkits" followed by the device id, so every device gets its own
        // account.
        username = "smartkits" + getImei();// 用IMEI作为jid
        Log.i("getImei", username);
        // Host and port are set before handleMessage and keepAlive below, so they are in place
        // before any connection attempt can start.
        XMPPUtil.host = getString(R.string.xmpp_host);
        XMPPUtil.port = getResources().getInteger(R.integer.xmpp_port);
        mPacketListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message ms = (org.jivesoftware.smack.packet.Message) packet;
                sendNotification(ms.getBody());
            }

        };
        // Must run before keepAlive, because the receiver registered there posts straight to the
        // handler created here.
        handleMessage();
        keepAlive();

        sharedPre = getSharedPreferences("user", MODE_PRIVATE);
        init();

        uid = sharedPre.getInt("uid", -1);

    }

    private void init() {
        if (isfather) {
            mLocationClient = new LocationClient(this);
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // Asks for a location fix every 300000 ms, that is every five minutes, in bd09ll
            // coordinates.
            option.setScanSpan(300000);
            // 设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }

    }

    public String getImei() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getDeviceId();
    }

    private void keepAlive() {
        IntentFilter filter = new IntentFilter();
        // Minute ticks retry the connection regularly, and connectivity changes retry it as soon
        // as the network state changes.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing ns first makes the service look stopped to other code while teardown runs.
        ns = null;
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (queue != null) {
            queue.stop();
        }
        XMPPUtil.closeConnection();
        // The receiver is unregistered here, so ticks stop reaching the handler after the service
        // is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start of the service also checks the connection at once instead of waiting for
            // the next tick.
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void handleMessage() {
        HandlerThread handlerThread = new HandlerThread("keep connection");
        handlerThread.setPriority(HandlerThread.MAX_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // The listener is attached again on every message, so a connection object returned
                // by XMPPUtil after a reconnect also gets it.
                conn = XMPPUtil.getConnection();
                conn.addPacketListener(mPacketListener, new BroadCastPacketFilter());
                // Connecting runs on a plain thread so a blocking connect does not hold the
                // handler's looper.
                if (!conn.isConnected() && threadDone) {
                    threadDone = false;
                    new Thread() {
                        @Override
                        public void run() {
                            connect();
                            threadDone = true;
                        }

                    }.start();
                }
            }

        };

    }

    public void connect() {
        conn = XMPPUtil.getConnection();
        hasRegisted = sp.getBoolean("hasRegisted", false);
        try {
            // A failed connect is only logged; the isConnected check below then skips the rest
            // until the next retry.
            conn.connect();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        if (conn.isConnected()) {
            // The flag is saved right after sending the registration packet, without waiting for
            // the server's reply, so registration is tried only once per install.
            if (!hasRegisted) {
                regist();
                editor.putBoolean("hasRegisted", true);
                editor.commit();
            }
            // getUser stays null until a login succeeds, so a connection that is already logged in
            // is not logged in again.
            if (conn.getUser() == null) {
                try {
                    conn.login(username, "123");// 所有用户都用密码‘123’登陆
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Offline messages are fetched before presence is sent, since a server may otherwise
            // push the stored messages itself once the user becomes available.
            getOfflineMessage();
            presenceAvailable();
        }
    }

    public void regist() {
        Registration registration = new Registration();
        registration.setType(IQ.Type.SET);
        // Sends an in-band registration request to the server's service name with the same
        // username and password that connect later uses to log in.
        registration.setTo(conn.getServiceName());
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("username", username);
        attributes.put("password", "123");
        registration.setAttributes(attributes);
        conn.sendPacket(registration);
    }

    public void getOfflineMessage() {
        OfflineMessageManager offlineManager = new OfflineMessageManager(conn);
        try {
            // Each stored message is passed to sendNotification; any exception stops the loop and
            // skips the delete, so the messages stay on the server.
            Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
            while (it.hasNext()) {
                org.jivesoftware.smack.packet.Message message = it.next();
                sendNotification(message.getBody());
            }
            offlineManager.deleteMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the three parsers below, parses the whole string again and returns null when it is not
     * JSON or lacks the key, because getString throws for a missing key.
     */
    private String getLink(String data) {
        String link = null;
        try {
            JSONObject jo = new JSONObject(data);
            link = jo.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return link;
    }

    private String parseJsonTimer(String data) {
        String timer = null;
        try {
            JSONObject jo = new JSONObject(data);
            timer = jo.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timer;
    }

    private String parseJson(String data) {
        String body = null;
        try {
            JSONObject jo = new JSONObject(data);
            body = jo.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private String parseJsonForType(String data) {
        String type = null;
        try {
            JSONObject jo = new JSONObject(data);
            type = jo.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Puts the service in the foreground with notification id 1, whose tap opens Splash.
     */
    public void shouhuijincheng() {
        Notification notification = new Notification(R.drawable.ic_launcher, "瓢虫贝贝安全守护",
                System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, Splash.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This second setAction replaces ACTION_MAIN with the current time, so the intent differs
        // from earlier ones when matched for the pending intent.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("瓢虫贝贝持续定位护航中").setContentText("请勿强制清理").setContentIntent(pendingIntent).build();
        this.startForeground(1, notification);
    }

    /**
     * The caller chooses the id, so the same id passed to closeblueBoothNotification removes this
     * notification again.
     */
    public void openBlueBoothNotification(String msg, int id) {
        Notification.Builder build = new Notification.Builder(this);
        build.setSmallIcon(R.drawable.ic_launcher) // 设置小图标
                .setTicker(msg) // 设置状态栏滚动消息
                .setWhen(System.currentTimeMillis()) // 设置时间发生时间
                .setAutoCancel(true) // 设置点击之后自动消失
                .setContentTitle(getString(R.string.app_name)) // 通知栏主内容部分
                .setContentText(msg); // 通知栏托展主内容部分

        Notification nc = build.getNotification();
        // Plain assignment replaces every flag the builder set, auto-cancel included, leaving only
        // the insistent flag.
        nc.flags = Notification.FLAG_INSISTENT;

        nc.defaults |= Notification.DEFAULT_SOUND;
        nc.defaults |= Notification.DEFAULT_LIGHTS;
        nc.defaults |= Notification.DEFAULT_VIBRATE;
        // 显示通知
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(id, nc);

    }

    public void openNotification(String msg) {

        Notification.Builder build = new Notification.Builder(this);
        build.setSmallIcon(R.drawable.ic_launcher) // 设置小图标
                .setTicker(msg) // 设置状态栏滚动消息
                .setWhen(System.currentTimeMillis()) // 设置时间发生时间
                .setAutoCancel(true) // 设置点击之后自动消失
                .setContentTitle(getString(R.string.app_name)) // 通知栏主内容部分
                .setContentText(msg); // 通知栏托展主内容部分
        Notification nc = build.getNotification();
        // 设置声音、震动、闪光
        nc.defaults |= Notification.DEFAULT_SOUND;
        nc.defaults |= Notification.DEFAULT_LIGHTS;
        nc.defaults |= Notification.DEFAULT_VIBRATE;

        // 显示通知
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id comes from the current time cast to int, so calls in different milliseconds add
        // separate notifications instead of replacing one.
        nm.notify((int) System.currentTimeMillis(), nc);
    }

    public void closeblueBoothNotification(int id) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Cancels every notification this app has posted, not just the ones from
     * openBlueBoothNotification.
     */
    public void closeblueBoothNotificationAll() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @SuppressLint("NewApi")
    public void sendNotification(String notificationStr) {
        Log.i("notificationStr", notificationStr);
        // One day in milliseconds, 86400000.
        long shijiancha = 24 * 3600 * 1000;
        String timer = parseJsonTimer(notificationStr);
        Long timerLong;
        try {
            // The time field is in seconds: "90" becomes 90000 ms. A missing field makes
            // parseJsonTimer return null, and Long.parseLong(null) throws NumberFormatException,
            // so the message is dropped.
            timerLong = Long.parseLong(timer) * 1000;
        } catch (NumberFormatException e) {
            // 没有时间或时间不是数字的消息不处理
            return;
        }
        // 只处理一天之内的消息
        if ((System.currentTimeMillis() - timerLong) <= shijiancha) {
            System.out.println(notificationStr);
            String msg = parseJson(notificationStr);
            String type = parseJsonForType(notificationStr);
            String link = getLink(notificationStr);
            // Type "4" also broadcasts ACTION_EXIT and then goes on to notify like any other
            // message.
            if ("4".equals(type)) {
                Intent mIntent = new Intent("ACTION_EXIT");
                sendBroadcast(mIntent);
            }
            // A message without content triggers no notification, though a type "4" exit broadcast
            // has already been sent.
            if (null != msg) {
                System.out.println("notificationStr" + msg);
                Intent intent = new Intent(this, ViewMainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                // Replacing the action with the current time makes each intent distinct, so the
                // pending intent below, with request code 0 and no flags, is new each time rather
                // than one that still holds an older message's extras.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ntype", type);
                intent.putExtra("link", link);
                intent.putExtra("NOTICE", true);

                PendingIntent pdIntent = PendingIntent.getActivity(this, 0, intent, 0);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    Notification.Builder build = new Notification.Builder(this);
                    build.setContentIntent(pdIntent).setSmallIcon(R.drawable.ic_launcher)
                    // 设置小图标
                            .setTicker(msg) // 设置状态栏滚动消息
                            .setWhen(System.currentTimeMillis()) // 设置时间发生时间
                            .setAutoCancel(true) // 设置点击之后自动消失
                            .setContentTitle(getString(R.string.app_name)) // 通知栏主内容部分
                            .setContentText(msg); // 通知栏托展主内容部分
                    Notification nc = build.getNotification();
                    // Plain assignment keeps only the default sound, without the lights and
                    // vibration used in openNotification.
                    nc.defaults = Notification.DEFAULT_SOUND;

                    // 显示通知
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify((int) System.currentTimeMillis(), nc);
                } else {
                    Notification notify1 = new Notification();
                    notify1.icon = R.drawable.ic_launcher;
                    notify1.tickerText = msg;
                    notify1.when = System.currentTimeMillis();
                    notify1 = Notification.Builder.recoverBuilder(this, notify1).setContentTitle(getString(R.string.app_name)).setContentText(msg).setContentIntent(pdIntent).build();
                    notify1.number = 1;
                    notify1.flags |= Notification.FLAG_AUTO_CANCEL; // FLAG_AUTO_CANCEL
                                                                    // 表明当通知被用户点击时，通知将被清除。
                    // 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify((int) System.currentTimeMillis(), notify1);
                }

            }
        }
    }

    public void presenceAvailable() {
        // Marks the logged-in account as available so the server delivers live messages to it.
        Presence presence = new Presence(Presence.Type.available);
        try {
            conn.sendPacket(presence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {

            final Double geoLat = location.getLatitude();
            final Double geoLng = location.getLongitude();

            // x receives the latitude and y the longitude.
            x = geoLat;
            y = geoLng;
            // Both values are re-read on every fix, so preference changes take effect at the next
            // fix; turning isshowfather off stops the posts but not the location updates.
            isfather = sharedPre.getBoolean("isshowfather", true);
            uid = sharedPre.getInt("uid", -1);
            if (isfather) {
                try {
                    // uid -1 means no stored user, so nothing is posted until one is saved.
                    if (uid != -1) {
                        new VolleyUtil(new VolleyUtil.VolleyCallBack() {

                            @Override
                            public void showToast() {

                            }

                            @Override
                            public void refreshView(String response) {

                            }

                            @Override
                            public Map<String, String> getmap() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("pos_x", "" + String.valueOf(geoLat));
                                // Posts latitude as pos_x and longitude as pos_y, the same
                                // assignment as the static x and y; the server reply is ignored.
                                map.put("pos_y", "" + String.valueOf(geoLng));
                                map.put("master_id", uid + "");
                                return map;
                            }

                        }, getApplicationContext(), queue, getResources().getString(R.string.domain)
                                + "device_changeMasterPos");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("supeng", geoLat + "-" + geoLng);
            }
        }
    }
}
