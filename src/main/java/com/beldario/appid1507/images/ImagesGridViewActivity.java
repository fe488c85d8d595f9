/*
 * Screen showing a grid of picture thumbnails built from four parallel string-array extras, after
 * calling SubActivity.loadLeftMenu and sending a load event to Google Analytics.
 */
package com.beldario.appid1507.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity {

	final String TAG = "ImagesGridViewActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.images_grid_activity);
		super.loadLeftMenu();

		//GOOGLE ANALYTICS
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent("image grid", "loads counter" , "loads", null).build());

		GridView imagesGridView = (GridView) findViewById(R.id.images_grid_activity_grid);

		String[] urls = getIntent().getStringArrayExtra("pics_urls");
		String[] authors = getIntent().getStringArrayExtra("pics_authors");
		String[] names = getIntent().getStringArrayExtra("pics_names");
		String[] licenses = getIntent().getStringArrayExtra("pics_licenses");

		// With no URLs, no adapter is set and the grid stays empty; the other three arrays are
		// passed as received and are expected to line up index by index with urls.
		if (urls != null && urls.length > 0) {
			ImagesGridAdapter adapter = new ImagesGridAdapter(this, urls, authors, names, licenses);
			imagesGridView.setAdapter(adapter);
		}
	}

	/**
	 * The body is empty, so this screen sets no title of its own.
	 */
	@Override
	public void setActionBarTitle() {

	}
}
