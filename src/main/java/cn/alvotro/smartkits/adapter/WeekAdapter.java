/*
 * Lists Week entries with their day text and a check image that is visible only when getIschecked
 * is true.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Week;

import java.util.List;

/**
 * 围栏周期（星期）选择的适配器，选中的行显示对勾
 */
public class WeekAdapter extends BaseAdapter {

	private List<Week> weeks;
	private Context context;

	public WeekAdapter(List<Week> weeks, Context context) {
		this.weeks = weeks;
		this.context = context;
	}

	@Override
	public int getCount() {
		return weeks.size();
	}

	@Override
	public Object getItem(int position) {
		return weeks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Recycled rows are reused, and both text and visibility are set on every bind so old
			// state does not remain.
			view = LayoutInflater.from(context).inflate(R.layout.week_item, null);
		}
		Week week = weeks.get(position);
		TextView weekText = (TextView) view.findViewById(R.id.weekText);
		weekText.setText(week.getXingqistr());
		ImageView weekImage = (ImageView) view.findViewById(R.id.weekImage);
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not it is checked.
		weekImage.setVisibility(week.getIschecked() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
