/*
 * Horizontal scroll view that passes the new horizontal offset, in pixels, of every scroll change
 * to one optional listener. The vertical offset and the old values are dropped.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 体重标尺: 横向滚动, 每次滚动(包括代码调用 scrollTo)都把横向滚动距离(px)告诉监听器.
 */
public class WheelMenu extends HorizontalScrollView {

	public interface onScrollChangeListener {
		void onScrollChanged(int value);
	}

	private onScrollChangeListener listener;

	public WheelMenu(Context context) {
		super(context);
	}

	public WheelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(onScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so its own scroll handling is done before the listener sees
		// the value.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l);
		}
	}
}
