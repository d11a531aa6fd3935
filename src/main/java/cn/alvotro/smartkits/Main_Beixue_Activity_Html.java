/*
 * Shows the page at the intent's "url" in a WebView with JavaScript on, and copies each title the
 * page reports into the top bar; the back area closes the screen.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 网页：显示 Intent 的 "url"（文章、推送的链接），标题取网页自己的标题
 */
public class Main_Beixue_Activity_Html extends BaseActivity implements View.OnClickListener {

	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_beixue_activity_html);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The top bar stays blank until a title arrives, then follows every later title,
				// including those from in-page navigation.
				comon_top_title.setText(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			// Finishes the screen directly; the WebView's own history is not walked back.
			finish();
			break;

		default:
			break;
		}
	}
}
