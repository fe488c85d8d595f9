/*
 * Lets the user pick a route's start and end through SearchActivity, then hands both points on as
 * four coordinate extras. Each end button starts a search with its own request code, and
 * onActivityResult stores the returned point and labels that button with it. The build button
 * becomes usable only once both ends are set. The extras go back to a caller that started this
 * screen for a result, or else to a new EasyMapActivity with map_trigger offline_map.
 */
package com.beldario.appid1507.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

/**
 * Choose the start and the end of a route (through the search); the route is then built on the
 * offline map: returned to the main map that asked for it, else shown on a new main map.
 */
public class RoutingActivity extends SubActivity {

	/**
	 * Request codes for the two searches; onActivityResult treats any code other than FROM as the
	 * end point.
	 */
	static final int FROM = 1;
	static final int TO = 2;

	/**
	 * Each is null until its search returns; index 0 holds latitude and index 1 longitude.
	 */
	double[] from;
	double[] to;
	Button fromButton;
	Button toButton;
	Button buildButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.routing, null), 0);
		fromButton = (Button) findViewById(R.id.routing_from);
		toButton = (Button) findViewById(R.id.routing_to);
		buildButton = (Button) findViewById(R.id.routing_build);
		fromButton.setOnClickListener(new SearchClick(FROM));
		toButton.setOnClickListener(new SearchClick(TO));
		// Kept disabled so the click handler never reads from or to before both have been set.
		buildButton.setEnabled(false);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent route = new Intent();
				route.putExtra("from_latitude", from[0]);
				route.putExtra("from_longitude", from[1]);
				route.putExtra("to_latitude", to[0]);
				route.putExtra("to_longitude", to[1]);
				// The calling activity is null when this screen was started with startActivity
				// rather than for a result.
				if (getCallingActivity() == null) {
					route.setClass(RoutingActivity.this, EasyMapActivity.class);
					route.putExtra("map_trigger", "offline_map");
					startActivity(route);
				} else {
					setResult(RESULT_OK, route);
				}
				finish();
			}
		});
	}

	class SearchClick implements View.OnClickListener {
		final int end;

		SearchClick(int end) {
			this.end = end;
		}

		@Override
		public void onClick(View v) {
			Intent search = new Intent(RoutingActivity.this, SearchActivity.class);
			search.putExtra("search_mode", "routing");
			startActivityForResult(search, end);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		double[] point = { ((Number) data.getExtras().get("latitude")).doubleValue(),
				((Number) data.getExtras().get("longitude")).doubleValue() };
		// Without a name the button shows the raw coordinates, for example "52.1, 4.3".
		String name = data.getStringExtra("name") == null ? point[0] + ", " + point[1] : data.getStringExtra("name");
		if (requestCode == FROM) {
			from = point;
			fromButton.setText(name);
		} else {
			to = point;
			toButton.setText(name);
		}
		// Re-checked after every result, so picking the second end is what enables building.
		buildButton.setEnabled(from != null && to != null);
	}
}
