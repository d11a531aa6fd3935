/*
 * Shows a fixed title and a local image under a back button; subclasses change the page by
 * assigning different title and img values.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 本地的鞋子页（生活页没有购买链接时打开）
 */
public class TongxieActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rel_base_left;
	private TextView comon_top_title;
	private ImageView life_local_img;
	/** 衣服、手表页只换标题和图片 */
	protected String title = "鞋子";
	protected int img = R.drawable.xieguang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_local);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText(title);
		life_local_img = (ImageView) findViewById(R.id.life_local_img);
		life_local_img.setImageResource(img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top bar's back area is handled.
		case R.id.rel_base_left:
			finish();
			break;
		}
	}
}
