/*
 * Hosts a four-tab device detail screen inside an ActivityGroup. Each radio button starts an
 * embedded activity through the LocalActivityManager and swaps that activity's decor view into
 * container. The device arrives in the "shebei" extra and is kept in a static field alongside the
 * manager; onDestroy clears both, and back_finish clears the device earlier. The right header
 * button depends on the current tab: it opens an invite screen, or shows a fence-type picker built
 * in code and then starts AddSafe_activity with the chosen type. The activity registers with
 * AppManager on create and removes itself in finish.
 */
package cn.alvotro.smartkits;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.setting.YaoQing_Activity;
import cn.alvotro.smartkits.util.AppManager;
import cn.alvotro.smartkits.util.DensityUtils;

/**
 * 设备详情页面
 * 
 */
public class BabyDetil extends ActivityGroup implements View.OnClickListener {
	private LinearLayout container;
	private RadioGroup radioGroup;
	private RelativeLayout rel_base_left, rel_base_right;
	/**
	 * These are static, so embedded tab activities can reach the manager and the current device
	 * through the class. Both are cleared in onDestroy.
	 */
	public static LocalActivityManager manager;
	private TextView right_text;
	public static Shebei shebei;
	private TextView comon_top_title;
	//屏幕宽度的90%
	private	int	pingmux=0;
	//围栏类型对话框的相关数据
	private	View payView_view = null;
	/**
	 * Hidden view holding the label of the currently selected fence type. It is recreated on each
	 * payView call, and the dialog's confirm handler reads its text.
	 */
	TextView textView_Desc = null;
	//有多少列
	private int payButtonSize = 2;
	private String[] PLANETS_pay = new String[] { "安全围栏", "危险围栏" };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		manager = this.getLocalActivityManager();
		setContentView(R.layout.babaydetil);
		right_text = (TextView) findViewById(R.id.right_text);
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		// Hidden at start because the first tab, PAGE_0, has no header action.
		rel_base_right.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		Bundle bunlde = intent.getExtras();
		// shebei is assigned only when extras exist; otherwise the static field keeps its previous
		// value.
		if (bunlde != null) {
			shebei = (Shebei) bunlde.getSerializable("shebei");
		}
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("宝贝信息");
		// The radio listener fires only on a change, so the first tab is started here directly.
		container.removeAllViews();
		container.addView(manager.startActivity(
				"PAGE_0",
				new Intent(this, SheBei_tab1.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.main_radio_safe:
								rel_base_right.setVisibility(View.INVISIBLE);
								container.removeAllViews();
								View childView = BabyDetil.this
										.getLocalActivityManager()
										.startActivity(
												"PAGE_0",
												new Intent(BabyDetil.this,
														SheBei_tab1.class)
														.addFlags(
																Intent.FLAG_ACTIVITY_SINGLE_TOP))
										.getDecorView();
								childView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
								container.addView(childView);
								break;
							case R.id.main_radio_life:
								// 显示右边的标签
								right_text.setText("邀请");
								// This tag decides what onClick does for the right button:
								// "yaoqing" opens the invite screen, and "tianjia", set in the
								// next case, opens the fence picker.
								right_text.setTag("yaoqing");
								rel_base_right.setVisibility(View.VISIBLE);
								container.removeAllViews();
								container
										.addView(manager
												.startActivity(
														"PAGE_1",
														new Intent(
																BabyDetil.this,
																SheBei_tab2.class)
																.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
												.getDecorView());
								break;
							case R.id.main_radio_huodong:
								right_text.setText("添加");
								right_text.setTag("tianjia");
								rel_base_right.setVisibility(View.VISIBLE);
								container.removeAllViews();
								Intent intent = new Intent(BabyDetil.this,
										Safe_weilanActivity.class);
								intent.putExtra("baby", "baby");
								View huodongChildView = manager
										.startActivity(
												"PAGE_2",
												intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
										.getDecorView();
								huodongChildView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
								container.addView(huodongChildView);
								break;
							case R.id.main_radio_beixue:
								rel_base_right.setVisibility(View.INVISIBLE);
								container.removeAllViews();
								View beixuechildView = BabyDetil.this
										.getLocalActivityManager()
										.startActivity(
												"PAGE_3",
												new Intent(BabyDetil.this,
														SheBei_tab4.class)
														.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
										.getDecorView();
								beixuechildView
										.setLayoutParams(new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));
								container.addView(beixuechildView);
								break;
							default:
								break;
						}
					}
				});
		// Must run before any picker is built, because payView divides pingmux into button widths.
		loadpxView();
	}
	
