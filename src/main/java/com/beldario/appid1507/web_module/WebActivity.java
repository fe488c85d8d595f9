/*
 * Shows the url extra in a WebView added first to mDrawer, with JavaScript on. Setting a plain
 * WebViewClient keeps link navigation inside this view. The title extra, when present, becomes the
 * action bar title.
 */
package com.beldario.appid1507.web_module;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;

/**
 * Web page of a menu row: opens the row's url inside the app.
 */
public class WebActivity extends SubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.web, null), 0);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setActionBarTitle() {
		if (getSupportActionBar() != null && getIntent().getStringExtra("title") != null) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		}
	}
}
