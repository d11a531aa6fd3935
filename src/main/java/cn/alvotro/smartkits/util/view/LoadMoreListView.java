/*
 * ListView that asks for more data when scrolling comes to rest with the last row showing. It then
 * sets isLoading, shows the footer text and calls loadMore once. Further requests are blocked
 * until the caller calls onLoadComplete, which clears the flag and hides the footer again.
 */
package cn.alvotro.smartkits.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载：滚动停在最后一项时显示底部“正在加载”并回调 loadMore，调用方加载完调 onLoadComplete。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMore onLoadMore;
	private TextView footerText;
	private boolean isLoading = false;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setText("正在加载…");
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setVisibility(View.GONE);
		footer.addView(footerText);
		// 底部不可点，点击不会落到数据项之外
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore onLoadMore) {
		this.onLoadMore = onLoadMore;
	}

	/**
	 * 加载完成，收起底部
	 */
	public void onLoadComplete() {
		isLoading = false;
		footerText.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the footer, so this position is the footer row itself. With no
		// listener set, nothing happens and the flag stays false.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && onLoadMore != null
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			footerText.setVisibility(View.VISIBLE);
			onLoadMore.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadMore {
		void loadMore();
	}

}
