/*
 * Opens the contacts screen with a contacts url and checks that the loaded text begins with the
 * tourist office name. It then selects the show-map menu item and checks that the map screen is
 * started with url "1".
 */
package com.beldario.appid1507.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.map_module.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void contactsShowTheGuidesAddressAndOpenItsMap() throws Exception {
		AndroidHost host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		ContactActivity contacts = host.start(ContactActivity.class, new Intent(host.app, ContactActivity.class)
				.putExtra("url", "http://maps.appvendor.example/api/contacts/1507"));
		host.run(5000);
		assertTrue(((TextView) contacts.findViewById(R.id.contactlist_text)).getText().toString().startsWith("Tourist office"));

		// The menu item is handed straight to onOptionsItemSelected, so no options menu has to be
		// inflated for the check.
		contacts.onOptionsItemSelected(new RoboMenuItem(R.id.map_action_show_map));
		Intent map = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("url"));
	}
}
