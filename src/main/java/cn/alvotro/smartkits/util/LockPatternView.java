/*
 * A 3x3 pattern lock view: touches are tracked into an ordered list of cells, drawLookup marks
 * which cells are taken, and onDraw paints lines between consecutive cells plus a line to the
 * finger while drawing. onTouchEvent clears on ACTION_DOWN, adds cells on MOVE, and reports the
 * finished pattern on ACTION_UP; the listener gets copies of the list. Cell geometry is computed
 * from the current size and padding on each use.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指划过的点依次连成图案，抬起时交给 OnPatternListener
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static class Cell {
		/**
		 * All nine cells are created once, so Cell.of returns shared instances that can be
		 * compared with ==; indexes outside 0 to 2 throw.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 显示状态：正常 / 错误（红色） */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Order of the drawn cells; drawLookup holds the same membership as a grid so duplicates are
	 * rejected in constant time.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] drawLookup = new boolean[3][3];
	private OnPatternListener onPatternListener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress = false;
	/**
	 * Last touch point, used as the end of the line from the last cell to the finger.
	 */
	private float touchX = -1, touchY = -1;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setStrokeWidth(4);
		pathPaint.setStrokeWidth(8);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/** 清除已绘制的图案 */
	public void clearPattern() {
		// No listener callback here; onTouchEvent sends onPatternCleared itself.
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawLookup[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	private float cellWidth() {
		// Example: width 300 with no padding gives cells 100 wide, centers at 50, 150 and 250, and
		// a radius of 33.3.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	private float radius() {
		return Math.min(cellWidth(), cellHeight()) / 3f;
	}

	/** 手指所在位置命中的点，没有则为 null */
	private Cell hitCell(float x, float y) {
		float r = radius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j), dy = y - centerY(i);
				// Squared distance against squared radius, so the first cell whose circle contains
				// the point wins.
				if (dx * dx + dy * dy <= r * r) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) { // 跨过的中间点一并加入
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.getRow() - last.getRow(), dc = cell.getColumn() - last.getColumn();
			// Both steps even means a straight jump over one cell, e.g. (0,0) to (2,2) adds (1,1)
			// first; Java's -2 % 2 is 0, so the reverse direction works too, while (0,0) to (2,1)
			// adds nothing.
			if (dr % 2 == 0 && dc % 2 == 0) {
				Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
				if (!drawLookup[middle.getRow()][middle.getColumn()]) {
					drawLookup[middle.getRow()][middle.getColumn()] = true;
					pattern.add(middle);
				}
			}
		}
		drawLookup[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			// A copy is passed so the listener cannot change the internal list.
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	private void track(float x, float y) {
		Cell cell = hitCell(x, y);
		// A cell already in the pattern is ignored.
		if (cell != null && !drawLookup[cell.getRow()][cell.getColumn()]) {
			addCell(cell);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled view does not consume touches.
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean hadPattern = !pattern.isEmpty();
			// A new touch starts a fresh pattern; onPatternCleared is sent only if something was
			// drawn before.
			clearPattern();
			if (hadPattern && onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			inProgress = true;
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			track(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				// Historical samples are tracked too, so a fast swipe between two events still
				// passes through the cells in between.
				for (int i = 0; i < event.getHistorySize(); i++) {
					track(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				track(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				track(x, y);
				inProgress = false;
				// An empty pattern produces no onPatternDetected.
				if (!pattern.isEmpty() && onPatternListener != null) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			break;
		default:
			// Other actions are not consumed and do not trigger a redraw.
			return false;
		}
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The same color is used for lines and taken dots.
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#27B7EC");
		pathPaint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			Cell a = pattern.get(k - 1), b = pattern.get(k);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
		}
		// The rubber band line only shows while the finger is down.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
		}
		float r = radius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (drawLookup[i][j]) {
					// A taken cell gets a filled inner dot of radius r/3 and a ring; a free cell
					// gets a gray ring.
					dotPaint.setStyle(Paint.Style.FILL);
					dotPaint.setColor(color);
					canvas.drawCircle(centerX(j), centerY(i), r / 3f, dotPaint);
					dotPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(centerX(j), centerY(i), r, dotPaint);
				} else {
					dotPaint.setStyle(Paint.Style.STROKE);
					dotPaint.setColor(0xffc4c4c4);
					canvas.drawCircle(centerX(j), centerY(i), r, dotPaint);
				}
			}
		}
	}
}
