/*
 * Tests the category map screen from a fixed GPS position: list order by distance, opening a
 * point's page, favourites and the badge that counts them, downloading and unpacking the vector
 * map, joining nearby venues, text search, and the info panel of a tapped point. installGuide sets
 * the simulated location and runs the first start before every test. museums() opens category 1
 * under the title "Museums", and every test except the venue one starts there.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1507.start.MainStart;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	AndroidHost host;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.7480);
		here.setLongitude(37.6060);
		// The location is simulated before anything starts, so the distances in the list are
		// measured from this point.
		shadowOf((LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
	}

	MapActivity museums() {
		return host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "1").putExtra("title", "Museums"));
	}

	@Test
	public void categoryListShowsItsPointsNearestFirstAndOpensTheirPages() throws Exception {
		MapActivity map = museums();
		ListView list = (ListView) map.findViewById(R.id.base_map_list);
		assertEquals(2, list.getAdapter().getCount());
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("Art Gallery", ((TextView) nearest.findViewById(R.id.search_poi_title)).getText().toString());
		// The first row is the nearest point, and its distance is shown in kilometres with two
		// decimals.
		assertEquals("0.13 km", ((TextView) nearest.findViewById(R.id.search_poi_cite)).getText().toString());

		nearest.performClick();
		Intent page = shadowOf(host.app).getNextStartedActivity();
		assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("102", page.getStringExtra("server_id"));

		View star = nearest.findViewById(R.id.search_poi_favorite);
		// circleView shows how many favourites there are. The first star tap adds one and shows
		// smallCircleView. The second tap asks for confirmation, and the favourite is only removed
		// after the positive button.
		assertEquals("0", map.circleView.text.getText().toString());
		star.performClick();
		assertEquals("1", map.circleView.text.getText().toString());
		assertEquals(View.VISIBLE, map.smallCircleView.getVisibility());
		star.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(3000);
		assertEquals("0", map.circleView.text.getText().toString());
		assertEquals(View.GONE, map.smallCircleView.getVisibility());
		map.circleView.performClick();
		assertEquals(FavoriteMapActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// The circle drawable is a GradientDrawable, and its solid color must equal this ARGB
		// value.
		assertEquals(0xFF2166AC, ((android.graphics.drawable.GradientDrawable) map.getResources().getDrawable(R.drawable.circle)).getColor().getDefaultColor());

		// The user database file is deleted and RouteTable's connection closed. A star tap must
		// still store the favourite and show a count of 1.
		host.app.deleteDatabase("user_db.sqlite");
		new com.beldario.appid1507.database.RouteTable(host.app).closeDatabase();
		star.performClick();
		assertEquals("1", map.circleView.text.getText().toString());
	}

	@Test
	public void vectorMapDownloadedOnTheMapScreenIsShownThere() throws Exception {
		// Empties the folder of the vector map files, so the map screen has nothing to show and
		// offers the download.
		for (File file : new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1507-gh").listFiles()) {
			file.delete();
		}
		MapActivity map = museums();
		map.findViewById(R.id.base_map_map_button).performClick();
		map.offlineMapFragment.downloadButton.performClick();
		// The download only starts after the positive button of the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(20000);
		assertTrue(map.vectorMapFile().exists());
		// unzipStarted shows the downloaded file went through the unzip task before the map view
		// was created.
		assertTrue(map.unzipTask.unzipStarted);
		assertNotNull(map.offlineMapFragment.mapView);
	}

	@Test
	public void foursquareVenuesNearbyJoinTheCategory() throws Exception {
		// Category 2 is opened without a title. After the run, its own points together with the
		// venues fetched nearby make four items, and the list shows all of them.
		MapActivity cafes = host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "2"));
		host.run(10000);
		assertEquals(4, cafes.mapItems.size());
		assertEquals(4, ((ListView) cafes.findViewById(R.id.base_map_list)).getAdapter().getCount());
	}

	@Test
	public void textSearchKeepsTheMatchingPoints() throws Exception {
		MapActivity map = museums();
		// Sets the query field and reloads the items without going through the search UI. Only the
		// gallery matches, and the bar that shows the query becomes visible.
		map.searchQuery = "gallery";
		map.getMapItems();
		assertEquals(1, map.mapItems.size());
		assertEquals(View.VISIBLE, map.textQueryLayout.getVisibility());
	}

	@Test
	public void infoPanelOfATappedPointTogglesItsFavouriteAndOpensItsPage() throws Exception {
		MapActivity map = museums();
		map.findViewById(R.id.base_map_map_button).performClick();
		host.run(5000);
		// Opens the info panel for the first item as if its marker were tapped. The last argument
		// is passed as null.
		map.showMapDetails(map.mapItems.get(0), map.mapLayout, map.offlineMapFragment.mapView, null);
		View panel = map.mapViewController.infoWindowHelper.infoWindowView;
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("City Museum", ((TextView) panel.findViewById(R.id.map_list_title)).getText().toString());

		panel.findViewById(R.id.map_list_favorite).performClick();
		UserTable favourites = new UserTable(host.app);
		// The favourite is stored as "1" on the row whose server_id is 101, the item shown in the
		// panel.
		assertEquals("1", favourites.select(new String[] { "favorite" }, "server_id=?", new String[] { "101" }).get(0).get("favorite"));

		FavoriteMapActivity mine = host.start(FavoriteMapActivity.class, new Intent(host.app, FavoriteMapActivity.class));
		// The favourites screen lists exactly the one item starred above.
		assertEquals(1, mine.mapItems.size());

		panel.findViewById(R.id.map_list_item_layout).performClick();
		assertEquals(NormalContactPageActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}
}
