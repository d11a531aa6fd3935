/*
 * Shows either the privacy policy or the terms of use in a WebView, chosen by the "type" value in
 * a bundle passed by the caller. Both come from the same server text endpoint, told apart by a
 * POSTed type=1 or type=2, and the left title button closes the screen.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ParvacyActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rel_base_left;
	private WebView parvacy_webView;
	private TextView pravacy_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pravacy_web);
		parvacy_webView = (WebView) findViewById(R.id.parvacy_webView);
		pravacy_title = (TextView) findViewById(R.id.pravacy_title);

		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		parvacy_webView.getSettings();

		Intent intent = getIntent();
		// The intent must carry this bundle; without it bundle is null and the next line throws.
		Bundle bundle = intent.getBundleExtra("cn.alvotro.smartkits.RegistActivity.type");
		String type = bundle.getString("type");

		// The URL is the yuming domain, then "task/", then the device_getText path.
		String url= getResources().getString(R.string.yuming) + "task/"+getResources().getString(R.string.device_getText);
		// Only "tv_regist_privacy" gives the privacy policy; any other value, null included, gives
		// the terms of use.
		if ("tv_regist_privacy".equals(type)) {
			pravacy_title.setText("隐私政策");
			String postData ="type=1";
			parvacy_webView.postUrl(url, postData.getBytes());
		} else {
			pravacy_title.setText("使用条款");
			String postData ="type=2";
			parvacy_webView.postUrl(url, postData.getBytes());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;
		}
	}
}
