/*
 * Checks the settings screen after a full first start. The online map type and traffic choices
 * must be saved as int preferences. The vector map file must be removed and then fetched and
 * unpacked again. A database update must restart the start flow and keep the stored hash.
 * confirm() presses the positive button of the latest dialog and idles the main looper so that the
 * button's handler runs.
 */
package com.beldario.appid1507.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.start.MainStart;
import com.beldario.appid1507.start.StartActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	AndroidHost host;
	SettingsActivity settings;
	MyPreferencesManager preferences;
	/**
	 * Location of the unpacked vector map for guide 1507 on external storage. The first start in
	 * setup is expected to have created it.
	 */
	final File vectorMap = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1507-gh/offlineMap1507.map");

	@Before
	public void openSettings() throws Exception {
		host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
		settings = host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
		preferences = new MyPreferencesManager(host.app);
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void onlineMapTypeAndTrafficAreKept() {
		((Spinner) settings.findViewById(R.id.settings_online_type)).setSelection(2);
		// The looper is idled so the spinner's selection listener has run before map_type_online
		// is read; position 2 is stored as 2.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((CheckBox) settings.findViewById(R.id.settings_online_traffic)).setChecked(true);
		// Checking the traffic box stores 1 under map_is_traffic_on.
		assertEquals(2, preferences.loadIntPreferences("map_type_online"));
		assertEquals(1, preferences.loadIntPreferences("map_is_traffic_on"));
	}

	@Test
	public void vectorMapIsDeletedThenDownloadedAndUnpackedAgain() throws Exception {
		assertTrue(vectorMap.exists());
		settings.vectorButton.performClick();
		// The file is only deleted after confirmation. Afterwards the button shows the default
		// download label.
		confirm();
		host.run(3000);
		assertFalse(vectorMap.exists());
		assertEquals(settings.getString(R.string.default_download), settings.vectorButton.getText().toString());

		settings.vectorButton.performClick();
		// The earlier dialog may still be the latest one, so isShowing tells a new download prompt
		// apart from it, and only a shown prompt is confirmed.
		if (ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()) {
			confirm();
		}
		host.run(10000);
		assertTrue(vectorMap.exists());
	}

	@Test
	public void databaseUpdateDownloadsItAgain() throws Exception {
		String hash = preferences.loadStringPreferences("sqlite_hash_1507");
		settings.findViewById(R.id.settings_update_db).performClick();
		host.run(20000);

		// The start and map screens must come after settings in the list of started activities.
		// The hash stays the same after downloading again, and is_db_need_update ends at 0.
		assertTrue(host.activities.indexOf(host.last(StartActivity.class)) > host.activities.indexOf(settings));
		assertTrue(host.activities.indexOf(host.last(EasyMapActivity.class)) > host.activities.indexOf(settings));
		assertEquals(hash, preferences.loadStringPreferences("sqlite_hash_1507"));
		assertEquals(0, preferences.loadIntPreferences("is_db_need_update"));
	}
}
