/*
 * Inflates whatever layout resource the protected layout field holds as the fragment's view.
 * Subclasses change only that field, in an instance initializer that runs before onCreateView.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 生活导购的鞋页
 */
public class TongxieFragment extends Fragment {

	/** 衣服、手表页只换布局 */
	protected int layout = R.layout.life_guide_view01;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}
}
