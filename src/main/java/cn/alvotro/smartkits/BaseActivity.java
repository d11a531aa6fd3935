/*
 * Base for every page: each instance registers for the "ACTION_EXIT" broadcast while it is alive,
 * and the static current field records the resumed one. On the broadcast every live page finishes,
 * but only the resumed page clears the saved account and opens the login page, so login starts
 * once.
 */
package cn.alvotro.smartkits;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 所有页面的基类：接收 "ACTION_EXIT"（会话过期、账号在别处登录），清掉保存的账号，关闭页面并回到登录页
 */
public class BaseActivity extends Activity {

	/** 当前在前台的页面，由它打开登录页 */
	private static BaseActivity current;

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When no page is resumed, current is null, so all pages finish but nothing is cleared
			// or launched.
			if (current == BaseActivity.this) {
				String msg = intent.getStringExtra("msg");
				if (msg != null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				// 与退出登录一样清掉保存的账号，下次启动进入登录页
				getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
				Intent login = new Intent(context, MainActivity.class);
				// CLEAR_TASK together with NEW_TASK empties the task, so the login page ends up
				// alone in it.
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(login);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(exitReceiver, new IntentFilter("ACTION_EXIT"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The identity check keeps this pause from clearing a reference that another page has
		// already taken over.
		if (current == this) {
			current = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; each instance holds and removes its own
		// receiver.
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
