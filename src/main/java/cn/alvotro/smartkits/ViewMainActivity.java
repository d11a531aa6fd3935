/*
 * Hosts the main tabbed screen as an ActivityGroup. Four child activities are started through
 * LocalActivityManager, their decor views share one LinearLayout, and the radio group chooses
 * which one is visible. Push-notification extras, on the starting intent or on a later one
 * delivered through onNewIntent, become a jump to the message center or to a web page. The screen
 * also registers with AppManager, runs a version check, exposes itself through the static viewMain
 * while alive, and needs two back presses within two seconds to exit.
 */
package cn.alvotro.smartkits;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.alvotro.smartkits.util.AppManager;
import cn.alvotro.smartkits.util.UpdateUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主入口 activity
 *
 */
public class ViewMainActivity extends ActivityGroup {

	private TabHost mTabHost;
	private Handler handler = new Handler();
	public ProgressDialog pBar;
	/**
	 * Set in onCreate and cleared in onDestroy, so other classes see null once this screen is
	 * gone.
	 */
	public static ViewMainActivity viewMain;
	/** 定义单选按钮组 **/
	public RadioGroup radioGroup;
	/**
	 * Holds the decor view of each child page opened so far; only the selected one is visible.
	 */
	private LinearLayout container; // 内容线性布局
	private LocalActivityManager manager; // 定义本地活动管理器
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

	private HashMap<String, View> hs = new HashMap<String, View>();
	private String newverName;
	private int nowCode;
	private Intent mhuodongIntent, msafeIntent, mlifeIntent,
			mbeixueIntent;



