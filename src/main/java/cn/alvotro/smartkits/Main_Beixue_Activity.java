/*
 * Shows two tabbed pages, EbookActivity and EViewActivity, inside a FragmentTabHost whose tab bar
 * is driven by a RadioGroup. onCreate sets the title and the settings button, then initView
 * registers one tab per entry of fragments and ties the two radio buttons to tab indices 0 and 1.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class Main_Beixue_Activity extends FragmentActivity implements View.OnClickListener {
	private FragmentTabHost mTabHost;
	private TextView comon_top_title;
	private RadioGroup mTabRg;
	private RelativeLayout rel_base_right;

	/**
	 * Order matters: index i becomes the tab tagged with i as text, and the radio handler selects
	 * tabs 0 and 1 by position, so reordering here swaps which page each button shows.
	 */
	private final Class[] fragments = new Class[] {
			EbookActivity.class,
			EViewActivity.class
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_beixue);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("贝学堂");

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; R.id.realtabcontent is the container the selected
		// page's fragment is placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		int count = fragments.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case colors the checked button blue and the other gray, then shows the
				// matching tab; an id other than the two buttons changes nothing.
				switch (checkedId) {

				case R.id.tab_rb_1:
					RadioButton mibook = (RadioButton) findViewById(checkedId);
					mibook.setTextColor(getResources().getColor(R.color.app_color_blue));
					RadioButton mieview = (RadioButton) findViewById(R.id.tab_rb_2);
					mieview.setTextColor(getResources().getColor(R.color.text_gray));
					mTabHost.setCurrentTab(0);
					break;
				case R.id.tab_rb_2:
					RadioButton mieview1 = (RadioButton) findViewById(checkedId);
					mieview1.setTextColor(getResources().getColor(R.color.app_color_blue));
					RadioButton mibook2 = (RadioButton) findViewById(R.id.tab_rb_1);
					mibook2.setTextColor(getResources().getColor(R.color.text_gray));
					mTabHost.setCurrentTab(1);
					break;
				}

			}
		});

		mTabHost.setCurrentTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_right:
			Intent intent = new Intent(Main_Beixue_Activity.this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
