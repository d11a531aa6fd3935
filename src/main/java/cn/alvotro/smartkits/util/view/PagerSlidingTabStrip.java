/*
 * Tab bar bound to a ViewPager. setViewPager registers a page-change listener and builds one text
 * tab per adapter page. Clicking a tab moves the pager. Each page selection calls select, which
 * recolours the tabs, scrolls the strip to the chosen tab and redraws. onDraw paints an underline
 * beneath the tab at currentPosition and a one-pixel grey line along the bottom. setViewPager must
 * come before notifyDataSetChanged, because that method reads the pager.
 */
package cn.alvotro.smartkits.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取 getPageTitle），点标签翻到该页，当前页标签高亮并带下划线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFF757575;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A scroll view skips onDraw by default, so without this the underline would never be
		// painted.
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (16 * density);
		indicatorPaint.setColor(COLOR_SELECTED);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any page-change listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * 按 pager 的适配器重建标签
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// A pager with no adapter gives zero tabs. select then finds no child and only
		// invalidates.
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Each tab wraps its text with weight 1. When the tabs fit, fill-viewport stretches
			// the container and the tabs share the spare width. When they do not fit, the strip
			// scrolls.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the chosen tab starts one padding from the left edge. For example, a tab
			// at 300px with a padding of 48 scrolls to 252. The first tab clamps to 0.
			smoothScrollTo(Math.max(0, tab.getLeft() - tabPadding), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		int height = getHeight();
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
		// The paint is shared, so it switches to grey for the bottom line and then back. This
		// keeps the next underline in the selected colour.
		indicatorPaint.setColor(Color.LTGRAY);
		canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, indicatorPaint);
		indicatorPaint.setColor(COLOR_SELECTED);
	}

}
