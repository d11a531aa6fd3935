/*
 * Loading dialog in the MyDialog style that shows a progress spinner above a text label, centred
 * in a vertical layout built in code. A touch outside the dialog does not close it.
 */
package cn.alvotro.smartkits.util.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvotro.smartkits.R;

/**
 * 加载中对话框
 */
public class SpotsDialog extends Dialog {

	public SpotsDialog(Context context) {
		// 标签页里的子 Activity 没有自己的窗口令牌，对话框挂到父 Activity 上
		super(context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context, R.style.MyDialog);
		// The views are built from the dialog's own context rather than the argument, so they take
		// the dialog's styled context.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setText("加载中...");
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
