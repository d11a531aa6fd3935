/*
 * Shows three guide pages in a swipeable ViewPager: TongxieFragment, YifuFragment and
 * shoubiaoFragment, in that order, supplied by FragAdapter over the support fragment manager.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.alvotro.smartkits.util.FragAdapter;

import java.util.ArrayList;
import java.util.List;

public class LifeGuideView extends FragmentActivity{
	private List<Fragment> fragments;

	private FragAdapter adapter;

	private ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_guide);
		
		vp = (ViewPager) findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		Fragment tongxie = new TongxieFragment();
		Fragment yifu = new YifuFragment();
		Fragment shoubiao = new shoubiaoFragment();
		// List order sets page order, and index 0, the first added, is the page selected on start.
		fragments.add(tongxie);
		fragments.add(yifu);
		fragments.add(shoubiao);
		adapter = new FragAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);//初始化显示第一页
		
		
	
	}

}
