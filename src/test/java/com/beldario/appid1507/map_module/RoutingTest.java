/*
 * Runs the full first start, then sets the start and end of a route on the routing screen by
 * answering each search request with a point, builds the route, and checks the map screen. Each
 * end is clicked in turn, and the search intent that click queued is answered before the next end
 * is chosen. The test passes when the map receives the end latitude and draws a line with more
 * than two points.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.start.MainStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	@Test
	public void chosenStartAndEndAreRoutedOnTheMainMap() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
		RoutingActivity routing = host.start(RoutingActivity.class, new Intent(host.app, RoutingActivity.class));
		// Each pair holds the button id and the end constant. The constant also picks the
		// coordinates and the name, so FROM gets 55.7520/37.6175 and TO gets 55.7440/37.6150.
		for (int[] end : new int[][] { { R.id.routing_from, RoutingActivity.FROM }, { R.id.routing_to, RoutingActivity.TO } }) {
			routing.findViewById(end[0]).performClick();
			Intent search = shadowOf(routing).getNextStartedActivityForResult().intent;
			double latitude = end[1] == RoutingActivity.FROM ? 55.7520 : 55.7440;
			double longitude = end[1] == RoutingActivity.FROM ? 37.6175 : 37.6150;
			shadowOf(routing).receiveResult(search, Activity.RESULT_OK,
					new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("name", "point " + end[1]));
		}
		assertTrue(routing.findViewById(R.id.routing_build).isEnabled());
		routing.findViewById(R.id.routing_build).performClick();
		host.run(10000);
		EasyMapActivity map = host.last(EasyMapActivity.class);
		// The route line may not be ready after the first run. The loop waits 3000 more at a time,
		// at most five times, and stops as soon as routeLine is set.
		for (int wait = 0; wait < 5 && map.offlineMapFragment.routeLine == null; wait++) {
			host.run(3000);
		}
		assertEquals(55.7440, map.getIntent().getDoubleExtra("to_latitude", 0), 1e-6);
		assertTrue(map.offlineMapFragment.routeLine.getLatLongs().size() > 2);
	}
}
