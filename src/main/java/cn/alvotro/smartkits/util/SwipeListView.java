/*
 * A ListView whose rows can be dragged sideways to scroll an item_right view into sight, plus a
 * load-more callback when scrolling stops at the last row. dispatchTouchEvent records the row
 * under the finger on ACTION_DOWN, decides once per gesture whether the drag is horizontal, and
 * while horizontal scrolls that row itself instead of the list. On release the row snaps open or
 * shut, and mPreItemView tracks the open row so another row's press closes it.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.alvotro.smartkits.R;

/**
 * 侧滑列表: 行布局的根是一个横向 LinearLayout, 左边 item_left 占满一屏, 右边 item_right(删除等按钮)在屏幕外;
 * 横向滑动一行把该行滚动开, 露出 item_right. 滑到列表底部停下时调用 OnLoadMore.loadMore() 加载更多.
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	/** 加载更多的回调 */
	public interface OnLoadMore {
		void loadMore();
	}

	/** 当前露出右侧菜单的行, 没有时为 null */
	public View mPreItemView;
	/**
	 * Row under the finger at ACTION_DOWN, or null when the press is between or below rows.
	 */
	private View mCurrentItemView;
	private float mFirstX, mFirstY;
	/**
	 * The row's scrollX at ACTION_DOWN, so dragging an open row continues from its open position.
	 */
	private int mStartScroll;
	// null: 还未判断方向; true: 横向滑动; false: 纵向
	private Boolean mIsHorizontal;
	private int mTouchSlop;
	private OnLoadMore onLoadMore;
	/**
	 * Set before loadMore runs and cleared by onLoadComplete, so one bottom stop triggers one
	 * load.
	 */
	private boolean isLoading = false;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The view listens to its own scroll state for load-more.
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore onLoadMore) {
		this.onLoadMore = onLoadMore;
	}

	/** 加载更多结束(成功或失败)后调用, 之后才会再次触发加载 */
	public void onLoadComplete() {
		isLoading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mFirstX = ev.getX();
			mFirstY = ev.getY();
			mIsHorizontal = null;
			int position = pointToPosition((int) mFirstX, (int) mFirstY);
			// pointToPosition gives an adapter position; subtracting the first visible position
			// gives the child index, e.g. 12 minus 10 is child 2.
			View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 按下别的行时收起已打开的行
			if (mPreItemView != null && mPreItemView != view) {
				hiddenRight(mPreItemView);
			}
			mCurrentItemView = view;
			mStartScroll = view == null ? 0 : view.getScrollX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mFirstX;
			float dy = ev.getY() - mFirstY;
			// The direction is fixed once either axis passes the touch slop and stays until the
			// gesture ends.
			if (mIsHorizontal == null && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				// Horizontal only when the sideways move is larger and the row has an item_right
				// wider than zero.
				mIsHorizontal = Math.abs(dx) > Math.abs(dy) && getRightWidth(mCurrentItemView) > 0;
				if (mIsHorizontal) {
					// 横向滑动: 取消列表和子View已收到的按下
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Sending ACTION_CANCEL to the ListView stops its pending press, click and
					// vertical scroll for this gesture.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (Boolean.TRUE.equals(mIsHorizontal)) {
				int scroll = mStartScroll - (int) dx;
				// Dragging left increases scrollX; clamped to 0..right width, e.g. width 200,
				// start 0, dx -250 gives 200.
				scroll = Math.max(0, Math.min(scroll, getRightWidth(mCurrentItemView)));
				mCurrentItemView.scrollTo(scroll, 0);
				// Consuming the move keeps the list from scrolling vertically.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Boolean.TRUE.equals(mIsHorizontal)) {
				// Reset here so the next gesture decides its direction again.
				mIsHorizontal = null;
				// 超过一半就展开, 否则收起
				if (mCurrentItemView.getScrollX() > getRightWidth(mCurrentItemView) / 2) {
					showRight(mCurrentItemView);
				} else {
					hiddenRight(mCurrentItemView);
				}
				// The release is consumed so the row does not register a click.
				return true;
			}
			break;
		}
		// Vertical gestures and undecided moves go to the normal ListView handling.
		return super.dispatchTouchEvent(ev);
	}

	private int getRightWidth(View itemView) {
		if (itemView == null) {
			return 0;
		}
		View right = itemView.findViewById(R.id.item_right);
		// Width is 0 before layout or when the row has no item_right, which disables swiping for
		// that row.
		return right == null ? 0 : right.getWidth();
	}

	private void showRight(View itemView) {
		itemView.scrollTo(getRightWidth(itemView), 0);
		// Remembered so a later press on another row closes this one.
		mPreItemView = itemView;
	}

	/** 收起一行的右侧菜单; view 为 null 时什么也不做 */
	public void hiddenRight(View view) {
		if (view == null) {
			return;
		}
		view.scrollTo(0, 0);
		// mPreItemView is cleared only when the closed row is the remembered one.
		if (view == mPreItemView) {
			mPreItemView = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && onLoadMore != null && !isLoading && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// Set before the callback so another idle stop at the bottom does nothing until
			// onLoadComplete.
			isLoading = true;
			onLoadMore.loadMore();
		}
	}

	/**
	 * Required by OnScrollListener; load-more is decided only in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
