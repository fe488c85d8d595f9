/*
 * Covers the tile-based map. Choosing RASTER in preferences, downloading the tile file after the
 * no-Wi-Fi warning, showing every map item as a DroidMarker, and keeping the zoom over a pause and
 * resume form one test. DownloadHelper's progress thread is tested on its own. That test drives a
 * DownloadManager request through its shadow by hand, so a plain NoMoneyActivity is all the screen
 * it needs.
 */
package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.menu.DownloadButton;
import com.beldario.appid1507.start.MainStart;
import com.beldario.appid1507.NoMoneyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RasterMapTest {

	@Test
	public void rasterMapIsDownloadedAndShowsThePoints() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
		// The raster choice is stored before MapActivity starts. With map_trigger set to
		// offline_map, the screen's container then holds a RasterMapFragment.
		new MyPreferencesManager(host.app).saveIntPreferences("map_setting_type_user", BaseMapActivity.RASTER);
		MapActivity map = host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "1")
				.putExtra("map_trigger", "offline_map"));
		host.run(3000);
		DownloadButton download = (DownloadButton) map.findViewById(R.id.map_osm_fragment_raster_download);
		assertEquals(map.getString(R.string.default_download), download.getText().toString());
		download.performClick();
		// Without Wi-Fi the button first warns, and only the positive answer starts the download.
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.default_no_wifi), shadowOf(noWifi).getMessage().toString());
		noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(10000);
		// The file exists after the first run. A second run is needed before the button's label
		// turns to the delete text.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1507.mbtiles").exists());
		host.run(10000);
		assertEquals(map.getString(R.string.default_delete), download.getText().toString());

		// A fresh screen opens the downloaded file from the start.
		MapActivity again = host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "1")
				.putExtra("map_trigger", "offline_map"));
		host.run(3000);
		RasterMapFragment raster = (RasterMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.base_map_container);
		int markers = 0;
		for (Object overlay : raster.mapView.getOverlays()) {
			markers += overlay instanceof DroidMarker ? 1 : 0;
		}
		// Every map item must appear as exactly one DroidMarker overlay; other overlay types are
		// not counted.
		assertEquals(again.mapItems.size(), markers);
		assertTrue(markers >= 2);

		// Zoom 14 is set before the pause and must survive onPause and onResume. The global layout
		// pass is dispatched so that code run at layout time has also run before the check.
		raster.mapView.getController().setZoom(14);
		raster.onPause();
		raster.onResume();
		raster.mapView.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(14, raster.mapView.getZoomLevel());
	}

	@Test
	public void progressShowsNoPercentBeforeTheSizeIsKnownAndEndsWhenTheDownloadFails() throws Exception {
		AndroidHost host = new AndroidHost();
		NoMoneyActivity screen = host.start(NoMoneyActivity.class, new Intent(host.app, NoMoneyActivity.class));
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://maps.appvendor.example/files/offlineMap1507.mbtiles"));
		long id = ((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		// Stores the enqueued id under the raster key that showProgress reads for RASTER_MAP.
		new MyPreferencesManager(host.app).saveLongPreferences("download_helper_enqueue_raster", id);
		// A total size of 0 with 500 bytes done means the size is not yet known, and the percent
		// text must read "0%".
		shadowOf(request).setTotalSize(0);
		shadowOf(request).setBytesSoFar(500);
		TextView percent = new TextView(screen);
		Thread progress = new DownloadHelper(screen).showProgress(null, percent, null, DownloadHelper.RASTER_MAP);
		// The sleep gives the progress thread time to poll and post its text. Idling the main
		// looper then applies the posted text to the view.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0%", percent.getText().toString());

		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		// Once the request is marked failed, the thread must end within the three-second join.
		progress.join(3000);
		assertFalse(progress.isAlive());
	}
}