	//加载手机屏幕的分辨率相关的适配
	private void loadpxView(){
		Point point = new Point();
		Display display =getWindowManager().getDefaultDisplay();
		DensityUtils.getRealSize(display, point);
		// For example, a display 1080 px wide gives pingmux 972.
		pingmux=((int)(point.x*0.9));
	}
	//结束时从AppManager中移除
	@Override
	public void finish() {
		// Every exit path, back_finish included, goes through here, so the AppManager entry is
		// removed before the framework finishes the activity.
		AppManager.getAppManager().finishActivity(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics so they no longer point at this activity's manager or device after it
		// ends.
		shebei = null;
		manager = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls back_finish and then still hands the event to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					back_finish();
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showTishi() {
		Toast toast = Toast.makeText(getApplicationContext(), "请先绑定设备",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rel_base_left:
				back_finish();
				break;
			case R.id.rel_base_right:
				String status = shebei.getStatus();
				// Any status other than "1", null included, blocks both right-button actions and
				// only shows the toast.
				if(!"1".equals(status)){
					showTishi();
					return;
				}
				// The button becomes visible only in the two tab cases that set a tag, so a tag
				// exists whenever it can be clicked.
				String rightTag = right_text.getTag().toString();
				if (rightTag.equals("yaoqing")) {
					//邀请
					Intent intentcc = new Intent(this, YaoQing_Activity.class);
					intentcc.putExtra("device_id", shebei.getId() + "");
					startActivity(intentcc);
				} else if (rightTag.equals("tianjia")) {
					// Rebuilding the view also replaces textView_Desc, and the confirm listener
					// reads that new instance.
					payView_view = payView();
					new AlertDialog.Builder(this)
							.setTitle("请选择添加围栏类型")
							.setView(payView_view)
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Maps the selected label to a type code: "安全围栏" gives
											// "1", "危险围栏" gives "2", and any other text stays "0".
											String type = textView_Desc.getText().toString();
											String type_str = "0";
											if (type.equals("安全围栏")) {
												type_str = "1";
											} else if (type.equals("危险围栏")) {
												type_str = "2";
											}
											Intent intent = new Intent(BabyDetil.this, AddSafe_activity.class);
											intent.putExtra("device_id", shebei.getId());// 设备ID
											intent.putExtra("type", type_str);// 围栏类型
											intent.putExtra("pos_x", shebei.getPos_x());
											intent.putExtra("pos_y",shebei.getPos_y());
											startActivityForResult(intent, 0);
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the picker as a vertical root holding one horizontal row per payButtonSize labels,
	 * followed by the hidden textView_Desc. The first button starts highlighted and its label is
	 * preloaded into textView_Desc. Clicking any button resets every button's colours, highlights
	 * the clicked one and stores its label.
	 */
	private View payView() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textView_Desc = new TextView(this);
		textView_Desc.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp_desc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_desc.setMargins(DensityUtils.dip2px(BabyDetil.this, 15), 0, 0,
				DensityUtils.dip2px(BabyDetil.this, 10));
		textView_Desc.setLayoutParams(lp_desc);
		textView_Desc.setTextSize(14);
		int columnCount = payButtonSize;
		// Ceiling division: 2 labels in 2 columns gives (2+2-1)/2 = 1 row, and 3 labels would give
		// 2 rows.
		int lineCount = (columnCount + PLANETS_pay.length - 1) / columnCount;
		LinearLayout rootLinear = new LinearLayout(BabyDetil.this);
		rootLinear.setLayoutParams(param);
		rootLinear.setOrientation(LinearLayout.VERTICAL);
		// Each button is half of pingmux minus 30dp wide, and its height is one third of that span
		// divided by 2.5. For example, pingmux 972 with 30dp = 90 px gives width 441, width_temp
		// 294 and height 117.
		int width = (pingmux - DensityUtils.dip2px(BabyDetil.this,30))/2;
		int width_temp = (pingmux - DensityUtils.dip2px(BabyDetil.this,30))/3;
		int height = (int) ((width_temp ) /2.5f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		int bianjusize = DensityUtils.dip2px(BabyDetil.this, 5);
		lp.setMargins(bianjusize/2, 0, bianjusize/2, 0);
		int count = 0;
		for (int i = 0; i < lineCount; i++) {
			LinearLayout otherLinear = new LinearLayout(BabyDetil.this);
			LinearLayout.LayoutParams otherLinearlp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Even-numbered rows (the 2nd, 4th and so on) get no top margin.
			if ((i + 1) % 2 == 0) {
				otherLinearlp.setMargins(bianjusize*2, 0, bianjusize*2, bianjusize);
			} else {
				otherLinearlp.setMargins(bianjusize*2, bianjusize, bianjusize*2, bianjusize);
			}
			otherLinear.setLayoutParams(otherLinearlp);
			otherLinear.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < columnCount; j++) {
				// When the labels run out in the middle of a row, the partial row and
				// textView_Desc are added and the method returns early, skipping setMinimumWidth.
				// With 2 labels in 2 columns this branch is never reached.
				if (count > (PLANETS_pay.length - 1)) {
					rootLinear.addView(otherLinear);
					rootLinear.addView(textView_Desc);
					return rootLinear;
				}
				TextView tv1 = new TextView(BabyDetil.this);
				if (i == 0 && j == 0) {
					tv1.setBackgroundColor(0xfffb511d);
					tv1.setTextColor(Color.WHITE);
				} else {
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0xff5c626a);
				}
				tv1.setWidth(width);
				tv1.setHeight(height);
				tv1.setLayoutParams(lp);
				// The tag holds the label index; the click handlers use the text, not the tag.
				tv1.setTag(count);
				tv1.setText(PLANETS_pay[count]);
				tv1.setGravity(Gravity.CENTER);
				tv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearallColor(payView_view);
						clickView(v);
						textView_Desc.setText(((TextView) v).getText()
								.toString());
					}
				});

				if (i == 0 && j == 0) {
					textView_Desc.setText(tv1.getText().toString());
				}
				otherLinear.addView(tv1);
				count++;
			}
			rootLinear.addView(otherLinear);
		}
		rootLinear.addView(textView_Desc);
		rootLinear.setMinimumWidth(pingmux);

		return rootLinear;
	}

	public void clickView(View view) {
		TextView tv1 = (TextView) view;
		tv1.setBackgroundColor(0xfffb511d);
		tv1.setTextColor(Color.WHITE);
	}

	/**
	 * Walks only one level down: each ViewGroup child is treated as a row whose children are all
	 * TextViews, and non-group children such as textView_Desc are skipped.
	 */
	public void clearallColor(View view) {
		ViewGroup myviewgroup = (ViewGroup) view;
		for (int i = 0; i < myviewgroup.getChildCount(); i++) {
			if (myviewgroup.getChildAt(i) instanceof ViewGroup) {
				ViewGroup childGroup = (ViewGroup) myviewgroup.getChildAt(i);
				for (int j = 0; j < childGroup.getChildCount(); j++) {
					TextView tv1 = (TextView) childGroup.getChildAt(j);
					tv1.setBackgroundResource(R.drawable.payviewshape);
					tv1.setTextColor(0xff5c626a);
				}
			}
		}
	}

	// 点击返回的时候返回
	private void back_finish() {
		// Detaches the embedded tab views before finishing.
		container.removeAllViews();
		shebei = null;
		finish();
	}
}
