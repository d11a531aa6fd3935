/*
 * Lets the user set height and weight by dragging two custom scroll views; each scroll position is
 * converted from pixels to dp and then to whole centimetres or kilograms. Starting values come
 * from the "height" and "weight" extras with their units stripped. When they differ from the 200
 * cm and 5 kg that sit at scroll position 0, the views are scrolled to them after layout. The
 * right-hand button returns the two displayed numbers with result code 8, and the left one closes
 * without a result.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.HeightScrollView;
import cn.alvotro.smartkits.util.WheelMenu;

public class HeightWeightActivity extends BaseActivity implements
		View.OnClickListener {

	private HeightScrollView mScrollView;
	private WheelMenu wScrollView;
	private TextView mTvHeight;
	private TextView mTvWeight;
	/**
	 * These defaults match scroll offset 0 of each view.
	 */
	private double weight=5;
	private double height=200;
	private TextView right_text;
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private ImageView iv_baby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_heightweight);
		
		right_text=(TextView) findViewById(R.id.right_text);
		right_text.setText("完成");
		rel_base_right=(RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		iv_baby=(ImageView) findViewById(R.id.iv_baby);
		if(intent.getStringExtra("weight")!=null&&!"".equals(intent.getStringExtra("weight")))
			weight=Double.parseDouble(intent.getStringExtra("weight").replace("kg", ""));
		if(intent.getStringExtra("height")!=null&&!"".equals(intent.getStringExtra("height")))
			height=Double.parseDouble(intent.getStringExtra("height").replace("cm", ""));
		if(intent.getStringExtra("sex")!=null&&!"".equals(intent.getStringExtra("sex"))){
			String sex=intent.getStringExtra("sex");
			// Only sex "1" swaps in the girl image; any other value keeps the image set by the
			// layout.
			if("1".equals(sex)){
				//女
				iv_baby.setImageResource(R.drawable.device_girl);
			}
		}
		initView();
	}

	private void initView() {
		mTvHeight = (TextView) findViewById(R.id.heightweight_tv_height);
		mTvWeight = (TextView) findViewById(R.id.heightweight_tv_weight);

		mScrollView = (HeightScrollView) findViewById(R.id.heightweight_scrollview);
		wScrollView = (WheelMenu) findViewById(R.id.weight_scrollview);
		
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("身高和体重");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		
		// 初始位置为200cm，其他身高需要滚动到对应位置
		if(height!=200){
			// Posted so that the scroll happens after layout. E.g. 170 cm gives
			// (int)((200-170)*6.6+1.4) = (int)199.4 = 199 dp.
			mScrollView.post(new Runnable() {
			    @Override
			    public void run() {
			    	mScrollView.scrollTo(0, (int) DensityUtils.dp2px(
							HeightWeightActivity.this.getResources(), (int)((200-height)*6.6+1.4)));
			    }
			});
		}
		// 初始位置为5kg，其他体重需要滚动到对应位置
		if(weight!=5){
			wScrollView.post(new Runnable() {
			    @Override
			    public void run() {
			    	// Each kg above 5 is 6.6 dp, plus 1.4 dp as for the height, e.g. 20 kg gives
			    	// (int)(100.4) = 100 dp.
			    	wScrollView.scrollTo((int) DensityUtils.dp2px(HeightWeightActivity.this.getResources(), (int)((weight-5.00)*6.6+1.4)), 0);
			    }
			});
		}

		mScrollView.setOnScrollChangeListener(new HeightScrollView.onScrollChangeListener() {

			@Override
			public void onScrollChanged(int value) {

				// 具体高度为
				int offsetDp;
				// 滚动距离换算为dp，再减去2dp的偏移
				offsetDp = (int) (DensityUtils.px2dip(HeightWeightActivity.this
						.getResources(), value) - 2);
				calcuHeight(offsetDp);
			}
		});
		
		wScrollView.setOnScrollChangeListener(new WheelMenu.onScrollChangeListener() {
			
			@Override
			public void onScrollChanged(int value) {
				int offsetDp;
				// 滚动距离换算为dp，再减去2dp的偏移
				offsetDp = (int) (DensityUtils.px2dip(HeightWeightActivity.this.getResources(), value) - 2);
				calcuWeight(offsetDp);
			}
		});
	}

	private void calcuWeight(int offsetDp) {
		Log.i("kitlog", offsetDp+"");
		// Offsets of -2 and -1 mean a scroll of under 2 dp and show the 5 kg start. Otherwise,
		// offset 98 gives (int)14.8 = 14 and 5+14+1 = 20, which is what the 100 dp scroll set for
		// 20 kg yields after the 2 dp offset.
		if (offsetDp == -2 || offsetDp == -1) {
			mTvWeight.setText(5 + "");
		} else {
			// 体重为
			String tizhong = (5 + (int) (offsetDp / 6.6) + 1) + "";
			mTvWeight.setText(tizhong + "");
		}
	}

	private void calcuHeight(int offsetDp) {
		if (offsetDp == -2 || offsetDp == -1) {
			mTvHeight.setText(200 + "");
		} else {
			// 身高为
			String shenggao = (200 - ((int) (offsetDp / 6.6) + 1)) + "";
			mTvHeight.setText(shenggao + "");
			if (shenggao.equals("199")) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right:
			Intent localIntent = new Intent();
			// Sends the TextView texts as shown, numbers without units such as "170" and "20".
			localIntent.putExtra("height", mTvHeight.getText().toString());
			localIntent.putExtra("weight", mTvWeight.getText().toString());
			setResult(8, localIntent);
			finish();
			break;
		}
	}

}
