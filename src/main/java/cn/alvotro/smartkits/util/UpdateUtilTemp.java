/*
 * Builds update URLs from a domain string resource and reads the installed version code and name
 * of the cn.alvotro.smartkits package; the Context passed to the constructor supplies both the
 * resources and the package manager.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.alvotro.smartkits.R;

public class UpdateUtilTemp {

	public String UPDATE_SAVENAME = "tempdome1.apk";
	public String domain;
	public Context context;

	public String getApkUrl() {
		// The resource value is appended to domain, so it must be a path relative to that domain.
		return domain + context.getResources().getString(R.string.update_apkName);
	}
	
	public String getVerJsonUrl() {
		return domain + context.getResources().getString(R.string.update_varjson);
	}

	public UpdateUtilTemp(Context context) {
		this.domain = context.getResources().getString(R.string.domain);
		this.context = context;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public int getVerCode() {
		// -1 signals that the package lookup failed.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo("cn.alvotro.smartkits",
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.demo1", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取版本的名称
	 * 
	 * @return 当前版本的名称
	 */
	public String getVerName() {
		// An empty string signals that the package lookup failed.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo("cn.alvotro.smartkits",
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("cn.alvotro.smartkits", e.getMessage());
		}
		return verName;
	}
}
