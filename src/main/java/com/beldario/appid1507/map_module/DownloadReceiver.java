/*
 * Handles DownloadManager broadcasts for the raster map while it is registered on the host
 * activity. On a completed download it checks the status of the raster-map download id kept by the
 * fragment's DownloadHelper. Only when that download succeeded does it mark the map as loaded,
 * rebuild and recentre the map view, schedule a state refresh and unregister itself. A click on
 * the download notification opens NotificationActivity through a PendingIntent.
 */
package com.beldario.appid1507.map_module;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.NotificationActivity;

import java.util.logging.Level;

class DownloadReceiver extends BroadcastReceiver {
    final RasterMapFragment fragment;

    DownloadReceiver(RasterMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MapOsmDroidFragment", "ACTION");
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadManager.Query query = new DownloadManager.Query();
            // The query uses the stored raster-map id, so the status read here is that download's
            // even when the broadcast was for some other download.
            query.setFilterById(fragment.downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP));
            Cursor cur = fragment.downloadHelper.getDownloadManager().query(query);
            // An empty cursor skips the update but still reaches the close below.
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                    fragment.host.easyTracker.send(MapBuilder.createEvent("map", "raster", "end download", null).build());
                    fragment.preferences.saveIntPreferences("map_is_loaded_" + fragment.mapFileName, 1);
                    ((ViewGroup) fragment.mapView.getParent()).removeView(fragment.mapView);
                    fragment.initMap();
                    Handler h = new Handler();
                    // After 5000 ms, updateDownloadState compares the file with the expected size
                    // and sets the button and progress bar from the result.
                    h.postDelayed(new DownloadStateRunnable(this), 5000);
                    fragment.centerMap();
                    // Clearing the field as well keeps the fragment's unregisterDownloadReceiver
                    // from unregistering this receiver a second time.
                    fragment.host.unregisterReceiver(fragment.downloadReceiver);
                    fragment.downloadReceiver = null;
                }
            }
            cur.close();
        }
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d("MapOsmDroidFragment", "ACTION_NOTIFICATION_CLICKED");
            Intent notificationIntent = new Intent(fragment.host, NotificationActivity.class);
            // FLAG_CANCEL_CURRENT drops any existing pending intent with request code 0 for the
            // same intent before this one is made.
            PendingIntent contentIntent = PendingIntent.getActivity(fragment.host.getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                fragment.log.log(Level.SEVERE, "CanceledException", e);
            }
        }
    }
}
