/*
 * Shows the about screen and sends each click on its four header and row views to another screen,
 * or closes the screen. A boolean intent extra decides whether the website row opens a page or
 * only shows a short toast.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rel_base_left;
	private TextView comon_top_title;
	private RelativeLayout ab_huanyin,tv_setting_website,tv_setting_msg;
	
	/**
	 * Defaults to true, so the website row opens its page unless the launching intent passes false
	 * under "iswangluo".
	 */
	private	boolean	iswangluo=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		iswangluo=getIntent().getBooleanExtra("iswangluo",true);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("关于我们");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		
		tv_setting_website=(RelativeLayout)findViewById(R.id.tv_setting_website);
		tv_setting_website.setOnClickListener(this);

		tv_setting_msg=(RelativeLayout)findViewById(R.id.tv_setting_msg);
		tv_setting_msg.setOnClickListener(this);
		
		ab_huanyin=(RelativeLayout)findViewById(R.id.ab_huanyin);
		ab_huanyin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ab_huanyin:
				Intent intentguide=new Intent(AboutActivity.this,GuideViewActivity1.class);
				intentguide.putExtra("about", "about");
				startActivity(intentguide);
				break;
			case R.id.rel_base_left:
				finish();
				break;
			case R.id.tv_setting_website:
				// When the flag is false, no activity is started and the click only shows a short
				// toast.
				if(iswangluo){
					Intent intentWebsite=new Intent(this,FangwenGw.class);
					startActivity(intentWebsite);
				}else{
					Toast.makeText(this, "当前网络无法访问", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.tv_setting_msg:
				Intent intent =new Intent(AboutActivity.this, SuggestionActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
