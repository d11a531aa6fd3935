/*
 * Lists electronic fences, mixing category header rows with fence rows. A header row (isIsfenlei)
 * shows its category name. A fence row is filled by tianchongView and gets an icon chosen by its
 * type. getView inflates a new row on every call and ignores convertView. Each fence row has a
 * fixed-width right region whose clicks go, with the row position, to the listener set through
 * setOnRightItemClickListener. isEnabled ties each row's clickability to its isIschecked flag.
 */
package cn.alvotro.smartkits.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Weilan;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页面电子围栏的适配器
 * 
 * 
 */
public class Safe_weilanAdapter extends BaseAdapter {

	private List<Weilan> weilans;
	/**
	 * Width in pixels, not dp, given to the right-hand region of every fence row.
	 */
	private int mRightWidth = 300;
	private Context context;
	/**
	 * Compared with "baby" in getView to pick one of two branches.
	 */
	private String baby="";
	private onRightItemClickListener mListener = null;
	
	/**
	 * A null list becomes an empty list, so getCount returns 0.
	 */
	public Safe_weilanAdapter(List<Weilan> weilans, Context context,Activity activity,RequestQueue queue,String baby) {
		if (weilans == null)
			this.weilans = new ArrayList<Weilan>();
		else
			this.weilans = weilans;
		this.context = context;
		this.baby = baby;
	}

	@Override
	public int getCount() {
		return this.weilans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Weilan weilan = weilans.get(position);
		View view;
		// Comparing on the literal is null-safe, so a null baby takes the else branch.
		if("baby".equals(baby)){
			if (weilan.isIsfenlei()) {
				view = LayoutInflater.from(context).inflate(
						R.layout.m_weilan_titleitem, null);
				TextView weilanfenlei = (TextView) view
						.findViewById(R.id.weilanfenlei);
				weilanfenlei.setText(weilan.getFenlei());
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.m_weilan_item, null);
				tianchongView(position, view, weilan);
				// Type "1" gets the wl icon. Any other value, null included, gets fuwuwangdian.
				if ("1".equals(weilan.getType())) {
					ImageView message_img = (ImageView) view
							.findViewById(R.id.messageImg);
					message_img.setImageResource(R.drawable.wl);
				} else {
					ImageView message_img = (ImageView) view
							.findViewById(R.id.messageImg);
					message_img.setImageResource(R.drawable.fuwuwangdian);
				}
			}
		}else{
			if (weilan.isIsfenlei()) {
				view = LayoutInflater.from(context).inflate(
						R.layout.m_weilan_titleitem, null);
				TextView weilanfenlei = (TextView) view
						.findViewById(R.id.weilanfenlei);
				weilanfenlei.setText(weilan.getFenlei());
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.m_weilan_item, null);
				tianchongView(position, view, weilan);
				if ("1".equals(weilan.getType())) {
					ImageView message_img = (ImageView) view
							.findViewById(R.id.messageImg);
					message_img.setImageResource(R.drawable.wl);
				} else {
					ImageView message_img = (ImageView) view
							.findViewById(R.id.messageImg);
					message_img.setImageResource(R.drawable.fuwuwangdian);
				}
			}
		}

		return view;
	
	}
	
	@Override
	public boolean isEnabled(int position) { // 只有已选中的项可点击
		// Header rows follow their own isIschecked flag too. A disabled row gets no item clicks
		// from the list.
		return weilans.get(position).isIschecked();
	}


	/**
	 * 获取数据，填充view
	 */
	private void tianchongView(final int position, View view, Weilan weilan) {
		TextView juli = (TextView) view.findViewById(R.id.juli);
		TextView adress = (TextView) view.findViewById(R.id.address);
		TextView timer = (TextView) view.findViewById(R.id.timer);
		TextView data = (TextView) view.findViewById(R.id.data);
		// Radius is shown with a metre unit suffix.
		juli.setText(weilan.getRadius() + "米");
		adress.setText(weilan.getEfence_name());
		// INVISIBLE keeps the timer's space in the layout. Rows are never reused, so no later bind
		// has to reset the visibility.
		if ("1".equals(weilan.getType())) {
			timer.setText(weilan.getStart_time());
		} else {
			timer.setVisibility(View.INVISIBLE);
		}
		// A default fence with an empty check-time string shows a blue prompt to set up the fence,
		// naming it. Otherwise the stored check time is shown as it is.
		if ("1".equals(weilan.getIsdefault())) {
			if("".equals(weilan.getChecktimedate())){
				data.setTextColor(context.getResources().getColor(
						R.color.app_color_blue));
				data.setText("请设置\t"+weilan.getEfence_name()+"\t围栏");
			}else{
				data.setText(weilan.getChecktimedate());
			}
		}else{
			data.setText(weilan.getChecktimedate());
		}
		RelativeLayout item_right = (RelativeLayout) view
				.findViewById(R.id.item_right);
		LinearLayout item_left = (LinearLayout) view
				.findViewById(R.id.item_left);
		// The left part fills the row and the right part is mRightWidth pixels wide at full
		// height.
		android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);
		// position is captured when the row is bound. Clicks made before a listener is set are
		// ignored.
		item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
	}

	/**
	 * 设置监听
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		// Only one listener is kept. A new call replaces the previous one, and null turns
		// right-region clicks off.
		mListener = listener;
	}

	/**
	 * 回调接口
	 * 
	 * 
	 */
	public interface onRightItemClickListener {
		/**
		 * v is the right-hand region that was clicked, and position is the row it belongs to.
		 */
		void onRightItemClick(View v, int position);
	}

}
