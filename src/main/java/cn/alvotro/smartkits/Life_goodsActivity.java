/*
 * Shows the life_goods layout and sends clicks from the title bar's right-hand area and from both
 * buttons to one shared onClick on this activity.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Life_goodsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rel_base_right;
	private TextView comon_top_title;
	
	private Button life_buy_btn,life_fuwu_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_goods);
		rel_base_right=(RelativeLayout) findViewById(R.id.rel_base_right);
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		life_buy_btn=(Button) findViewById(R.id.life_buy_btn);
		life_fuwu_btn=(Button) findViewById(R.id.life_fuwu_btn);
		// All three share this listener, so any handling has to tell them apart by v.getId()
		// inside onClick.
		rel_base_right.setOnClickListener(this);
		life_buy_btn.setOnClickListener(this);
		life_fuwu_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
