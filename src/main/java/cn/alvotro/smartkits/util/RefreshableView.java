/*
 * A vertical LinearLayout that inserts a header TextView above its list child and drives
 * pull-to-refresh from the list's touch events. Dragging down while the list is at its top moves
 * the header by half the drag; past the header height the status becomes release-to-refresh, and
 * lifting then shows the header fully and calls onRefresh. The caller later calls
 * finishRefreshing, which hides the header and stores the refresh time under a key built from the
 * id given to setOnRefreshListener.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：包住一个列表（布局里的第一个子控件），列表在顶部时下拉露出头部，
 * 拉过头部高度后松手即回调 onRefresh，调用方刷新后调 finishRefreshing 收起头部。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * currentStatus takes one of these four values.
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	/** 区分不同页面的上次刷新时间 */
	private int mId = -1;
	private SharedPreferences preferences;

	private TextView header;
	private int headerHeight;
	private AbsListView listView;
	private LayoutParams headerLayoutParams;

	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Stores the last refresh time per id, shown in the header text.
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A 60dp header, e.g. 180 px at density 3.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the height keeps the header above the visible area.
		headerLayoutParams.topMargin = -headerHeight;
		// Added at index 0 before inflation adds children, so the inflated list ends up at index
		// 1.
		addView(header, 0, headerLayoutParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without an AbsListView at index 1, listView stays null and isListAtTop returns false, so
		// no pull is handled.
		if (getChildCount() > 1 && getChildAt(1) instanceof AbsListView) {
			listView = (AbsListView) getChildAt(1);
			listView.setOnTouchListener(this);
		}
	}

	/**
	 * 注册下拉刷新的监听，id 区分各页面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// Key is "updated_at" plus the id, e.g. id 3 gives "updated_at3"; without
		// setOnRefreshListener it is "updated_at-1".
		preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		setHeaderMargin(-headerHeight);
	}

	public int getStatus() {
		return currentStatus;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isListAtTop()) {
			// Returning false lets the list scroll normally when it is not at its top.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y so the value does not change as the header pushes the list down.
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// An upward drag with the header hidden passes through to the list.
			if (distance <= 0 && headerLayoutParams.topMargin <= -headerHeight) {
				return false;
			}
			// Movements inside the touch slop, or during a refresh, are left to the list.
			if (distance < touchSlop || currentStatus == STATUS_REFRESHING) {
				return false;
			}
			// Half the drag moves the header: with a 180 px header, dragging 400 gives margin 20
			// and release-to-refresh, while 300 gives -30 and pull-to-refresh.
			setHeaderMargin(distance / 2 - headerHeight);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
					: STATUS_PULL_TO_REFRESH;
			updateHeader();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// Margin 0 shows the whole header while refreshing.
				setHeaderMargin(0);
				updateHeader();
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderMargin(-headerHeight);
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isListAtTop() {
		if (listView == null) {
			return false;
		}
		View first = listView.getChildAt(0);
		// An empty list counts as at its top; otherwise the first item must be visible with its
		// top not above the list.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	private void setHeaderMargin(int margin) {
		headerLayoutParams.topMargin = margin;
		// Setting the params again makes the layout apply the new margin.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeader() {
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			header.setText("下拉可以刷新" + lastUpdated());
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			header.setText("释放立即刷新" + lastUpdated());
		} else if (currentStatus == STATUS_REFRESHING) {
			// The refreshing text leaves out the last update time.
			header.setText("正在刷新…");
		}
	}

	private String lastUpdated() {
		long time = preferences.getLong("updated_at" + mId, -1);
		if (time == -1) {
			return "";
		}
		// Example: a time of 9:05 on 3 March prints "03-03 09:05" on a second line.
		return "\n上次更新于 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

}
