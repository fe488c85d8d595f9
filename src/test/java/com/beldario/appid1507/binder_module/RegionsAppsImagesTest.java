/*
 * Robolectric tests of the region chooser, the related apps list and the picture screens, each
 * against a fresh AndroidHost with the bundled main.sqlite copied in. A test starts its activity
 * through the host and lets it run until it is quiet or the limit passes, so that background loads
 * finish. It then checks the views and the intents that the shadow application recorded for
 * activities the screen asked to start.
 */
package com.beldario.appid1507.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.images.ImageActivity;
import com.beldario.appid1507.images.ImagesGridViewActivity;
import com.beldario.appid1507.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionsAppsImagesTest {

	AndroidHost host;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		// This is copied before any screen starts, so activities find the menu database in place.
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
	}

	@Test
	public void regionAroundTheUserIsSelectedAndChoosingOneRestartsTheStart() throws Exception {
		Location paris = new Location(LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.86);
		paris.setLongitude(2.35);
		// The location near Paris is simulated before the activity starts, so its region lookup
		// sees it; the test expects position 1 of the three rows to be marked as selected.
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(paris);
		RegionBindActivity regions = host.start(RegionBindActivity.class, new Intent(host.app, RegionBindActivity.class));
		host.run(10000);
		ListView list = (ListView) regions.findViewById(R.id.standart_listview_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, ((SelectionListAdapter) list.getAdapter()).selectedPosition);

		// Clicking row 2 is expected to save app id 1509 and the region name, under a key that
		// ends in that id, and to ask for the start screen again.
		list.performItemClick(null, 2, 0);
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		assertEquals("1509", preferences.loadStringPreferences("APP_ID"));
		assertEquals("Saint Petersburg", preferences.loadStringPreferences("region_bind_activity_name_1509"));
		// No host.run follows the click, so the start intent is still in the shadow queue; run
		// would take it out and start it.
		assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void relatedAppsOpenTheirStorePageWhenNotInstalled() throws Exception {
		NewBindActivity apps = host.start(NewBindActivity.class, new Intent(host.app, NewBindActivity.class)
				.putExtra("url", "http://maps.appvendor.example/api/apps/1507"));
		host.run(10000);
		ListView list = (ListView) apps.findViewById(R.id.binder_listview);
		assertEquals(2, list.getAdapter().getCount());
		// getView builds a row outside the list; clicking it, with the app not installed, should
		// open the market page of that app's package.
		View paris = list.getAdapter().getView(0, null, list);
		assertEquals("Paris guide", ((TextView) paris.findViewById(R.id.binder_listview_item_text)).getText().toString());
		paris.performClick();
		// AndroidHost's browser handles http, https and market views, so this intent resolves.
		assertEquals("market://details?id=com.beldario.appid1508", shadowOf(host.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void pictureWithItsLinkAndThePictureGridOpeningTheGallery() throws Exception {
		ImageActivity picture = host.start(ImageActivity.class, new Intent(host.app, ImageActivity.class)
				.putExtra("url", "http://maps.appvendor.example/files/picture.png").putExtra("click_url", "http://maps.appvendor.example/"));
		host.run(5000);
		View open = picture.findViewById(R.id.image_circle);
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		assertEquals("http://maps.appvendor.example/", shadowOf(host.app).getNextStartedActivity().getDataString());
		// The same intent is started again without host.run, and the picture is expected to be
		// shown at once.
		ImageActivity again = host.start(ImageActivity.class, picture.getIntent());
		assertNotNull(((android.widget.ImageView) again.findViewById(R.id.image_image)).getDrawable());

		// The url, author, name and licence arrays run in parallel, one entry per cell, here two.
		String[] urls = { "http://maps.appvendor.example/files/picture.png", "http://maps.appvendor.example/files/banner.png" };
		ImagesGridViewActivity grid = host.start(ImagesGridViewActivity.class, new Intent(host.app, ImagesGridViewActivity.class)
				.putExtra("pics_urls", urls).putExtra("pics_authors", new String[] { "A", "B" })
				.putExtra("pics_names", new String[] { "a", "b" }).putExtra("pics_licenses", new String[] { "CC0", "CC0" }));
		GridView cells = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
		assertEquals(2, cells.getAdapter().getCount());
		// Clicking cell 1 should open the gallery with pic_position 1, the index of the clicked
		// cell.
		cells.getAdapter().getView(1, null, cells).performClick();
		Intent gallery = shadowOf(host.app).getNextStartedActivity();
		assertEquals(1, gallery.getIntExtra("pic_position", -1));
	}
}
