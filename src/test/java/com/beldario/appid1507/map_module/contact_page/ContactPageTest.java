/*
 * Drives the contact page of point 101 on map 1. It checks the title, type, rating and author
 * notice of the shown fragment, and that the title is reloaded when an edit returns. It also
 * covers a good rating that is stored and posted, a photo upload, and the buttons that open the
 * review and map screens. Setup copies the bundled database and stores two preferences before the
 * activity starts. Backend requests are read from BackendServer.received at the index equal to its
 * size before the action, so each test inspects the first request recorded after it acted.
 */
package com.beldario.appid1507.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.backend.BackendServer;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.AddReviewActivity;
import com.beldario.appid1507.map_module.MapActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

	AndroidHost host;
	NormalContactPageActivity page;

	@Before
	public void openMuseumPages() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		com.beldario.appid1507.helper.MyPreferencesManager preferences = new com.beldario.appid1507.helper.MyPreferencesManager(host.app);
		// Both preferences are written before the page starts, so the page sees tip_contact_page
		// as 1 and is_offline_map_paid as "0" from its first screen.
		preferences.saveIntPreferences("tip_contact_page", 1);
		preferences.saveStringPreferences("is_offline_map_paid", "0");
		page = host.start(NormalContactPageActivity.class, new Intent(host.app, NormalContactPageActivity.class)
				.putExtra("map_id", "1").putExtra("server_id", "101"));
		host.run(10000);
	}

	/**
	 * Looks up the fragment at the pager's current item instead of a fixed index, so checks always
	 * read the page the pager shows.
	 */
	ContactPageFragment shown() {
		return (ContactPageFragment) page.getFragment(page.viewPager.getCurrentItem());
	}

	@Test
	public void pageShowsThePointWithItsServerRatings() throws Exception {
		// The page array holds two entries. The good-rating count of 12 is the stored value before
		// any click.
		assertEquals(2, page.pages.length);
		assertEquals("City Museum", ((TextView) shown().rootView.findViewById(R.id.contact_page_title)).getText().toString());
		assertEquals("Museums", ((TextView) shown().rootView.findViewById(R.id.contact_page_type)).getText().toString());
		assertEquals("12", ((TextView) shown().rootView.findViewById(R.id.contact_page_fragment_rating_good)).getText().toString());

		TextView author = (TextView) shown().rootView.findViewById(R.id.contact_page_author);
		assertEquals("Guide team", author.getText().toString());
		// Clicking the author opens a dialog whose license_text must equal the license string
		// resource.
		author.performClick();
		TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.license_text);
		assertEquals(page.getString(R.string.license_text), notice.getText().toString());
	}

	@Test
	public void editedPointShowsItsNewName() throws Exception {
		android.content.ContentValues renamed = new android.content.ContentValues();
		renamed.put("name", "City History Museum");
		// The new name is written directly into the markers table. The page can only pick it up by
		// reloading when the edit request returns.
		new MarkersTable(host.app, new Settings().getDbFileName(host.app)).update(renamed, "server_id=?", new String[] { "101" });
		Intent edit = new Intent(page, com.beldario.appid1507.map_module.AddUserPointActivity.class);
		// Request code 5644 with RESULT_OK and an empty intent is expected to be enough for the
		// page to reload its title from the table.
		page.startActivityForResult(edit, 5644);
		shadowOf(page).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent());
		assertEquals("City History Museum", ((TextView) shown().rootView.findViewById(R.id.contact_page_title)).getText().toString());
	}

	@Test
	public void goodRatingIsSavedAndSentToTheBackend() throws Exception {
		// received grows with each request, so its size now is the index of the first request
		// recorded after the click.
		int before = BackendServer.received.size();
		shown().rootView.findViewById(R.id.contact_page_fragment_rating_good_image).performClick();
		host.run(5000);

		// One click must raise the count from 12 to 13 in three places: on screen, in the rating
		// request for server 101, and in the ratingPlus column of the table.
		assertEquals("13", ((TextView) shown().rootView.findViewById(R.id.contact_page_fragment_rating_good)).getText().toString());
		Map<String, String> rating = BackendServer.received.get(before);
		assertEquals("maps.example/map/api/saveDataFromApp", rating.get("request"));
		assertEquals("rating", rating.get("type"));
		assertEquals("101", rating.get("server_id"));
		assertEquals("13", new MarkersTable(host.app, new Settings().getDbFileName(host.app))
				.select(new String[] { "ratingPlus" }, "server_id=?", new String[] { "101" }).get(0).get("ratingPlus"));
	}

	@Test
	public void photoIsUploadedToThePoint() throws Exception {
		java.io.File photo = new java.io.File(host.app.getCacheDir(), "photo.jpg");
		// 2048 zero bytes give a file of known length. The upload's image field is expected to
		// report that length as "2048".
		java.nio.file.Files.write(photo.toPath(), new byte[2048]);
		int before = BackendServer.received.size();
		new com.beldario.appid1507.map_module.PhotoUploadTask(page, "101", photo.getPath(), "picture")
				.execute(new String[] { "http://api.example/map/api/saveDataFromApp" });
		host.run(5000);
		Map<String, String> upload = BackendServer.received.get(before);
		assertEquals("api.example/map/api/saveDataFromApp", upload.get("request"));
		assertEquals("photo", upload.get("type"));
		assertEquals("101", upload.get("server_id"));
		assertEquals("2048", upload.get("image"));
	}

	@Test
	public void reviewAndShowOnMapOpenTheirScreens() throws Exception {
		shown().rootView.findViewById(R.id.contact_page_fragment_add_review).performClick();
		// getNextStartedActivity removes the intent from the queue, so the intent read after the
		// second click is the map's and not the review's.
		Intent review = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AddReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("101", review.getStringExtra("server_id"));

		shown().rootView.findViewById(R.id.contact_page_fragment_show_on_map).performClick();
		Intent map = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("map_trigger").equals("offline_map"));
	}
}
