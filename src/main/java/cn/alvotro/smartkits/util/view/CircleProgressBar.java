/*
 * Ring progress view. setProgress starts a ValueAnimator that runs from the value currently drawn
 * to the new value. Each frame stores the value in drawProgress and invalidates the view. onDraw
 * then paints a full grey ring and a blue arc that starts at twelve o'clock, with a sweep of
 * drawProgress over max. A new setProgress cancels any running animation and continues from
 * wherever the drawing stopped.
 */
package cn.alvotro.smartkits.util.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出 progress/max 的蓝色圆弧，进度变化时用动画走到新值
 */
public class CircleProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	/** 当前画出的进度（动画中的值） */
	private float drawProgress = 0;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/** 设置进度，animMs 毫秒内从当前值走到 value */
	public void setProgress(int value, int animMs) {
		progress = value;
		// Cancelling stops two animators from writing drawProgress at once. The new animator
		// starts from the drawn value, so the arc never jumps.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(drawProgress, value);
		animator.setDuration(animMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				drawProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is 10dp. The oval is inset by half a stroke inside the centred square, so the
		// ring is not clipped. For example, a 200x100 view at density 2 gives a stroke of 20 and
		// an oval from (60,10) to (140,90).
		float stroke = 10 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
				(getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xffe0e0e0);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xff27B7EC);
		// Progress above max is capped at a full circle, and a max of zero or less draws no arc.
		// For example, drawProgress 30 with max 120 sweeps 90 degrees.
		float sweep = max > 0 ? 360f * Math.min(drawProgress, max) / max : 0;
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
