/*
 * Pages a ViewPager over a caller-owned list of ready-made Views, where each page object is the
 * View itself.
 */
package cn.alvotro.smartkits.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的 ViewPager 适配器：页面就是传入列表里的 View（列表可在 setAdapter 之前再填充）
 */
public class GrideViewAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public GrideViewAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the same View it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same View instance that instantiateItem added for this position.
		container.removeView(views.get(position));
	}
}
