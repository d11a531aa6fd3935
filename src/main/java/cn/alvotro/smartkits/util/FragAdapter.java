/*
 * Feeds a fixed list of fragments to a ViewPager, one page per list entry.
 */
package cn.alvotro.smartkits.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：每页一个 Fragment
 */
public class FragAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list reference is kept, so later changes to it show up in getCount and getItem.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet, and
		// keeps that fragment afterwards.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
