/*
 * Exercises the screens that send user content or change settings: the category list and the
 * company registration form, reviews and new map objects, editing a stored user point, the picture
 * gallery, and the map type setting. Posted requests are read from BackendServer.received, a list
 * that keeps its entries across tests. Each test therefore notes its size before acting and reads
 * entries from that index on. installGuide copies the bundled database before every test.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.backend.BackendServer;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContributionsTest {

	AndroidHost host;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
	}

	/**
	 * Returns the entry at index before. Passing the size taken before an action yields the first
	 * request that action posted, and before + 1 yields the next one.
	 */
	Map<String, String> lastPost(int before) {
		return BackendServer.received.get(before);
	}

	@Test
	public void categoriesOpenTheirMapAndACompanyRegisters() throws Exception {
		CategoriesListActivity categories = host.start(CategoriesListActivity.class, new Intent(host.app, CategoriesListActivity.class));
		ListView list = (ListView) categories.findViewById(R.id.categories_list_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Clicking the first category row starts MapActivity with the category id "2" in its url
		// extra, not a web address.
		list.getAdapter().getView(0, null, list).performClick();
		Intent map = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("2", map.getStringExtra("url"));

		int before = BackendServer.received.size();
		AddYourCompanyActivity company = host.start(AddYourCompanyActivity.class, new Intent(host.app, AddYourCompanyActivity.class));
		((EditText) company.findViewById(R.id.addyourcompany_name_et)).setText("Bakery");
		((EditText) company.findViewById(R.id.addyourcompany_edittext)).setText("bakery@example.org");
		company.findViewById(R.id.addyourcompany_send).performClick();
		host.run(5000);
		// The request entry names the endpoint under "request". The form fields travel under their
		// own keys, with the email taken from the second EditText.
		assertEquals("backend.example/contactUs/api/contactSender", lastPost(before).get("request"));
		assertEquals("bakery@example.org", lastPost(before).get("email"));
		assertEquals(company.getString(R.string.you_are_registered_check_your_email),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Keeps the success alert so the second half can show that no newer alert replaces it.
		android.app.AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
		// A second form is built with its own controller so its lifecycle can be ended while its
		// request is still held back.
		org.robolectric.android.controller.ActivityController<AddYourCompanyActivity> left = org.robolectric.Robolectric.buildActivity(AddYourCompanyActivity.class).setup();
		((EditText) left.get().findViewById(R.id.addyourcompany_name_et)).setText("Bakery");
		((EditText) left.get().findViewById(R.id.addyourcompany_edittext)).setText("bakery@example.org");
		java.util.List<Runnable> request = new java.util.ArrayList<Runnable>();
		// Routing the AsyncTask executor into this list keeps the send task from starting. reset
		// right after the click restores the normal executor, so the host's later work is not
		// captured.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(request::add);
		left.get().findViewById(R.id.addyourcompany_send).performClick();
		org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		// The screen is paused, stopped and destroyed before the held request runs.
		left.pause().stop().destroy();
		request.get(0).run(); // the answer comes after the screen has gone
		host.run(3000);
		// The same dialog object must still be the latest one. The late reply may show no alert
		// for the destroyed screen.
		assertSame(answered, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reviewAndNewObjectArePostedAndAUserPointIsEdited() throws Exception {
		// The review and the new object each post one request, so they land at before and before +
		// 1.
		int before = BackendServer.received.size();
		AddReviewActivity review = host.start(AddReviewActivity.class, new Intent(host.app, AddReviewActivity.class).putExtra("server_id", "101"));
		((EditText) review.findViewById(R.id.add_review_name_edittext)).setText("Ivan");
		((EditText) review.findViewById(R.id.add_review_text_edittext)).setText("Great halls");
		review.findViewById(R.id.add_review_send_button).performClick();
		host.run(5000);
		// The review is posted with the type "review" and its text under the key "review".
		assertEquals("review", lastPost(before).get("type"));
		assertEquals("Great halls", lastPost(before).get("review"));

		AddObjectToMapActivity object = host.start(AddObjectToMapActivity.class, new Intent(host.app, AddObjectToMapActivity.class)
				.putExtra("latitude", 55.75).putExtra("longitude", 37.61));
		((EditText) object.findViewById(R.id.map_object_data_fact_name)).setText("Kiosk");
		object.findViewById(R.id.map_object_data_send).performClick();
		host.run(5000);
		assertEquals("Kiosk", lastPost(before + 1).get("factName"));
		// The double extra 55.75 arrives at the backend as the string "55.75".
		assertEquals("55.75", lastPost(before + 1).get("latitude"));

		UserTable points = new UserTable(host.app);
		ContentValues point = new ContentValues();
		point.put("name", "My hotel");
		point.put("latitude", "55.75");
		point.put("longitude", "37.62");
		point.put("user_point", 1);
		// Stores a user point directly and passes its row id as a string extra to the edit screen.
		long id = points.insert(point);
		AddUserPointActivity edit = host.start(AddUserPointActivity.class, new Intent(host.app, AddUserPointActivity.class).putExtra("id", String.valueOf(id)));
		((EditText) edit.findViewById(R.id.map_add_user_point_name_edittext)).setText("Hotel Moscow");
		edit.findViewById(R.id.map_add_user_point_add).performClick();
		// The save click writes to the database at once, before any host run, so the new name can
		// be read back right away.
		assertEquals("Hotel Moscow", points.select(new String[] { "name" }, "id=?", new String[] { String.valueOf(id) }).get(0).get("name"));
	}

	@Test
	public void galleryPagesThePicturesAndMapSettingsChooseTheMapType() throws Exception {
		MapGalleryActivity gallery = host.start(MapGalleryActivity.class, new Intent(host.app, MapGalleryActivity.class)
				.putExtra("pics_urls", new String[] { "http://maps.appvendor.example/files/picture.png", "http://maps.appvendor.example/files/banner.png" })
				.putExtra("pic_position", 1));
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		MapSettingsActivity settings = host.start(MapSettingsActivity.class, new Intent(host.app, MapSettingsActivity.class));
		ListView rows = (ListView) settings.findViewById(R.id.map_settings_lv);
		rows.getAdapter().getView(0, null, rows).performClick();
		// Clicking the first settings row opens a list dialog of map types.
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		types.getListView().performItemClick(null, 0, 0);
		// Idling the main looper runs the work the dialog click posted. After that, choosing list
		// position 0 has stored 1 in map_setting_type_user.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new MyPreferencesManager(host.app).loadIntPreferences("map_setting_type_user"));
	}
}