	/**
	 * Handles push extras again when an existing instance receives a new intent instead of going
	 * through onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("appdebug", "ViewMainActivity,onNewIntent");
		opentuisong(intent);
	}

	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager; finish removes it again.
		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.viewmain_activity2);
		// Push extras are handled before the tabs are built.
		opentuisong(getIntent());

		new UpdateUtil(this).getVersion();

		viewMain = this;
		queue = Volley.newRequestQueue(this);

		manager = getLocalActivityManager();
		container = (LinearLayout) findViewById(R.id.container);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);

		// Starts from an empty container and shows the safe page as PAGE_0 first, under the same
		// id the main_radio_safe case uses.
		container.removeAllViews();
		View childView = getLocalActivityManager()
				.startActivity("PAGE_0",
						new Intent(ViewMainActivity.this,
								Main_SafeActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_SINGLE_TOP))
				.getDecorView();

		childView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		container.addView(childView);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_radio_safe:
							// With FLAG_ACTIVITY_SINGLE_TOP, asking again for an id that is
							// already running reuses that child. The same decor view then comes
							// back, and the search below finds it instead of adding it twice.
							View childView = ViewMainActivity.this
									.getLocalActivityManager()
									.startActivity(
											"PAGE_0",
											new Intent(ViewMainActivity.this,
													Main_SafeActivity.class)
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
									.getDecorView();
							childView
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT));
							// Shows the matching child and hides the rest. foundIndex stays -1 only if
							// the view isn't in the container yet, and then it is added once.
							int foundIndex = -1;
							for (int i = 0; i < container.getChildCount(); i++) {
								if (container.getChildAt(i).equals(childView)) {
									foundIndex = i;
									container.getChildAt(i).setVisibility(
											View.VISIBLE);
								} else {
									container.getChildAt(i).setVisibility(
											View.GONE);
								}
							}
							if (foundIndex == -1)
								container.addView(childView);
							break;
						// PAGE_1 uses the same show-or-add steps. For example, after safe then
						// life the container holds [safe, life]; choosing safe again finds index
						// 0, shows it, hides life and adds nothing.
						case R.id.main_radio_life:
							View lifeChildView = manager
									.startActivity(
											"PAGE_1",
											new Intent(ViewMainActivity.this,
													GuideViewActivity2.class)
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
									.getDecorView();
							lifeChildView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
							foundIndex = -1;
							for (int i = 0; i < container.getChildCount(); i++) {
								if (container.getChildAt(i).equals(lifeChildView)) {
									foundIndex = i;
									container.getChildAt(i).setVisibility(
											View.VISIBLE);

								} else {
									container.getChildAt(i).setVisibility(
											View.GONE);
								}
							}

							if (foundIndex == -1)
								container.addView(lifeChildView);

							break;
						// PAGE_2 follows the same pattern, and its distinct id keeps it as a
						// separate child in the container.
						case R.id.main_radio_huodong:

							View huodongChildView = manager
									.startActivity(
											"PAGE_2",
											new Intent(ViewMainActivity.this,
													Main_JiangKang_Activity.class)
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
									.getDecorView();

							huodongChildView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
							foundIndex = -1;
							for (int i = 0; i < container.getChildCount(); i++) {
								if (container.getChildAt(i).equals(huodongChildView)) {
									foundIndex = i;
									container.getChildAt(i).setVisibility(
											View.VISIBLE);
								} else {
									container.getChildAt(i).setVisibility(
											View.GONE);
								}
							}
							if (foundIndex == -1)
								container.addView(huodongChildView);
							break;
						// getLocalActivityManager returns the same manager that onCreate stored in
						// the field.
						case R.id.main_radio_beixue:
							View beixuechildView = getLocalActivityManager()
									.startActivity(
											"PAGE_3",
											new Intent(ViewMainActivity.this,
													Main_beixue_New3.class)
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
									.getDecorView();

							beixuechildView
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT));
							foundIndex = -1;
							for (int i = 0; i < container.getChildCount(); i++) {
								if (container.getChildAt(i).equals(
										beixuechildView)) {
									foundIndex = i;
									container.getChildAt(i).setVisibility(
											View.VISIBLE);
								} else {
									container.getChildAt(i).setVisibility(
											View.GONE);
								}
							}
							if (foundIndex == -1)
								container.addView(beixuechildView);
							break;
						}
					}
				});
	}

	@Override
	public void finish() {
		// Unregisters from AppManager before the normal finish.
		AppManager.getAppManager().finishActivity(this);
		super.finish();
	}

	/**
	 * Acts only when NOTICE is true. An ntype of "1" or "2" opens the message center with that
	 * type, "3" opens the web page named by the "link" extra, and any other type does nothing.
	 */
	private void opentuisong(Intent intent) {
		Boolean NOTICE = intent.getBooleanExtra("NOTICE", false);
		if (NOTICE) {
			String type = intent.getStringExtra("ntype");
			if ("1".equals(type)) {
				Intent message_safe_intent = new Intent(ViewMainActivity.this,
						MessageCenterActivity.class);
				message_safe_intent.putExtra("NOTICE", true);
				message_safe_intent.putExtra("type", "1");
				message_safe_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A new action on each call makes this intent differ from earlier ones even when
				// their extras match.
				message_safe_intent.setAction(Long.toString(System
						.currentTimeMillis())); // 唯一标识
				startActivity(message_safe_intent);

			} else if ("2".equals(type)) {
				Intent message_safe_intent = new Intent(ViewMainActivity.this,
						MessageCenterActivity.class);
				message_safe_intent.putExtra("NOTICE", true);
				message_safe_intent.putExtra("type", "2");
				message_safe_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				message_safe_intent.setAction(Long.toString(System
						.currentTimeMillis())); // 唯一标识
				startActivity(message_safe_intent);
			} else if ("3".equals(type)) {
				Intent message_safe_intent = new Intent(ViewMainActivity.this,
						Main_Beixue_Activity_Html.class);
				message_safe_intent.putExtra("NOTICE", true);
				message_safe_intent.putExtra("url",
						intent.getStringExtra("link"));
				message_safe_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				message_safe_intent.setAction(Long.toString(System
						.currentTimeMillis())); // 唯一标识
				startActivity(message_safe_intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("appdebug", "ViewMainActivity退出");
		// Cleared here so the static field does not keep this destroyed activity reachable.
		viewMain = null;
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	private void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 两次按返回键退出
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press always shows the toast. For example,
			// presses at 10000 and 11500 ms are 1500 apart, under 2000, so the second one exits; a
			// press at 12500 would instead show the toast again and restart the window.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(ViewMainActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
						.show();
				touchTime = currentTime;
			} else {
				finish();
			}
			// The back key is consumed in both branches, so default back handling does not run
			// here; other keys go to the superclass.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/**
	 * 使用标签启动每一个activity
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(
						new Intent(content)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

}
