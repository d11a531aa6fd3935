/*
 * Toggle switch whose taps never change its own state. A touch ending in ACTION_UP goes through
 * performClick, which asks the listener to turn on or off depending on the current state. Only the
 * caller's setState or toggleSwitch changes the state and redraws. onDraw paints a rounded track
 * coloured by state, with a white knob at the right end when on and at the left when off.
 */
package cn.alvotro.smartkits.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件。点击时不自己改变状态，只通知监听者（toggleToOn/toggleToOff），
 * 由监听者调用 toggleSwitch/setState 决定开关状态。
 */
public class SwitchView extends View {

	private boolean state = false;// true 开
	private OnStateChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	/** 直接设置状态 */
	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	/** 切换到指定状态 */
	public void toggleSwitch(boolean state) {
		setState(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The default size is 52x30dp. resolveSize lets an exact or smaller limit from the parent
		// override it.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(state ? 0xFF4CD864 : 0xFFE3E3E3);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob's centre sits one radius in from the chosen end. Its radius is two pixels less
		// than half the height, which leaves a thin border of track colour.
		canvas.drawCircle(state ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch consumes no touch and never reaches the listener.
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null) {
			if (state) {
				listener.toggleToOff();
			} else {
				listener.toggleToOn();
			}
			// With a listener set, the click counts as handled even if no OnClickListener ran.
			return true;
		}
		return handled;
	}
}
