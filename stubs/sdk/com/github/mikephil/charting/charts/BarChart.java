/*
 * Stand-in for MPAndroidChart's BarChart (not the real library class): a plain android View that
 * holds its data, its highlight and its listener, and draws plain bars. Zoom shows 1/scaleX of
 * the bars from the x index that moveViewToX names; a tap selects the bar under it and tells the
 * listener, as a tap on the real chart does.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public class BarChart extends View {

	private BarData mData;
	private Highlight mHighlight;
	private OnChartValueSelectedListener mListener;
	private String mNoDataText = "";
	private String mDescription = "";
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private boolean mDrawBarShadow;
	private boolean mDoubleTapToZoom = true;
	private boolean mScaleEnabled = true;
	private boolean mDrawBorders;
	private float mScaleX = 1f;
	private float mViewX = 0f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mListener = l;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoom = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Multiplies the zoom; x/y (the zoom centre) do not matter to this plain view. */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		mScaleX *= scaleX;
		invalidate();
	}

	/** Plain: redraws at once. */
	public void animateY(int durationMillis) {
		invalidate();
	}

	public void setData(BarData data) {
		mData = data;
		invalidate();
	}

	public BarData getData() {
		return mData;
	}

	/** Marks that bar (no listener call); an index outside the data clears the mark. */
	public void highlightValue(int xIndex, int dataSetIndex) {
		if (mData == null || xIndex < 0 || xIndex >= mData.getXValCount() || dataSetIndex < 0
				|| dataSetIndex >= mData.getDataSetCount()) {
			mHighlight = null;
		} else {
			mHighlight = new Highlight(xIndex, dataSetIndex);
		}
		invalidate();
	}

	/** The marked bars (none: null). */
	public Highlight[] getHighlighted() {
		return mHighlight == null ? null : new Highlight[] { mHighlight };
	}

	/** Scrolls so that this x index is the first one shown. */
	public void moveViewToX(float xIndex) {
		mViewX = xIndex;
		invalidate();
	}

	private float visibleCount() {
		return mData.getXValCount() / mScaleX;
	}

	private float firstVisible() {
		float max = mData.getXValCount() - visibleCount();
		return Math.max(0f, Math.min(mViewX, max));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mData != null && getWidth() > 0) {
			int index = (int) (firstVisible() + event.getX() / getWidth() * visibleCount());
			BarEntry e = mData.getDataSetCount() > 0 ? mData.getDataSetByIndex(0).getEntryForXIndex(index) : null;
			if (e == null) {
				mHighlight = null;
				if (mListener != null) {
					mListener.onNothingSelected();
				}
			} else {
				mHighlight = new Highlight(index, 0);
				if (mListener != null) {
					mListener.onValueSelected(e, 0, mHighlight);
				}
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getDataSetCount() == 0) {
			mPaint.setColor(0xff888888);
			mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
			canvas.drawText(mNoDataText, 10, getHeight() / 2f, mPaint);
			return;
		}
		BarDataSet set = mData.getDataSetByIndex(0);
		float max = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? 1f : mAxisLeft.getAxisMaxValue();
		float textSize = 10 * getResources().getDisplayMetrics().density;
		float barArea = getHeight() - textSize * 2;
		float slot = getWidth() / visibleCount();
		float first = firstVisible();
		mPaint.setTextSize(textSize);
		for (int i = 0; i < mData.getXValCount(); i++) {
			float left = (i - first) * slot;
			if (left + slot < 0 || left > getWidth()) {
				continue;
			}
			BarEntry e = set.getEntryForXIndex(i);
			float val = e == null ? 0f : Math.min(e.getVal(), max);
			boolean marked = mHighlight != null && mHighlight.getXIndex() == i;
			mPaint.setColor(marked ? set.getHighLightColor() : set.getColor());
			canvas.drawRect(left + slot * 0.2f, barArea * (1 - val / max), left + slot * 0.8f, barArea, mPaint);
			mPaint.setColor(mXAxis.getTextColor());
			canvas.drawText(mData.getXVals().get(i), left + slot * 0.1f, getHeight() - textSize / 2, mPaint);
		}
	}
}
