/*
 * An instance initializer sets the inherited layout field to the watch guide layout.
 */
package cn.alvotro.smartkits;

/**
 * 生活导购的手表页
 */
public class shoubiaoFragment extends TongxieFragment {
	{
		layout = R.layout.life_guide_view03;
	}
}
