/*
 * Reuses TongxieFragment unchanged except for the layout it inflates.
 */
package cn.alvotro.smartkits;

/**
 * 生活导购的衣服页
 */
public class YifuFragment extends TongxieFragment {
	{
		layout = R.layout.life_guide_view02;
	}
}
