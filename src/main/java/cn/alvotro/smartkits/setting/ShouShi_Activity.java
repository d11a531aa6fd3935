/*
 * Drives a gesture-lock screen whose behaviour depends on the "isset" intent extra. "set" records
 * a new pattern drawn twice. "yes" verifies the stored pattern, then records a replacement the
 * same way. "close" verifies it and turns the lock flag off, and "no" verifies it before opening
 * the main view. onCreate binds the views, reads the extra, lets FindViewById set the prompts,
 * then installs one pattern listener that branches on the mode; shared fields carry the retry
 * count and the current step between drawings.
 */
package cn.alvotro.smartkits.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.MainActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.ViewMainActivity;
import cn.alvotro.smartkits.util.LockPatternUtils;
import cn.alvotro.smartkits.util.LockPatternView;

import java.util.List;

public class ShouShi_Activity extends BaseActivity implements
		android.view.View.OnClickListener {
	private LinearLayout comonTop5;
	private TextView comon_top_title;
	private TextView right_text;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private LockPatternView lockPatternView;
	private TextView titleTV;
	/**
	 * Retries left. The prompt shows the count, then it is decremented, so a start of 4 shows 4,
	 * 3, 2, 1 and the fifth wrong drawing, seen with 0, takes the exhausted branch.
	 */
	private int inputNum = 4;
	/**
	 * True while the next drawing is the first of the two that must match; a successful
	 * old-pattern check and the reset button set it back to true.
	 */
	private boolean isFristGestrue = true;
	private LockPatternUtils lockPatternUtils;
	/**
	 * Mode from the "isset" extra; it is null when the extra is absent, so every comparison calls
	 * equals on the literal.
	 */
	private String isset = "";
	/**
	 * Used only in "yes" mode: false until the stored pattern has been drawn correctly, after
	 * which drawings count as the new pattern.
	 */
	private boolean oldPatternChecked = false;
	private TextView wangjishoushi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoushi_view);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("修改手势密码");
		wangjishoushi = (TextView)findViewById(R.id.wangjishoushi);
		wangjishoushi.setOnClickListener(this);
		comonTop5 = (LinearLayout) findViewById(R.id.comonTop5);

		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText("重设");

		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_left.setOnClickListener(this);
		rel_base_right.setOnClickListener(this);
		// Reset stays hidden until the two drawings have mismatched with no retries left.
		rel_base_right.setVisibility(View.INVISIBLE);
		isset = getIntent().getStringExtra("isset");
		
		// Must come after the title, top bar and forget-link views are found and after isset is
		// read, because it writes to those views by mode; it also creates lockPatternUtils, which
		// the listener below uses.
		FindViewById();
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			// Holds the first drawing, as a string, between the two drawings of a new pattern; a
			// reset does not clear it, and the next first drawing overwrites it.
			private String currentPattern = "";

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				String size = String.valueOf(pattern.size());
				Log.i("supeng", size);
				if ("yes".equals(isset)) {
					if (!oldPatternChecked) {
						// 在这里过滤的是输入错误密码步骤
						int patternResult = lockPatternUtils
								.checkPattern(pattern);

						// Only results 1 (match) and 0 (no match) are handled; any other value
						// leaves the screen as it is.
						if (patternResult == 1) {
							// 验证通过，开始绘制新的手势密码
							oldPatternChecked = true;
							isFristGestrue = true;
							lockPatternView.clearPattern();
							// Retries restart at 4 for the new-pattern step, so failures while
							// verifying do not reduce it.
							inputNum = 4;
							titleTV.setText("请输入修改后的手势密码");
							titleTV.setTextColor(Color.parseColor("#27B7EC"));
						} else if (patternResult == 0) {
							// Exhausted: closes the three screens held in static fields, clears
							// the whole "user" preferences file and starts MainActivity.
							if (inputNum == 0) {
								Toast.makeText(ShouShi_Activity.this,
										"输入次数已过，请重新启动", Toast.LENGTH_LONG)
										.show();
								Zhanghaoyuanquan_Activity.myzhanghao_activity
										.finish();
								SettingActivity.myActivity.finish();
								ViewMainActivity.viewMain.finish();

								SharedPreferences sharedPre = getSharedPreferences(
										"user", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPre
										.edit();
								editor.clear();
								editor.commit();

								Intent intent = new Intent(
										ShouShi_Activity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else {

								lockPatternView
										.setDisplayMode(LockPatternView.DisplayMode.Wrong);
								titleTV.setText("密码输入错误，您还可以输入" + inputNum
										+ "次");
								inputNum--;
								titleTV.setTextColor(Color.RED);
								lockPatternView.clearPattern();
								return;

							}
						}
					} else {
						// 这个里面处理的是输入时相关操作
						if (!isFristGestrue) {

							// Second drawing, compared as a string with the first; a match stores
							// the pattern and sets the lock flag before closing.
							if (currentPattern.equals(LockPatternUtils
									.patternToString(pattern))) {
								Toast.makeText(ShouShi_Activity.this, "修改手势密码成功",
										Toast.LENGTH_LONG).show();
								lockPatternUtils.saveLockPattern(pattern);
								ShareUtils
										.setIsLock(ShouShi_Activity.this, true);
								lockPatternView.clearPattern();
								finish();
								return;
							} else {
								// With no retries left the pattern is not cleared and the reset
								// button appears; each further mismatch repeats this until reset
								// is tapped.
								if (inputNum == 0) {
									titleTV.setText("请点击重置按钮重新绘制");
									lockPatternView.clearFocus();
									titleTV.setTextColor(Color.RED);
									rel_base_right.setVisibility(View.VISIBLE);
								} else {
									titleTV.setText("两次绘制不一样，您还可以绘制" + inputNum
											+ "次");
									inputNum--;
									titleTV.setTextColor(Color.RED);
									lockPatternView.clearPattern();
								}

							}
						} else {
							// A first drawing needs at least 4 cells; a shorter one is rejected
							// without using a retry.
							if (pattern.size() < 4) {
								titleTV.setText("手势不能少于4个点");
								titleTV.setTextColor(Color.RED);
								lockPatternView.clearPattern();
								return;
							}
							currentPattern = LockPatternUtils
									.patternToString(pattern);
							titleTV.setText("请再一次绘制手势密码");
							titleTV.setTextColor(Color.parseColor("#27B7EC"));
							lockPatternView.clearPattern();
							isFristGestrue = false;
						}
					}
				}else if("close".equals(isset)){
					// 关闭手势设置
					int patternResult = lockPatternUtils.checkPattern(pattern);
					// On a match the issetShoushi flag is turned off and result code 1 tells the
					// caller the lock was closed; when retries run out, the screen finishes with
					// code 0 and saved data is left alone.
					if (patternResult == 1) {
						lockPatternView.clearPattern();
						SharedPreferences sharedPre = getSharedPreferences(
								"user", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPre.edit();
						editor.putBoolean("issetShoushi", false);
						editor.commit();
						// 验证成功，关闭手势密码
						ShouShi_Activity.this.setResult(1);
						ShouShi_Activity.this.finish();
					} else if (patternResult == 0) {
						if (inputNum == 0) {
							Toast.makeText(ShouShi_Activity.this, "输入次数已过，请重新启动",
									Toast.LENGTH_LONG).show();
							ShouShi_Activity.this.setResult(0);
							ShouShi_Activity.this.finish();
						} else {
							lockPatternView
									.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							titleTV.setText("密码输入错误，您还可以输入" + inputNum
									+ "次");
							inputNum--;
							titleTV.setTextColor(Color.RED);
							lockPatternView.clearPattern();

						}

					}
				} else if ("set".equals(isset)) {
					// 设置手势密码：两次绘制需一致
					titleTV.setText("请输入手势密码");
					// Same two-drawing flow as the second step of "yes" mode, but success here
					// also writes issetShoushi as true.
					if (!isFristGestrue) {

						if (currentPattern.equals(LockPatternUtils
								.patternToString(pattern))) {
							Toast.makeText(ShouShi_Activity.this, "设置手势密码成功",
									Toast.LENGTH_LONG).show();
							lockPatternUtils.saveLockPattern(pattern);
							ShareUtils.setIsLock(ShouShi_Activity.this, true);
							lockPatternView.clearPattern();
							SharedPreferences sharedPre = getSharedPreferences("user", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.putBoolean("issetShoushi", true);
							editor.commit();
							finish();
							return;
						} else {
							Log.i("supeng", inputNum + "");
							if (inputNum == 0) {
								titleTV.setText("请点击重置按钮重新绘制");
								lockPatternView.clearFocus();
								titleTV.setTextColor(Color.RED);
								rel_base_right.setVisibility(View.VISIBLE);
							} else {
								titleTV.setText("两次绘制不一样，您还可以绘制" + inputNum
										+ "次");
								inputNum--;
								titleTV.setTextColor(Color.RED);
								lockPatternView.clearPattern();
							}

						}
					} else {
						if (pattern.size() < 4) {
							titleTV.setText("手势不能少于4个点");
							titleTV.setTextColor(Color.RED);
							lockPatternView.clearPattern();
							return;
						}
						currentPattern = LockPatternUtils
								.patternToString(pattern);
						titleTV.setText("请再一次绘制手势密码");
						titleTV.setTextColor(Color.parseColor("#27B7EC"));
						lockPatternView.clearPattern();
						isFristGestrue = false;
					}
				} else if ("no".equals(isset)) {
					// 在这里过滤的是输入错误密码步骤
					int patternResult = lockPatternUtils.checkPattern(pattern);

					// A match opens ViewMainActivity. When retries run out, the "user" preferences
					// are cleared and MainActivity starts, and no other screen is closed as in
					// "yes" mode.
					if (patternResult == 1) {
						lockPatternView.clearPattern();
						// 验证成功，进入主界面
						startActivity(new Intent(ShouShi_Activity.this,ViewMainActivity.class));
						ShouShi_Activity.this.finish();
					} else if (patternResult == 0) {
						if (inputNum == 0) {
							Toast.makeText(ShouShi_Activity.this, "输入次数已过，请重新启动",
									Toast.LENGTH_LONG).show();
							// 这里就跳到登录界面，然后需要将用户信息进行修改
							SharedPreferences sharedPre = getSharedPreferences(
									"user", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPre.edit();
							editor.clear();
							editor.commit();

							Intent intent = new Intent(ShouShi_Activity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							lockPatternView
									.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							titleTV.setText("密码输入错误，您还可以输入" + inputNum
									+ "次");
							inputNum--;
							titleTV.setTextColor(Color.RED);
							lockPatternView.clearPattern();

						}

					}
				}

			}

			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

			}
		});
	}

	/**
	 * Creates the pattern helper, finds the lock view and prompt, and sets the texts for the mode;
	 * any value other than "yes", "close" or "set", including null, gets the unlock layout with
	 * the top bar hidden and the forget link shown.
	 */
	private void FindViewById() {
		lockPatternUtils = new LockPatternUtils(this);
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		titleTV = (TextView) findViewById(R.id.title_text);
		if ("yes".equals(isset)) {
			titleTV.setText("验证手势密码");
		} else if("close".equals(isset)){
			titleTV.setText("验证手势密码");
			comon_top_title.setText("关闭手势密码");
		}else if ("set".equals(isset)) {
			comon_top_title.setText("请绘制您的手势密码");
			titleTV.setText("请绘制您的手势密码");
		} else {
			titleTV.setText("请输入手势密码");
			
			comonTop5.setVisibility(View.GONE);
			wangjishoushi.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
			// Rewinds to the first of two drawings with full retries; oldPatternChecked is left as
			// it is, so in "yes" mode the old pattern need not be drawn again.
			isFristGestrue = true;
			titleTV.setText("请绘制您的手势密码");
			titleTV.setTextColor(Color.WHITE);
			lockPatternView.clearPattern();
			inputNum = 4;
			rel_base_right.setVisibility(View.INVISIBLE);
			break;
		// Forgotten gesture: clears the whole "user" file, not only the gesture data, then starts
		// MainActivity.
		case R.id.wangjishoushi:
			//清除登录信息，然后跳到登陆页面
			SharedPreferences sharedPre = getSharedPreferences("user", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.clear();
			editor.commit();
			Intent intent = new Intent(ShouShi_Activity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
