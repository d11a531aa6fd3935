/*
 * Shows the navigation guidance screen and reads the route's start node from the launching
 * intent's "routePlanNode" extra; the top-bar back area closes the page with RESULT_OK.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航页：由 Navi_Activity 在算路成功后打开（extra "routePlanNode" 为起点），返回时结束导航
 */
public class BNGuideActivity extends BaseActivity implements View.OnClickListener {

	private BNRoutePlanNode mBNRoutePlanNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnguide);
		((TextView) findViewById(R.id.comon_top_title)).setText("导航");
		findViewById(R.id.rel_base_left).setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The node arrives as a Serializable extra; with no extras at all the field stays
			// null.
			mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rel_base_left) {
			// Closing through this button reports RESULT_OK to the caller; the system back key is
			// not routed through this listener.
			setResult(RESULT_OK);
			finish();
		}
	}
}
