/*
 * Keeps the Wi-Fi and telephony services in static fields set in onCreate and reads the MAC
 * address and device id from them.
 */
package cn.alvotro.smartkits.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyApplication extends Application {

    /**
     * Filled in onCreate, which runs before any activity starts, so getMacAddr and getImei need
     * the application to have been created first.
     */
    private static WifiManager wifi;
    private static TelephonyManager mTelephonyManager;

    /**
     * 因为Application类本身会始终存在于系统当中，所以用Application来保存全局变量是非常方便的。
     * 每个Activity都可以从 Application这里取得全局变量。
     */

    @Override
    public void onCreate() {
        super.onCreate();

        // 全局变量
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    }

    public String getMacAddr() {
        WifiInfo info = wifi.getConnectionInfo();
        Log.i("mac address", info.getMacAddress());
        return info.getMacAddress();
    }

    public String getImei() {
        return mTelephonyManager.getDeviceId();
    }

}
