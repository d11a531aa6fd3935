/*
 * Shows a panorama built on PLView, loaded from the raw JSON resource myjson_cubic, inside a
 * layout that carries a title bar. Tapping a hotspot toasts its identifier and opens
 * Life_goodsActivity, and the right title button opens SettingActivity.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.panoramagl.PLIView;
import com.panoramagl.PLView;
import com.panoramagl.PLViewListener;
import com.panoramagl.hotspots.PLIHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.loaders.PLILoader;
import com.panoramagl.loaders.PLJSONLoader;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.transitions.PLTransitionBlend;

public class MyActivity extends PLView implements View.OnClickListener {

	private RelativeLayout rel_base_right;
	private TextView comon_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		setListener(new PLViewListener() {

			@Override
			public void onDidClickHotspot(PLIView panoramaView,
					PLIHotspot hotspot, CGPoint screenPoint,
					PLPosition scene3DPoint) {
				// 把触碰到的热点的ID Toast出来
				Toast.makeText(panoramaView.getActivity().getApplicationContext(),
						String.format("你点击了 %d 按钮", hotspot.getIdentifier()),
						Toast.LENGTH_SHORT).show();
				// Every hotspot leads to the same screen; only the toast tells them apart.
				Intent intent = new Intent(MyActivity.this,
						Life_goodsActivity.class);
				startActivity(intent);
			}
		});
		loadPanoramaFromJSON(0);
	}

	@Override
	protected View onContentViewCreated(View contentView) {
		// 全景图的视图放进带标题栏的布局
		View view = getLayoutInflater().inflate(R.layout.panorama, null);
		((ViewGroup) view.findViewById(R.id.panorama_view)).addView(contentView);
		return view;
	}

	/**
	 * 根据索引加载本地全景图
	 * 
	 * @param index
	 */
	private void loadPanoramaFromJSON(int index) {
		try {
			PLILoader loader = null;
			// Only index 0 has a loader; any other index leaves it null and nothing is loaded.
			switch (index) {
			case 0:
				loader = new PLJSONLoader("res://raw/myjson_cubic");
				break;
			}
			if (loader != null)
				load(loader, true, new PLTransitionBlend(2.0f));
		} catch (Throwable e) {
			// Any failure while building or loading the panorama is shown as a toast rather than
			// closing the screen.
			Toast.makeText(getApplicationContext(), "Error: " + e,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_right:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
