/*
 * Shows a text page inside the SubActivity drawer. onCreate inflates the static_page layout and
 * starts a MyTaskGet, tagged "StaticPageActivity", on the url extra. onPageDataLoaded takes the
 * loaded result, hides the loader and renders the result's text as HTML, or shows the network
 * error. The action bar title comes from the title extra when it is present.
 */
package com.beldario.appid1507.text_module;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;

import org.json.simple.JSONObject;

/**
 * Text page of a menu row: loads {"title", "text"} from the row's url and shows the text (HTML).
 */
public class StaticPageActivity extends SubActivity {

	TextView textView;
	ProgressBar loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent and added at index 0, before the drawer's other
		// children; textView and loader can only be found once it is added.
		mDrawer.addView(getLayoutInflater().inflate(R.layout.static_page, null), 0);
		textView = (TextView) findViewById(R.id.static_page_text);
		loader = (ProgressBar) findViewById(R.id.static_page_loader);
		new MyTaskGet(this, "StaticPageActivity").execute(getIntent().getStringExtra("url"));
	}

	public void onPageDataLoaded(Object obj) {
		// The loader is hidden in both branches, so a failed load never leaves it spinning.
		loader.setVisibility(View.GONE);
		// A null result, a result that is not a JSONObject, or an object without text all fall to
		// the network error.
		if (obj instanceof JSONObject && ((JSONObject) obj).get("text") != null) {
			textView.setText(Html.fromHtml(((JSONObject) obj).get("text").toString()));
		} else {
			textView.setText(R.string.network_error);
		}
	}

	@Override
	public void setActionBarTitle() {
		if (getSupportActionBar() != null && getIntent().getStringExtra("title") != null) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		}
	}
}
