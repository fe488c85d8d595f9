/*
 * Exercises the search screen opened in routing mode: a point found by name, addresses found
 * offline and then online, and coordinates typed by hand. It also checks that the map screen opens
 * search on start and shows the point it gets back. Each test first copies the bundled database
 * from assets. The result helper makes each pick count only if search finished with RESULT_OK.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	AndroidHost host;
	SearchActivity search;

	/**
	 * The database is copied before the activity starts, so the lookups the tests make have local
	 * data to find.
	 */
	@Before
	public void openSearch() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		search = host.start(SearchActivity.class, new Intent(host.app, SearchActivity.class).putExtra("search_mode", "routing"));
		host.run(3000);
	}

	/**
	 * Fails if search is still open or its result code is not RESULT_OK, and otherwise returns the
	 * result intent. Tests call it more than once, and each call reads the same stored result.
	 */
	Intent result() {
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		return shadowOf(search).getResultIntent();
	}

	@Test
	public void pointFoundByNameIsReturned() throws Exception {
		((EditText) search.findViewById(R.id.search_poi_edit_text)).setText("tavern");
		// Results are only read after pending work has run. This query must match exactly one row,
		// and that row must show a non-empty cite text.
		host.run(5000);
		ListView list = (ListView) search.findViewById(R.id.search_poi_listview);
		assertEquals(1, list.getAdapter().getCount());
		View found = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) found.findViewById(R.id.search_poi_cite)).getText().length() > 0);
		// Clicking the row must end search with that point's server id and coordinates, here id
		// 202 at latitude 55.7560.
		found.performClick();
		assertEquals("202", result().getStringExtra("search_server_id"));
		assertEquals(55.7560, result().getDoubleExtra("latitude", 0), 1e-6);
	}

	@Test
	public void addressesAreFoundOfflineAndOnline() throws Exception {
		search.findViewById(R.id.search_activity_addresses).performClick();
		host.run(2000);
		((EditText) search.findViewById(R.id.address_search_field)).setText("volkhonka");
		host.run(5000);
		ListView offline = (ListView) search.findViewById(R.id.address_search_results);
		assertEquals(1, offline.getAdapter().getCount());

		// The online switch is pressed before the second query is typed, so the Arbat row is
		// expected from the online lookup. The offline list matched only volkhonka.
		search.findViewById(R.id.address_search_online).performClick();
		((EditText) search.findViewById(R.id.address_search_field)).setText("arbat");
		host.run(5000);
		ListView online = (ListView) search.findViewById(R.id.address_search_results);
		View row = online.getAdapter().getView(0, null, online);
		assertEquals("Arbat Street, 25, Moscow", ((TextView) row.findViewById(R.id.search_by_address_adapter_title)).getText().toString());
		row.findViewById(R.id.search_by_address_adapter_layout).performClick();
		assertEquals(55.7497, result().getDoubleExtra("latitude", 0), 1e-6);
	}

	@Test
	public void menuSearchShowsTheFoundPointOnTheMap() throws Exception {
		MapActivity map = host.start(MapActivity.class, new Intent(host.app, MapActivity.class)
				.putExtra("isNeedShowSearch", true).putExtra("backToMainMenu", true));
		// The map must start search for a result right away. It is answered with only a server id,
		// so the map has to build its single item, named Old Tavern, from that id.
		Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(map).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("search_server_id", "202"));
		assertEquals(1, map.mapItems.size());
		assertEquals("Old Tavern", map.mapItems.get(0).get("name"));
	}

	@Test
	public void coordinatesAreReturnedAsAUserPoint() throws Exception {
		search.findViewById(R.id.search_activity_coordinates).performClick();
		host.run(2000);
		// With every field empty, pressing search must show the all-fields-required toast and
		// leave the screen open.
		search.findViewById(R.id.search_coordinates_search).performClick();
		assertEquals(search.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
		((EditText) search.findViewById(R.id.search_coordinates_latitude_start1)).setText("55");
		((EditText) search.findViewById(R.id.search_coordinates_latitude_end1)).setText("75");
		((EditText) search.findViewById(R.id.search_coordinates_longitude_start1)).setText("37");
		((EditText) search.findViewById(R.id.search_coordinates_longitude_end1)).setText("62");
		// The whole and fractional parts are typed into separate fields. Longitude 37 and 62 must
		// come back as 37.62, checked to four decimals.
		search.findViewById(R.id.search_coordinates_search).performClick();
		assertEquals(37.62, result().getDoubleExtra("longitude", 0), 1e-4);
	}
}
