package com.beldario.appid1507.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.menu.DownloadButton;
import com.beldario.appid1507.start.MainStart;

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
		new MyPreferencesManager(host.app).saveIntPreferences("map_setting_type_user", BaseMapActivity.RASTER);
		MapActivity map = host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "1")
				.putExtra("map_trigger", "offline_map"));
		host.run(3000);
		DownloadButton download = (DownloadButton) map.findViewById(R.id.map_osm_fragment_raster_download);
		assertEquals(map.getString(R.string.default_download), download.getText().toString());
		download.performClick();
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.default_no_wifi), shadowOf(noWifi).getMessage().toString());
		noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(10000);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1507.mbtiles").exists());
		host.run(10000);
		assertEquals(map.getString(R.string.default_delete), download.getText().toString());

		MapActivity again = host.start(MapActivity.class, new Intent(host.app, MapActivity.class).putExtra("url", "1")
				.putExtra("map_trigger", "offline_map"));
		host.run(3000);
		RasterMapFragment raster = (RasterMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.base_map_container);
		int markers = 0;
		for (Object overlay : raster.mapView.getOverlays()) {
			markers += overlay instanceof DroidMarker ? 1 : 0;
		}
		assertEquals(again.mapItems.size(), markers);
		assertTrue(markers >= 2);
	}
}
