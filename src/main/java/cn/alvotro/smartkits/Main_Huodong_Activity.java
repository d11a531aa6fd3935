/*
 * Lists activities fetched from the server in a pull-to-refresh ListView. onCreate wires the
 * title, the settings button and the refresh listener, builds the list address and requests the
 * first 5 entries. getHuodongVolley posts offset and size, and its callback turns the data array
 * into Huodong items and sets a new HuoDongAdapter. The back key needs two presses within waitTime
 * to close the activity, and fixInputMethodManagerLeak clears input-method references to a given
 * context.
 */
package cn.alvotro.smartkits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.HuoDongAdapter;
import cn.alvotro.smartkits.model.Huodong;
import cn.alvotro.smartkits.util.RefreshableView;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动 Activity
 * 
 */
public class Main_Huodong_Activity extends BaseActivity implements View.OnClickListener {

	private ListView m_huodong_list;
	private RefreshableView refreshableView;
	private TextView comon_top_title;
	private String post_url;
	private RequestQueue mQueue;
	private RelativeLayout rel_base_right;
	/**
	 * Back presses closer together than this many milliseconds finish the activity; touchTime
	 * holds the last press that showed the hint.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_huoding);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("活动");

		m_huodong_list = (ListView) findViewById(R.id.m_huodong_list);

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() {
				try {
					// finishRefreshing is called right after this request is made, and also after
					// any exception from making it.
					getHuodongVolley(0, 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);

		// post_url and mQueue must be assigned before the first getHuodongVolley call, which is
		// why the request at the end of onCreate comes after both.
		post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getActiveList);
		mQueue = Volley.newRequestQueue(this);

		m_huodong_list.setDividerHeight(0);
		getHuodongVolley(0, 5);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Reads the InputMethodManager's mCurRootView, mServedView and mNextServedView by reflection
	 * and sets to null each one whose view belongs to destContext. At the first view from another
	 * context the loop stops, leaving that field and the rest as they are. A field that is null,
	 * not a View or absent is skipped, since failures are caught per field.
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}

		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];

			try {

				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {

					View v_get = (View) obj_get;

					if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
						f.set(imm, null); // 置空，破坏掉path to gc节点
					} else {
						// 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
						break;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void getHuodongVolley(final int offset, final int size) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(response);

					JSONArray jsonarr = jsonobj.getJSONArray("data");

					List<Huodong> huoDongs = new ArrayList<Huodong>();
					for (int i = 0; i < jsonarr.length(); i++) {
						Huodong huodong = new Huodong();
						JSONObject jsonTemp = jsonarr.getJSONObject(i);
						huodong.setImageUrl(jsonTemp.getString("pic"));
						huodong.setTitle(jsonTemp.getString("title"));
						huodong.setDetail(jsonTemp.getString("desc"));
						huodong.setId(jsonTemp.getString("id"));
						// starttime and endtime arrive as second counts in strings. Multiplying by
						// 1000 gives the milliseconds Date expects, and both are shown as
						// yyyy-MM-dd joined by a tilde.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String startTime = sdf.format(new Date(Long.parseLong(jsonTemp.getString("starttime")) * 1000));
						String endTime = sdf.format(new Date(Long.parseLong(jsonTemp.getString("endtime")) * 1000));
						huodong.setDataTime("活动时间  " + startTime + "~" + endTime);
						huoDongs.add(huodong);
					}
					// A fresh adapter per reply means a refresh replaces the list rather than
					// adding to it.
					m_huodong_list.setAdapter(new HuoDongAdapter(huoDongs, Main_Huodong_Activity.this,mQueue, Main_Huodong_Activity.this));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("offset", offset + "");
				map.put("size", size + "");
				return map;
			}

		}, getApplicationContext(), mQueue, post_url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {

			long currentTime = System.currentTimeMillis();

			// With touchTime starting at 0, a first press at 10000 ms shows the hint and stores
			// 10000. A press at 11500 comes 1500 ms later, under 2000, so finish runs; a press at
			// 12500 would show the hint again.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_right:
			Intent intent = new Intent(Main_Huodong_Activity.this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
