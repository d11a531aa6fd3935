/*
 * Shows a modal picker for one relationship label: six preset text options, a free-text edit box,
 * and confirm and cancel buttons. The constructor stores the title, button texts and preselected
 * value; onCreate then runs init, which inflates the layout, wires a click handler to every option
 * and button, sizes the window and highlights the preselection. Tapping a preset moves the
 * highlight and records its label in selecttext. Confirm and cancel only call back into the
 * ClickListenerInterface given to setClicklistener, which must be set before either button is
 * tapped.
 */
package cn.alvotro.smartkits.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvotro.smartkits.R;

public class ConfirmDialog extends Dialog {

	/**
	 * Used to inflate the layout and to look up colours and display metrics, both in init and in
	 * the click handler.
	 */
	private Context context;
	private ClickListenerInterface clickListenerInterface;

	private String title;
	private String confirmButtonText;
	private String cacelButtonText;
	/**
	 * The six preset option views. init and onClick tie each one to a fixed label, in order from
	 * text1_com to text6_com.
	 */
	private TextView text1_com;
	private TextView text2_com;
	private TextView text3_com;
	private TextView text4_com;
	private TextView text5_com;
	private TextView text6_com;
	
	/**
	 * Free-text box for a value outside the presets, and public, so code outside the dialog can
	 * reach it. init fills it when the preselected value matches no preset, and every preset tap
	 * clears it.
	 */
	public EditText  text7_com ;
	
	
	/**
	 * The current choice. It starts as the constructor's selected value and is overwritten with a
	 * preset label on each preset tap. Typing into text7_com does not change it anywhere in this
	 * class.
	 */
	public String selecttext="";

	/**
	 * Callback for the two buttons. This class never calls dismiss itself, so nothing closes the
	 * dialog on a tap unless these methods do.
	 */
	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}
   
	/**
	 * Copy of the preselected value, read once by init to pick the initial highlight. Unlike
	 * selecttext, taps never change it.
	 */
	private String selString="";
	
	/**
	 * selected may be empty for no preselection. The window background is made transparent, so
	 * only the inflated layout's own drawing is visible.
	 */
	public ConfirmDialog(Context context, String title, String confirmButtonText, String cacelButtonText,String selected) {
		super(context, R.style.MyDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
		this.selString=selected;
		this.selecttext=selected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and listeners exist only after this runs, so the view fields stay null until the
		// dialog is first created, for example by show().
		init();
	}

	/**
	 * 初始化界面控件
	 */
	public void init() {
		// The layout is inflated with a null parent, so the root's layout parameters are not
		// applied. The window width is set explicitly further down instead.
		View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		TextView tvConfirm = (TextView) view.findViewById(R.id.confirm);
		TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
		
		text1_com = (TextView) view.findViewById(R.id.text1_com);
		text2_com = (TextView) view.findViewById(R.id.text2_com);
		text3_com = (TextView) view.findViewById(R.id.text3_com);
		text4_com = (TextView) view.findViewById(R.id.text4_com);
		text5_com = (TextView) view.findViewById(R.id.text5_com);
		text6_com = (TextView) view.findViewById(R.id.text6_com);
		
		text7_com = (EditText) view.findViewById(R.id.text7_com);
		
		// Each view gets its own listener object, which does no harm because each one dispatches
		// only on the clicked view's id.
		text1_com.setOnClickListener(new clickListener());
		text2_com.setOnClickListener(new clickListener());
		text3_com.setOnClickListener(new clickListener());
		text4_com.setOnClickListener(new clickListener());
		text5_com.setOnClickListener(new clickListener());
		text6_com.setOnClickListener(new clickListener());
		
		tvTitle.setText(title);
		tvConfirm.setText(confirmButtonText);
		tvCancel.setText(cacelButtonText);

		tvConfirm.setOnClickListener(new clickListener());
		tvCancel.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Width is 80% of the screen width in pixels, truncated, so 1080 px gives 864 px. The
		// window height is left as it was.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为0.8
		dialogWindow.setAttributes(lp);

		
		// An empty selection leaves every option in its layout colours and the edit box untouched.
		// Otherwise only the matching preset gets white text on blue, and the other five keep
		// their layout colours instead of being repainted as in onClick.
		if(!"".equals(selString)){
			if("爸爸".equals(selString)){
				text1_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else if("妈妈".equals(selString)){
				text2_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else if("爷爷".equals(selString)){
				text3_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else if("奶奶".equals(selString)){
				text4_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else if("叔叔".equals(selString)){
				text5_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else if("阿姨".equals(selString)){
				text6_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
			}else{
				// A non-empty value that matches none of the six labels is treated as custom text
				// and shown in the edit box, with no preset highlighted.
				text7_com.setText(selecttext);
				
			}
			
		}
		
	}


	/**
	 * Must be called before the user taps confirm or cancel, because onClick calls the listener
	 * without a null check.
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Shared handler for all eight clickable views, chosen by view id. Any id not listed falls to
	 * the default and is ignored.
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Every preset case follows the same pattern. The tapped option gets a blue background
			// and white text, and the other five get a white background and gray text. Its label
			// is recorded in selecttext, and the edit box is cleared so a typed value and a preset
			// never show together. Repainting all six keeps a single highlight: tapping text2_com
			// after text1_com returns text1_com to white and gray.
			case R.id.text1_com:
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				
				selecttext="爸爸";
				text1_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text3_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text4_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text5_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text6_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text7_com.setText("");
				
				break;
				
			case R.id.text2_com:
				
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				
				selecttext="妈妈";
				text1_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text2_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text4_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text5_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text6_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text7_com.setText("");
				break;
				
			case R.id.text3_com:
				
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				
				selecttext="爷爷";
				text1_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text2_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text3_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text5_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text6_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text7_com.setText("");
				break;
				
			case R.id.text4_com:
				
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				
				selecttext="奶奶";
				text1_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text2_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text3_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text4_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text6_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text7_com.setText("");
				break;
				
			case R.id.text5_com:
				
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				
				selecttext="叔叔";
				text1_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text2_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text3_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text4_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text5_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text7_com.setText("");
				break;
				
			case R.id.text6_com:
				
				text1_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text2_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text3_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text4_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text5_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_white));
				text6_com.setBackgroundColor(context.getResources().getColor(R.color.app_color_blue));
				
				selecttext="阿姨";
				text1_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text2_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text3_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text4_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text5_com.setTextColor(context.getResources().getColor(R.color.text_gray));
				text6_com.setTextColor(context.getResources().getColor(R.color.app_color_white));
				text7_com.setText("");
				break;
			
			// Button taps only forward to the listener and read nothing from the views. selecttext
			// and the edit box keep their current values.
			case R.id.cancel:
				clickListenerInterface.doCancel();
				break;
			case R.id.confirm:
				clickListenerInterface.doConfirm();
				break;
			default:
				break;
			}
		}

	};

}
