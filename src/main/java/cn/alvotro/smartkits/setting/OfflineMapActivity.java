/*
 * Lists offline map cities from the Baidu offline map SDK, one row per city (the children of a
 * province, or the top-level entry itself when it has none), and starts a download when a row is
 * tapped. Each row holds a download ratio that the adapter shows as not downloaded (-1), done
 * (100) or a percentage. The SDK reports progress through onGetOfflineMapState, which updates
 * matching rows and, at 100, writes yiDown to the user preference lxmapDown. onDestroy reads that
 * same preference to decide whether to release the offline map object.
 */
package cn.alvotro.smartkits.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.My_MKOLSearchRecord;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图：按省列出城市，点击城市下载。下载状态写入 user 配置的 lxmapDown，
 * 设置页据此显示（zhengzaiDown 正在下载，yiDown 已下载，DownError 下载失败）。
 */
public class OfflineMapActivity extends BaseActivity implements View.OnClickListener,
		MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private ListView offline_list;
	private List<My_MKOLSearchRecord> records = new ArrayList<My_MKOLSearchRecord>();
	private CityAdapter adapter;
	private SharedPreferences sharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Baidu SDK with the application context before the MKOfflineMap below is
		// created and used.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.offline_map);
		((TextView) findViewById(R.id.comon_top_title)).setText("离线地图");
		findViewById(R.id.rel_base_left).setOnClickListener(this);
		// The "user" preference file holds lxmapDown, which saveState writes and onDestroy reads
		// back.
		sharedPre = getSharedPreferences("user", MODE_PRIVATE);

		mOffline = new MKOfflineMap();
		// Registers this activity as the listener that receives the onGetOfflineMapState progress
		// callbacks.
		mOffline.init(this);

		// 省份下的城市逐个列出，直辖市等没有下级的直接列出
		ArrayList<MKOLSearchRecord> cityList = mOffline.getOfflineCityList();
		// A null city list leaves records empty, so the list shows no rows.
		if (cityList != null) {
			for (MKOLSearchRecord record : cityList) {
				if (record.childCities != null && record.childCities.size() > 0) {
					for (MKOLSearchRecord child : record.childCities) {
						// The parent's name is stored with each child so the row can read
						// "province city".
						addRecord(record.cityName, child);
					}
				} else {
					// An entry without children is passed as its own province, so provinceName
					// equals cityName and getView prints the name once.
					addRecord(record.cityName, record);
				}
			}
		}
		offline_list = (ListView) findViewById(R.id.offline_list);
		adapter = new CityAdapter(this);
		offline_list.setAdapter(adapter);
		offline_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map one to one onto records because the adapter reads the same list.
				My_MKOLSearchRecord my = records.get(position);
				// A city already at 100 percent is not downloaded again.
				if (my.getState() == 100) {
					return;
				}
				// start returns false when the SDK does not begin the download; on success the row
				// shows 0% until progress callbacks arrive.
				if (mOffline.start(my.getmKOLSearchRecord().cityID)) {
					my.setState(0);
					// lxmapDown keeps one value for the whole app, so starting a second city
					// overwrites the state left by the first.
					saveState("zhengzaiDown");
				} else {
					saveState("DownError");
					Toast.makeText(OfflineMapActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void addRecord(String provinceName, MKOLSearchRecord record) {
		My_MKOLSearchRecord my = new My_MKOLSearchRecord();
		my.setProvinceName(provinceName);
		my.setmKOLSearchRecord(record);
		// getUpdateInfo returns null for a city with no download record; the state then keeps the
		// value My_MKOLSearchRecord starts with.
		MKOLUpdateElement element = mOffline.getUpdateInfo(record.cityID);
		if (element != null) {
			my.setState(element.ratio);
		}
		records.add(my);
	}

	private void saveState(String state) {
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("lxmapDown", state);
		// commit writes synchronously, so the value is in place when onDestroy reads it.
		editor.commit();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// 下载进度更新时 state 为城市 id
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			// A null element means the SDK has no record for this id, and the update is dropped.
			MKOLUpdateElement element = mOffline.getUpdateInfo(state);
			if (element == null) {
				return;
			}
			// Every row with the matching cityID is updated, not just the first one found.
			for (My_MKOLSearchRecord my : records) {
				if (my.getmKOLSearchRecord().cityID == element.cityID) {
					my.setState(element.ratio);
				}
			}
			// At 100 percent the preference becomes yiDown, which also lets onDestroy release
			// mOffline on a later exit.
			if (element.ratio == 100) {
				saveState("yiDown");
				Toast.makeText(this, element.cityName + "离线地图下载完成", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rel_base_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 正在下载时不销毁，下载在后台继续，完成后仍会写入 yiDown
		if (!"zhengzaiDown".equals(sharedPre.getString("lxmapDown", ""))) {
			mOffline.destroy();
		}
	}

	private class CityAdapter extends BaseAdapter {
		private Context context;

		CityAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled convertView is reused as is; both text views are set on every call,
				// so a reused row shows the current record.
				view = LayoutInflater.from(context).inflate(R.layout.offline_item, null);
			}
			My_MKOLSearchRecord my = records.get(position);
			TextView offline_city = (TextView) view.findViewById(R.id.offline_city);
			// For a top-level entry such as one added with its own name, "X" equals "X" and the
			// row shows "X"; a child shows "province city".
			if (my.getProvinceName().equals(my.getmKOLSearchRecord().cityName)) {
				offline_city.setText(my.getProvinceName());
			} else {
				offline_city.setText(my.getProvinceName() + " " + my.getmKOLSearchRecord().cityName);
			}
			TextView offline_state = (TextView) view.findViewById(R.id.offline_state);
			// Example: -1 shows 下载, 100 shows 已下载, and a ratio of 42 shows "正在下载 42%".
			if (my.getState() == -1) {
				offline_state.setText("下载");
			} else if (my.getState() == 100) {
				offline_state.setText("已下载");
			} else {
				offline_state.setText("正在下载 " + my.getState() + "%");
			}
			return view;
		}
	}
}
