package com.beldario.appid1507.map_module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;

/**
 * Search for a point to return to the caller: among the guide's points, among addresses
 * (offline table or online geocoder) or by coordinates. The result carries latitude, longitude,
 * name and search_server_id. The extra search_mode "routing" limits it to points.
 */
public class SearchActivity extends SubActivity {

	public String searchMode;
	public LocationTracker locationHelper;
	public AddressSearchFragment addressSearchFragment;
	View tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchMode = getIntent().getStringExtra("search_mode");
		locationHelper = new LocationTracker(this, "SearchActivity");
		mDrawer.addView(getLayoutInflater().inflate(R.layout.search_activity, null), 0);
		tabs = findViewById(R.id.search_activity_tabs);
		findViewById(R.id.search_activity_points).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new SearchPoiFragment());
			}
		});
		findViewById(R.id.search_activity_addresses).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressSearchFragment = new AddressSearchFragment();
				show(addressSearchFragment);
			}
		});
		findViewById(R.id.search_activity_coordinates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new SearchCoordinatesFragment());
			}
		});
		show(new SearchPoiFragment());
	}

	void show(Fragment fragment) {
		tabs.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.search_activity_container, fragment).commitAllowingStateLoss();
	}

	/**
	 * Typing in a search field leaves the whole screen to the results.
	 */
	public void onSearchFieldFocused() {
		tabs.setVisibility(View.GONE);
	}

	public void onSearchFragmentPaused() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		locationHelper.stop();
		super.onDestroy();
	}
}
