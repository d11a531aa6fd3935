/*
 * Loads a purchase page in a WebView. The URL is the first non-null extra among shoesurl, clothurl
 * and watchurl, and the title extra fills the top bar. Back, whether from the key or the top-left
 * area, steps through WebView history before leaving the activity.
 */
package cn.alvotro.smartkits.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.R;

/**
 * 购买页：在网页中打开传入的链接（鞋 shoesurl、衣服 clothurl、手表 watchurl，哪个有用哪个），标题为 title
 */
public class TongxieBuyActivity extends BaseActivity implements View.OnClickListener {

	private WebView buy_webview;
	private RelativeLayout rel_base_left;
	private TextView comon_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxie_buy);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		buy_webview = (WebView) findViewById(R.id.buy_webview);

		Intent intent = getIntent();
		String url = intent.getStringExtra("shoesurl");
		// Checked in order, so shoesurl wins when several extras are present.
		if (url == null) {
			url = intent.getStringExtra("clothurl");
		}
		if (url == null) {
			url = intent.getStringExtra("watchurl");
		}
		comon_top_title.setText(intent.getStringExtra("title"));
		buy_webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		buy_webview.setWebViewClient(new WebViewClient());
		// With none of the three extras present, the WebView stays blank.
		if (url != null) {
			buy_webview.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (buy_webview.canGoBack()) {
			buy_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			// Routed through onBackPressed so the button follows the same history rule as the back
			// key.
			onBackPressed();
			break;
		}
	}
}
