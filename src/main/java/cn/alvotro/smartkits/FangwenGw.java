/*
 * Web page screen with two modes chosen by the boolean extra changjianwenti. When true, it shows
 * the questions page built from the yuming resource plus task/device_getQuestions, and offers a
 * feedback button that opens SuggestionActivity. Otherwise it loads the website resource and hides
 * that button.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FangwenGw extends BaseActivity implements View.OnClickListener {
	//top框
	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	//总的webView
	private WebView parvacy_webView;
	//常见问题的标记
	private boolean changjianwenti=false;
	private RelativeLayout rel_base_right;
	private TextView right_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangwen);
		
		Intent intent = getIntent();
		changjianwenti = intent.getBooleanExtra("changjianwenti", false);
		
		rel_base_left= (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);
		rel_base_right= (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		comon_top_title=(TextView) findViewById(R.id.comon_top_title);
		right_text	= (TextView) findViewById(R.id.right_text);
		if(changjianwenti){
			comon_top_title.setText("常见问题");	
			right_text.setText("意见反馈");
		}else{
			comon_top_title.setText("访问官网");
			// GONE rather than INVISIBLE, so in website mode the right-hand area takes no space
			// and cannot be tapped.
			rel_base_right.setVisibility(RelativeLayout.GONE );
		}
		parvacy_webView	= (WebView) findViewById(R.id.parvacy_webView);	
		
		WebSettings webSettings = parvacy_webView.getSettings();
		// The cache is bypassed so each visit fetches the page again, and JavaScript is enabled
		// for the loaded pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//默认为LOAD_DEFAULT
		webSettings.setJavaScriptEnabled(true);
		if(changjianwenti){
			parvacy_webView.loadUrl(getResources().getString(R.string.yuming)+"task/device_getQuestions");	
		}else{
			parvacy_webView.loadUrl(getResources().getString(R.string.website));	
		}
		// Loading the URL here and returning true keeps links followed in the page inside this
		// WebView rather than passing them to another app.
		parvacy_webView.setWebViewClient(new WebViewClient() {
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    view.loadUrl(url);
			    return true;
			  }
			});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rel_base_left:
			finish();
			break;
		case R.id.rel_base_right://意见反馈
			Intent intent = new Intent(this,SuggestionActivity.class);
			startActivity(intent);
			break;
		default:break;
		}
	}
}
