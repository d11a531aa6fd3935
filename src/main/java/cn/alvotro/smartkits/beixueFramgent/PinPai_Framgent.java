/*
 * Shows a fixed, locally built list in a pull-to-refresh list with load-more; nothing is fetched.
 * The root view is inflated once and cached, so later onCreateView calls return the same view with
 * the same list and adapter. Refresh and load-more only end their indicators.
 */
package cn.alvotro.smartkits.beixueFramgent;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.adapter.TuiJianAdapter;
import cn.alvotro.smartkits.model.NewS;
import cn.alvotro.smartkits.model.NewsData;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class PinPai_Framgent extends Fragment implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {
	private Context context = null;
	private View v;
	private LoadMoreListView listView;
	private float pingmux = 0;
	private SwipeRefreshLayout swip;
	private List<NewS> newsLists = new ArrayList<NewS>();
	private TuiJianAdapter tuiJianAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view on the first call only; a later call detaches the cached view from its
		// old parent, because a view that has a parent cannot be added to another.
		if (v == null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			// Inflated without a root, so the layout's own root params are dropped and full-size
			// params are set by hand.
			v = inflater.inflate(R.layout.tuijian_fragment, null);
			v.setLayoutParams(layoutParams);
			context = getActivity();
			listView = (LoadMoreListView) v.findViewById(R.id.listView);
			listView.setLoadMoreListen(this);
			swip = (SwipeRefreshLayout) v.findViewById(R.id.swip_index);
			swip.setOnRefreshListener(this);
			swip.setColorScheme(android.R.color.holo_blue_light,
					android.R.color.holo_red_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
			// Must run before the adapter is built, since the width is passed to it by value.
			loadpxView();
			// Builds three items of type "0", "1" and "2". Item 0 has no sub-list; items 1 and 2
			// each get four entries titled with i-j, e.g. 1-0 to 1-3.
			for (int i = 0; i < 3; i++) {
				NewS newS = new NewS(); 
				newS.setType(i+"");
				List<NewsData> newsDatalist = null;
				if(i==1){
					newsDatalist = new ArrayList<NewsData>();
					for(int j=0;j<4;j++){
						NewsData data = new NewsData();
						data.setTitle_black("瓢虫贝贝主题曲 "+i+"-"+j);
						data.setTitle_gray("小童星倾情演绎 "+i+"-"+j);
						newsDatalist.add(data);
					}
					newS.setNewsDatas(newsDatalist);
				}
				if(i==2){
					newsDatalist = new ArrayList<NewsData>();
					for(int j=0;j<4;j++){
						NewsData data = new NewsData();
						data.setTitle_black("瓢虫贝贝主题曲 "+i+"-"+j);
						data.setTitle_gray("小童星倾情演绎 "+i+"-"+j);
						newsDatalist.add(data);
					}
					newS.setNewsDatas(newsDatalist);
				}
				
				newS.setTitle_black("瓢虫贝贝主题曲 ");
				newS.setTitle_gray("小童星倾情演绎");
				
			
				newsLists.add(newS);
			}
			tuiJianAdapter = new TuiJianAdapter(null,newsLists,getActivity(),pingmux);
			listView.setAdapter(tuiJianAdapter);
		} else {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}

		return v;
	}

	private void loadpxView() {
		// 获取分辨率
		Point size = new Point();
		DensityUtils.getRealSize(getActivity().getWindowManager().getDefaultDisplay(), size);
		pingmux = size.x;
	}

	@Override
	public void onRefresh() {
		// Reloads nothing; it only stops the spinner the pull started.
		if (swip.isShown()) {
			swip.setRefreshing(false);
		}
	}

	@Override
	public void loadMore() {
		// Only tells the list the load has finished, so no further rows appear.
		listView.onLoadComplete();
	}

}
