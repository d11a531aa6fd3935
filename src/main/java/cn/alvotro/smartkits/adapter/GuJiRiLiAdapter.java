/*
 * Shows one row per Rili from the caller's list: the day text from getDaysStr and the point count
 * with a "个点" suffix.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Rili;

import java.util.List;

/**
 * 轨迹日期列表的适配器：日期和当天的轨迹点数
 */
public class GuJiRiLiAdapter extends BaseAdapter {

	private List<Rili> rilis;
	private Context context;

	public GuJiRiLiAdapter(List<Rili> rilis, Context context) {
		this.rilis = rilis;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rilis.size();
	}

	@Override
	public Object getItem(int position) {
		return rilis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Recycled rows are reused directly, and both text fields are overwritten on every
			// bind.
			view = LayoutInflater.from(context).inflate(R.layout.guji_rili_item, null);
		}
		Rili rili = rilis.get(position);
		TextView days = (TextView) view.findViewById(R.id.rili_days);
		days.setText(rili.getDaysStr());
		TextView num = (TextView) view.findViewById(R.id.rili_num);
		// For example, a count of 12 shows "12个点".
		num.setText(rili.getNum() + "个点");
		return view;
	}
}
