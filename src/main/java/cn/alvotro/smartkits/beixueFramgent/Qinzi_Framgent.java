/*
 * Shows a category's articles from the server in a pull-to-refresh list with load-more paging. The
 * first request is sent lazily, when the fragment becomes visible to the user while its list is
 * empty. The root view and its list, adapter and data are kept across onCreateView calls. Each
 * request carries a mode: 0 for the first load, 1 for refresh, 2 for load more. Modes 0 and 1
 * replace the list and reset the offset, mode 2 appends, and each successful page moves the offset
 * on by the page size.
 */
package cn.alvotro.smartkits.beixueFramgent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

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

public class Qinzi_Framgent extends Fragment implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {

	private Context context = null;
	private View v;
	private LoadMoreListView listView;
	private float pingmux = 0;
	private SwipeRefreshLayout swip;
	private List<NewS> newsLists = new ArrayList<NewS>();
	private QinziAdapter qinziAdapter = null;

	private String device_getArticleList = "";

	// 上拉加载
	private int offset = 0;
	/**
	 * Rows per request; also the offset step after each successful page.
	 */
	private int size = 4;

	/**
	 * Set from the tid argument on the first visible fetch; null until then.
	 */
	private String tid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused root is pulled out of its former parent before it is returned, since a view can
		// have only one parent.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		} else {

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			// Inflated with a null root, so size params are set explicitly.
			v = inflater.inflate(R.layout.qinzi_framgent, null);
			v.setLayoutParams(layoutParams);
			v.setBackgroundResource(android.R.color.white);
			context = getActivity();
			listView = (LoadMoreListView) v.findViewById(R.id.listView);
			listView.setLoadMoreListen(this);
			swip = (SwipeRefreshLayout) v.findViewById(R.id.swip_index);
			swip.setOnRefreshListener(this);
			swip.setColorScheme(android.R.color.holo_blue_light,
					android.R.color.holo_red_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
			// Runs before the adapter is created because the width goes in by value.
			loadpxView();
			qinziAdapter = new QinziAdapter(Main_beixue_New3.queue,newsLists,
					getActivity(), pingmux);
			listView.setAdapter(qinziAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Taps on an empty list are ignored; otherwise the tapped row's linkpath is
					// passed as url to the web page activity.
					if (newsLists != null && newsLists.size() > 0) {
						NewS newS = newsLists.get(position);
						Intent intent = new Intent(context,
								Main_Beixue_Activity_Html.class);
						intent.putExtra("url", newS.getLinkpath());
						startActivity(intent);
					}

				}
			});

		}

		return v;
	}

	/**
	 * Starts a fetch only while the list is empty. Becoming visible again after a page has arrived
	 * fetches nothing, but an empty or failed result is tried again on the next visit. It reads
	 * resources and arguments, so the fragment must be attached and have a tid argument set.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {

			if (newsLists == null || newsLists.size() <= 0) {

				device_getArticleList = getResources().getString(R.string.domain)
						+ "device_getArticleList";
				tid = getArguments().getString("tid");
				loadView(tid, 0, 0, size);
			}

		}

	}

	public void loadView(String tid, int isshuaxin, int offset, int size) {
		getdevice_getArticleList(tid, isshuaxin, offset, size);
	}

	@SuppressWarnings({ "deprecation" })
	public void getdevice_getArticleList(final String tid,
			final int isshuaxin, final int _offset, final int _size) {

		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			// Stops the refresh spinner for mode 1 or the load-more footer for mode 2; a first
			// load shows neither.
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
				try {
					JSONObject jsonObject_base = new JSONObject(response);
					int errcode = jsonObject_base.getInt("errcode");

					if (errcode == 0) {
						JSONObject jsonObject = jsonObject_base
								.getJSONObject("data");

						if (jsonObject_base != null
								&& !"".equals(jsonObject_base)) {
							// Replacing modes reset offset to 0, and the step below then makes it
							// 4, e.g. a refresh followed by load more asks for offset 4.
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
								if (jsobb.getString("top_type").equals("1")) {
									newS.setType("0");
								}
								newS.setLinkpath(jsobb.getString("linkpath"));
								newsLists.add(newS);

							}
							qinziAdapter.notifyDataSetChanged();
							// Uses the fragment's offset and size fields, not _offset and _size,
							// so the step is 4 however many items arrived.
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
						String msg = jsonObject_base.getString("msg");
						// Shows the server's msg for a non-zero errcode; existing rows stay.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						if (isshuaxin == 1) {
							if (swip.isShown()) {

								swip.setRefreshing(false);
							}
						} else if (isshuaxin == 2) {

							listView.onLoadComplete();

						}

					}

				} catch (JSONException e) {
					// Redraws even on a parse error, since rows may already have been cleared or
					// partly added.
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
				map.put("tid", tid);
				map.put("offset", _offset + "");
				map.put("size", _size + "");
				Log.i("applog", map.toString());
				return map;
			}
		}, getActivity().getApplicationContext(), Main_beixue_New3.queue,
				device_getArticleList);
	}

	private void loadpxView() {
		// 获取分辨率
		Point point = new Point();
		DensityUtils.getRealSize(getActivity().getWindowManager().getDefaultDisplay(), point);
		pingmux = point.x;
	}

	@Override
	public void onRefresh() {
		loadView(tid, 1, 0, size);
	}

	@Override
	public void loadMore() {
		// Loads the next page from the offset reached so far.
		loadView(tid, 2, offset, size);
	}

}
