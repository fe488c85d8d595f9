/*
 * Covers the start sequence in four cases. A first start installs the backend database and opens
 * exactly one map. A failed update copy leaves the installed database in place. A later start goes
 * straight to the map. A start with no network installs the bundled database. The sqlite_hash_1507
 * preference decides whether a database counts as installed.
 */
package com.beldario.appid1507.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartInstallsTheBackendDatabaseAndOpensTheMap() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);

		assertTrue(host.last(EasyMapActivity.class) != null);
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		// The stored hash has 32 characters, the database name becomes main1507.sqlite, and the
		// map shows five items.
		assertEquals(32, preferences.loadStringPreferences("sqlite_hash_1507").length());
		assertEquals("55.7500", preferences.loadStringPreferences("latitude_center"));
		assertEquals("main1507.sqlite", new Settings().getDbFileName(host.app));
		assertEquals(5, host.last(EasyMapActivity.class).mapItems.size());
		// Every started activity is counted, so a map screen opened twice by the start flow would
		// fail the check.
		int maps = 0;
		for (android.app.Activity activity : host.activities) {
			maps += activity instanceof EasyMapActivity ? 1 : 0;
		}
		assertEquals(1, maps);
	}

	@Test
	public void anUpdateThatCouldNotBeCopiedIsTriedAgain() throws Exception {
		AndroidHost host = new AndroidHost();
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		// An installed hash, a pending update and a file already at main1507.sqlite are set up
		// first. The copy service, started with newHash fresh, is then expected to keep the old
		// hash and the pending flag and still open the map.
		preferences.saveStringPreferences("sqlite_hash_1507", "installed");
		preferences.saveIntPreferences("is_db_need_update", 1);
		new com.beldario.appid1507.database.MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		java.nio.file.Files.copy(host.app.getDatabasePath("main.sqlite").toPath(), host.app.getDatabasePath("main1507.sqlite").toPath());
		host.app.startService(new Intent(host.app, CopyDatabaseService.class).putExtra("newHash", "fresh"));
		host.run(5000);

		assertEquals("installed", preferences.loadStringPreferences("sqlite_hash_1507"));
		assertEquals(1, preferences.loadIntPreferences("is_db_need_update"));
		assertTrue(host.last(EasyMapActivity.class) != null);
	}

	@Test
	public void laterStartGoesStraightToTheMap() throws Exception {
		AndroidHost host = new AndroidHost();
		// A stored hash alone must make the start screen open the map at once, with
		// is_need_start_activity set to true.
		new MyPreferencesManager(host.app).saveStringPreferences("sqlite_hash_1507", "installed");
		host.start(MainStart.class, new Intent(host.app, MainStart.class));

		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(EasyMapActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_need_start_activity", false));
	}

	@Test
	public void withoutNetworkTheBundledDatabaseIsInstalled() throws Exception {
		AndroidHost host = new AndroidHost();
		// A null active network means no connection. The start must then use the bundled
		// main.sqlite and never create main1507.sqlite.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);

		assertTrue(host.last(EasyMapActivity.class) != null);
		assertEquals("main.sqlite", new Settings().getDbFileName(host.app));
		assertFalse(host.app.getDatabasePath("main1507.sqlite").exists());
	}
}
