/*
 * Vertical picker built as a ScrollView over a column of TextViews. setItems adds offset blank
 * rows, then one row per item, then offset more blanks. A scroll position t therefore maps to item
 * round(t / itemHeight), and that item sits in the middle row. Once the first row has been
 * measured, the view's height is fixed at 2·offset+1 rows. Scrolling updates selectedIndex and the
 * colours. A lifted finger snaps to the selected row after 300 ms and reports it. setOffset only
 * takes effect if it is called before setItems.
 */
package cn.alvotro.smartkits.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下各显示 offset 项，中间一项为选中项，滑动停止后对齐到最近的一项。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;// 选中项上下各显示的条数
	private int selectedIndex = 0;// items 中的下标
	private int itemHeight = 0;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		// Copying the list keeps later changes to the caller's list out of the wheel.
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		refreshItemView();
		requestLayout();
	}

	public void setSeletion(int position) {
		// The value is clamped to the item range. With no items it becomes 0, since max(0, -1) is
		// 0.
		selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
		refreshItemView();
		// Posted so the scroll runs after the pending layout, once the rows have their height.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, selectedIndex * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		// With no items, this get throws IndexOutOfBoundsException.
		return items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		// Only the first row created is measured, and every row is taken to share its height.
		// measure(0, 0) passes UNSPECIFIED for both directions.
		if (itemHeight == 0) {
			tv.measure(0, 0);
			itemHeight = tv.getMeasuredHeight();
		}
		return tv;
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			// The child index is shifted past the top blank rows. For example, offset 2 and
			// selectedIndex 3 highlight child 5.
			tv.setTextColor(i == selectedIndex + offset ? 0xFF0288CE : 0xFFBBBBBB);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// For example, itemHeight 60 with offset 1 makes the view exactly 180px high, which is
			// three rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0 && !items.isEmpty()) {
			// Rounding picks the nearest row. With itemHeight 60, t = 80 gives 1.33, so item 1,
			// and t = 100 gives 1.67, so item 2.
			selectedIndex = Math.max(0, Math.min(Math.round((float) t / itemHeight), items.size() - 1));
			refreshItemView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The delay lets a fling settle first. The index used is whatever selectedIndex holds
			// when the runnable runs.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// 滑动停止后对齐到选中项
					smoothScrollTo(0, selectedIndex * itemHeight);
					if (onWheelViewListener != null) {
						onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
					}
				}
			}, 300);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		// Flings are cut to a third of their speed, so one swipe passes fewer rows.
		super.fling(velocityY / 3);
	}
}
