/*
 * Activity that only shows the shebei_tab3 layout and does nothing else.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;

public class SheBei_tab3 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebei_tab3);
	}

}
