package cn.alvotro.smartkits;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Life_goodsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rel_base_right;
	private TextView comon_top_title;
	
	private Button life_buy_btn,life_fuwu_btn;

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
