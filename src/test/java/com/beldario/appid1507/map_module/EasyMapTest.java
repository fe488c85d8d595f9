/*
 * Checks the offline vector map screen reached from the first start: the unpacked map file and its
 * markers, text search over points, categories and addresses, a filter by one category, and a
 * route over the offline graph. startGuide runs MainStart before each test and keeps the latest
 * EasyMapActivity in map. The test methods then act on its fields and methods directly.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.EasySearchHistoryTable;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.start.MainStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyMapTest {

	AndroidHost host;
	EasyMapActivity map;

	@Before
	public void startGuide() throws Exception {
		host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
		map = host.last(EasyMapActivity.class);
	}

	/**
	 * Reads the result texts in display order; each child of the results layout is cast to a
	 * TextView.
	 */
	List<String> results() {
		LinearLayout layout = map.searchResultsLayout;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			texts.add(((TextView) layout.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	@Test
	public void mainMapShowsThePointsOnTheUnpackedVectorMap() throws Exception {
		assertTrue(map.vectorMapFile().exists());
		assertNotNull(map.offlineMapFragment.mapView);
		assertEquals(5, map.offlineMapFragment.markers.size());
	}

	@Test
	public void searchFindsPointsCategoriesAndAddressesAndShowsTheChosenOne() throws Exception {
		((EditText) map.findViewById(R.id.search_view)).setText("mus");
		host.run(10000);
		// "mus" matches one point and one category, and the point is listed first.
		assertEquals("[City Museum, Museums]", results().toString());

		((EditText) map.findViewById(R.id.search_view)).setText("market");
		host.run(10000);
		// A point result puts its name on the first line and its address on the second. An address
		// result shows the address alone, with the city after it.
		assertEquals("[Market\nMarket Street, 7, Market Street, 7, Moscow]", results().toString());

		// Picking the first result narrows the map to that one point and records its name in the
		// search history table.
		map.searchResultsLayout.getChildAt(0).performClick();
		host.run(10000);
		assertEquals(1, map.mapItems.size());
		assertEquals(1, map.offlineMapFragment.markers.size());
		EasySearchHistoryTable history = new EasySearchHistoryTable(host.app);
		assertEquals("Market", history.select(new String[] { "name" }).get(0).get("name"));
	}

	@Test
	public void categoryOfTheRightDrawerShowsOnlyItsPoints() throws Exception {
		// The category id is set as a field and then applied, so the map and its markers keep only
		// the two points of category 2.
		map.selectedCategoryId = "2";
		map.showSelectedCategory();
		assertEquals(2, map.mapItems.size());
		assertEquals(2, map.offlineMapFragment.markers.size());
	}

	@Test
	public void routeIsBuiltOverTheOfflineGraph() throws Exception {
		// The graph for the foot profile loads in the background. The host runs before
		// isRoutingReady is checked and before a route is asked for.
		map.offlineMapFragment.setRoutingProfile("foot");
		host.run(5000);
		assertTrue(map.offlineMapFragment.isRoutingReady());
		map.offlineMapFragment.buildRoute(55.7520, 37.6175, 55.7440, 37.6150);
		host.run(3000);
		// More than two points means the line follows the graph instead of joining the two ends
		// directly.
		assertTrue(map.offlineMapFragment.routeLine.getLatLongs().size() > 2);
	}
}
