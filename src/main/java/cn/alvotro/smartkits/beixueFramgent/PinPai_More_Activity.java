/*
 * Shows one brand's articles from the server in a pull-to-refresh list with load-more paging.
 * Every load goes through getdevice_getArticleList with a mode: 0 for the first load, 1 for a pull
 * refresh, 2 for load more. Modes 0 and 1 replace the list and reset the offset, and mode 2
 * appends. The offset field then advances by the page size after each successfully parsed page.
 * Tapping a row opens its link in the web page activity.
 */
package cn.alvotro.smartkits.beixueFramgent;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.Main_Beixue_Activity_Html;
import cn.alvotro.smartkits.Main_beixue_New3;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.adapter.QinziAdapter;
import cn.alvotro.smartkits.model.NewS;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinPai_More_Activity extends BaseActivity implements
		LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private LoadMoreListView listView;
	private float pingmux = 0;
	private SwipeRefreshLayout swip;
	private List<NewS> newsLists = new ArrayList<NewS>();
	private QinziAdapter qinziAdapter = null;
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;

	private String device_getArticleList = "";

	// 上拉加载
	private int offset = 0;
	/**
	 * Page size sent as the size parameter and added to offset after each successful page.
	 */
	private int size = 4;
	
	private String tid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinpai_more_activity);
		// The tid extra must be present and is read as "name,id": "X,12" sets the title to 品牌-X
		// and requests tid 12. Without a comma, tid stays empty and the title is left unset.
		String [] temparr = getIntent().getStringExtra("tid").split(",");
		if(temparr.length>1){
			tid = temparr[1];
			// 设置标题
			comon_top_title = (TextView)findViewById(R.id.comon_top_title);
			comon_top_title.setText("品牌-"+temparr[0]);
		}
		
		rel_base_left = (RelativeLayout)findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		// The endpoint is the domain string resource with the action name appended.
		device_getArticleList = getResources().getString(R.string.domain)
				+ "device_getArticleList";
		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setLoadMoreListen(this);

		swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		swip.setOnRefreshListener(this);
		swip.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		loadpxView();
		// Uses the shared request queue and the width read by loadpxView just above, which is why
		// that call comes first.
		qinziAdapter = new QinziAdapter(Main_beixue_New3.queue,newsLists, this,
				pingmux);
		listView.setAdapter(qinziAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A tap on an empty list does nothing; otherwise the row's linkpath goes out as
				// the url extra.
				if (newsLists != null&&newsLists.size()>0) {
					NewS newS = newsLists.get(position);
					Intent intent = new Intent(PinPai_More_Activity.this, Main_Beixue_Activity_Html.class);
					intent.putExtra("url", newS.getLinkpath());
					startActivity(intent);
				}

			}
		});
		// The first load uses mode 0 and starts from offset 0.
		loadView(tid, 0, 0, size);
	}

	private void loadpxView() {
		// 获取分辨率
		Point size = new Point();
		DensityUtils.getRealSize(getWindowManager().getDefaultDisplay(), size);
		pingmux = size.x;
	}

	@Override
	public void onRefresh() {
		loadView(tid, 1, 0, size);
	}



	@Override
	public void loadMore() {
		// Sends the offset reached so far: 4 after the first page, then 8.
		loadView(tid, 2, offset, size);
	}



	public void loadView(String tid, int isshuaxin, int offset, int size) {
		getdevice_getArticleList(tid, isshuaxin, offset, size);
	}

	public void getdevice_getArticleList(final String tid,
			final int isshuaxin, final int _offset, final int _size) {

		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			// Ends whichever indicator this request's mode started; mode 0 started none.
			@Override
			public void showToast() {
				if (isshuaxin == 1) {
					if (swip.isShown()) {

						swip.setRefreshing(false);
					}
				} else if (isshuaxin == 2) {
					listView.onLoadComplete();

				}
			}

			@Override
			public void refreshView(String response) {
				Log.i("applog", "response=" + response);
				try {
					JSONObject jsonObject_base = new JSONObject(response);
					int errcode = jsonObject_base.getInt("errcode");

					if (errcode == 0) {
						JSONObject jsonObject = jsonObject_base
								.getJSONObject("data");

						if (jsonObject_base != null
								&& !"".equals(jsonObject_base)) {
							if (isshuaxin == 1 || isshuaxin == 0) {
								newsLists.clear();
								offset = 0;
							}
							// A missing key throws JSONException. Items added before that stay in
							// the list and are shown, but the offset advance is skipped.
							JSONArray jsonarr = jsonObject.getJSONArray("list");

							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject jsobb = jsonarr.getJSONObject(i);
								NewS newS = new NewS();
								newS.setImgUrl(jsobb.getString("pic"));
								newS.setTitle_black(jsobb.getString("title"));
								newS.setTitle_gray(jsobb
										.getString("sub_title"));
								// Items whose top_type is "1" get type "0"; other items keep the
								// type NewS starts with.
								if(jsobb.getString("top_type").equals("1")){
									newS.setType("0");
								}
								newS.setLinkpath(jsobb.getString("linkpath"));
								newsLists.add(newS);

							}
							qinziAdapter.notifyDataSetChanged();
							// Here offset and size are the activity's fields, not the request's
							// parameters, so the step is always 4 however many items came back.
							offset += size;
							if (isshuaxin == 1) {

								if (swip.isShown()) {

									swip.setRefreshing(false);
								}

							} else if (isshuaxin == 2) {

								listView.onLoadComplete();

							}

						}

					} else {
						// A non-zero errcode shows the server's msg and leaves the list unchanged.
						String msg = jsonObject_base.getString("msg");
						Toast.makeText(PinPai_More_Activity.this, msg, Toast.LENGTH_SHORT).show();
						if (isshuaxin == 1) {
							if (swip.isShown()) {

								swip.setRefreshing(false);
							}
						} else if (isshuaxin == 2) {

							listView.onLoadComplete();

						}

					}

				} catch (JSONException e) {
					// The list is redrawn anyway, because it may already have been cleared or
					// partly refilled.
					qinziAdapter.notifyDataSetChanged();
					if (isshuaxin == 1) {
						if (swip.isShown()) {

							swip.setRefreshing(false);
						}
					} else if (isshuaxin == 2) {

						listView.onLoadComplete();

					}

				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				// Request parameters come from the values captured when the call was made.
				map.put("tid", tid);
				map.put("offset", _offset + "");
				map.put("size", _size + "");
				Log.i("applog", map.toString());
				return map;
			}
		}, getApplicationContext(), Main_beixue_New3.queue, device_getArticleList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The top-left back area closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;

		default:
			break;
		}
		
	}
}
