/*
 * Shows a list of sections fetched from the server and supports pull-to-refresh. The first time
 * the page becomes visible with an empty list, setUserVisibleHint builds the endpoint from the
 * domain string, reads "tid" from the arguments and requests data. onRefresh repeats the request
 * with the flag "1". getdevice_getArticleList sends tid through VolleyUtil, rebuilds newsLists in
 * place from the JSON reply, and notifies TuiJianAdapter, which holds that same list. The view,
 * swipe layout and adapter built in onCreateView must exist before a reply arrives, because the
 * callbacks use them directly.
 */
package cn.alvotro.smartkits.beixueFramgent;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.alvotro.smartkits.Main_beixue_New3;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.adapter.TuiJianAdapter;
import cn.alvotro.smartkits.model.NewS;
import cn.alvotro.smartkits.model.NewsData;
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

public class Tuijian_Framgent extends Fragment implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Filled from getActivity in onCreateView and used for the Toast shown when errcode is not 0.
	 */
	private Context context = null;
	/**
	 * Screen width in pixels from loadpxView. It is handed to the adapter as a float value, so it
	 * must be set before the adapter is built.
	 */
	private float pingmux = 0;
	
	/**
	 * Shared with tuiJianAdapter, so replies clear and refill this same instance instead of
	 * assigning a new list.
	 */
	private List<NewS> newsLists = new ArrayList<NewS>();
	
	private View v;
	private LoadMoreListView listView;
	private TuiJianAdapter tuiJianAdapter = null;
	/**
	 * Stays empty until setUserVisibleHint fills it; onRefresh reuses whatever value it holds at
	 * that moment.
	 */
	private String device_getArticleList = "";
	
	private SwipeRefreshLayout swip;
	
	private boolean istuijian = true;
	private String tid;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("appdev", "onCreateView");
		// The view is kept across calls. A reused view is detached from its old parent first,
		// because Android throws when a view that already has a parent is added again.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		} else {
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Inflated with no root, so the MATCH_PARENT params are set on the view afterwards.
			v = inflater.inflate(R.layout.tuijian_fragment, null);
			v.setLayoutParams(params);
			context = getActivity();
			listView = (LoadMoreListView) v.findViewById(R.id.listView);
			listView.setLoadMoreListen(this);
			
			swip = (SwipeRefreshLayout) v.findViewById(R.id.swip_index);
			swip.setOnRefreshListener(this);
			
			swip.setColorScheme(android.R.color.holo_blue_light,
					android.R.color.holo_red_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
			// Must run before the adapter is created, since pingmux is read at that point.
			loadpxView();
			tuiJianAdapter = new TuiJianAdapter(Main_beixue_New3.queue, newsLists, getActivity(), pingmux);
			listView.setAdapter(tuiJianAdapter);
		}
				
		return v;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches only when the page is shown and holds no rows, so returning to a loaded page
		// keeps its rows. The arguments must carry "tid".
		if (getUserVisibleHint()) {
			if (newsLists == null || newsLists.size() <= 0) {
				device_getArticleList = getResources().getString(R.string.domain)+"device_getArticleList";
				tid = getArguments().getString("tid");
				loadView(tid, "0");
			}
		}
	}
	/**
	 * isshuaxin "1" marks a pull-to-refresh and "0" the first load. Only "1" lets the callbacks
	 * stop the spinner.
	 */
	public void loadView(String tid, String isshuaxin){
		getdevice_getArticleList(tid, isshuaxin);
	}
	/**
	 * 获取device_getArticleList信息
	 */
	public void getdevice_getArticleList(final String tid, final String isshuaxin) {
		// getmap supplies tid as the single request parameter, refreshView receives the raw reply,
		// and showToast only ends a refresh in progress.
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tid", tid);
				return map;
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson=new JSONObject(response);
					// An errcode of 0 means success; any other value shows the server's msg
					// instead.
					if (responseJson.getInt("errcode") == 0) {
						JSONObject jsonObj=responseJson.getJSONObject("data");
						if (responseJson != null && !"".equals(responseJson)) {
							newsLists.clear();
							// An optional "top" object becomes the first row, with type "0".
							if(jsonObj.has("top")){
								JSONObject topjson = jsonObj.getJSONObject("top");
								NewS news2=new NewS();
								news2.setImgUrl(topjson.getString("pic"));
								news2.setTitle_black(topjson.getString("title"));
								news2.setTitle_gray(topjson.getString("sub_title"));
								news2.setType("0");
								news2.setLinkpath(topjson.getString("linkpath"));
								newsLists.add(news2);
							}
							JSONArray jsontypes = jsonObj.getJSONArray("types");
							for(int i = 0;i<jsontypes.length();i++){
								NewS news=new NewS();
								JSONObject jsoo = jsontypes.getJSONObject(i);
								String num = jsoo.getString("num");
								// num "2" gives type "1" and "3" gives type "2"; any other num
								// leaves the type unset here. For example, a section with num "3",
								// name "A" and two data items becomes one row of type "2" holding
								// two NewsData.
								if("2".equals(num)){
									news.setType("1");
								}else if("3".equals(num)){
									news.setType("2");
								}
								news.setTitle(jsoo.getString("name"));
								JSONArray jsonarrdata = jsoo.getJSONArray("data");
								List<NewsData> newsDatalist = new ArrayList<NewsData>();
								for(int j = 0;j<jsonarrdata.length();j++){
									JSONObject jsonj = jsonarrdata.getJSONObject(j);
									NewsData newsData=new NewsData();
									newsData.setImgUrl(jsonj.getString("pic"));
									newsData.setTitle_black(jsonj.getString("title"));
									newsData.setTitle_gray(jsonj.getString("sub_title"));
									newsData.setLinkpath(jsonj.getString("linkpath"));
									// tid is optional for each item and stays unset when it is
									// absent.
									if(jsonj.has("tid")){
										newsData.setTid(jsonj.getString("tid"));
									}
									newsDatalist.add(newsData);
								}
								news.setNewsDatas(newsDatalist);
								newsLists.add(news);
							}
							// The adapter is given the tid that produced the current rows before
							// it redraws.
							tuiJianAdapter.tid = tid;
							tuiJianAdapter.notifyDataSetChanged();
							// The spinner is stopped only for a refresh, and only while the layout
							// is shown.
							if ("1".equals(isshuaxin)
									&& swip.isShown()) {
								swip.setRefreshing(false);
							}
						}
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(context, msg,
								Toast.LENGTH_SHORT).show();
						if ("1".equals(isshuaxin)
								&& swip.isShown()) {
							swip.setRefreshing(false);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON before the list is cleared leaves it untouched; a reply missing
					// a field later shows the rows read before it. Either way the refresh ends.
					tuiJianAdapter.notifyDataSetChanged();
					if ("1".equals(isshuaxin)
							&&swip.isShown()) {
						swip.setRefreshing(false);
					}
				}
			}

			@Override
			public void showToast() {
				if ("1".equals(isshuaxin)
						&& swip.isShown()) {
					swip.setRefreshing(false);
				}
				
			}
		}, getActivity().getApplicationContext(), Main_beixue_New3.queue, device_getArticleList);
	}

	/**
	 * getRealSize fills point with the display size in pixels; only the width is kept.
	 */
	private void loadpxView() {
		Point point = new Point(); 
		DensityUtils.getRealSize(getActivity().getWindowManager().getDefaultDisplay(), point);
		pingmux = point.x;
	}

	@Override
	public void onRefresh() {
		loadView(tid, "1");
	}

	/**
	 * No paging is done. The footer is reset right away so the list stops waiting for more rows.
	 */
	@Override
	public void loadMore() {
		listView.onLoadComplete();
	}

}
