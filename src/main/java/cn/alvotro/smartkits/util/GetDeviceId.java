/*
 * Builds a device identifier by joining the IMEI, ANDROID_ID and four Build fields and hashing the
 * result with MD5 into uppercase hex.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * 手机唯一标识：IMEI、ANDROID_ID 与机型信息合在一起取 MD5
 */
public class GetDeviceId {

	private Context context;

	public GetDeviceId(Context context) {
		this.context = context;
	}

	public String getCombinedId() {
		// Stays empty if the telephony call throws, for example without permission.
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String concatenation turns a null IMEI or ANDROID_ID into the text "null".
		String longId = imei + androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(longId.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff makes the byte non-negative so %02X prints two digits, e.g. -1 becomes
				// "FF"; 16 bytes give 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails the unhashed joined string is returned instead.
			return longId;
		}
	}
}
