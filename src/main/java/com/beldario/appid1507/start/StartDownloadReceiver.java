/*
 * Listens for the start screen's database download broadcasts. On completion it looks up the
 * download by the id that DownloadHelper stored for the database. A successful status starts
 * CopyDatabaseService with the new hash, unregisters the receiver and marks the start as finished.
 * Any other status goes to handleDownloadError, which falls back to checkDatabase. Notification
 * clicks are only logged.
 */
package com.beldario.appid1507.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.logging.Logger;

public class StartDownloadReceiver extends BroadcastReceiver {
    final String logTag = "StartDownloadReceiver";
    Activity activity;
    DownloadHelper downloadHelper;
    Logger logger = Helper.getMyLog(StartDownloadReceiver.class.getName());
    MyPreferencesManager preferences;
    /**
     * Sent to the copy service as "newHash"; it stays empty unless setNewHash is called.
     */
    String newHash = "";
    EasyTracker tracker;

    /**
     * Leaves every collaborator null; the four-argument constructor supplies what onReceive uses.
     */
    public StartDownloadReceiver(){}

    public StartDownloadReceiver(EasyTracker tracker, Activity activity, DownloadHelper downloadHelper, MyPreferencesManager preferences) {
        this.tracker = tracker;
        this.downloadHelper = downloadHelper;
        this.preferences = preferences;
        this.activity = activity;
    }

    public void setNewHash(String newHash) {
        this.newHash = newHash;
    }

    private Cursor queryDownloadCursor() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.DB));
        DownloadManager downloadManager = downloadHelper.getDownloadManager();
        return downloadManager.query(query);
    }


    private void handleDownloadError(Cursor c, int statusColumn) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error", null).build());
        // The second event records the numeric status and the device model, manufacturer and
        // product.
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error="+ c.getInt(statusColumn)+", device name= "+ Build.MODEL + "("+ Build.MANUFACTURER+Build.PRODUCT+")", null).build());
        if (activity instanceof StartActivity) {
            // unregister before checkDatabase, which may finish the activity and unregister this receiver itself
            activity.unregisterReceiver(this);
            ((StartActivity) activity).downloadReceiver = null;
            ((StartActivity) activity).checkDatabase();
        }
    }



    private void startCopyService() {
        Intent intent = new Intent(activity, CopyDatabaseService.class);
        intent.putExtra("newHash", newHash);
        activity.startService(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            tracker.send(MapBuilder.createEvent("start", "db updater", "finish download action is COMPLETE", null).build());
            Cursor c = queryDownloadCursor();
            // An empty cursor means the stored download id matched nothing. Only an event is sent,
            // and the receiver stays registered.
            if (c.moveToFirst()) {
                int statusColumn = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusColumn)) {
                    Log.d(logTag, "Все успешно скачали");
                    tracker.send(MapBuilder.createEvent("start", "db updater", "finish download success", null).build());
                    startCopyService();
                    activity.unregisterReceiver(this);
                    // The copy service ends the start and opens the map; the start's own finish must not run again.
                    if (activity instanceof StartActivity) {
                        ((StartActivity) activity).finishCalled = true;
                    }
                } else {
                    handleDownloadError(c, statusColumn);
                }
            } else {
                tracker.send(MapBuilder.createEvent("start", "db updater", "cursor is null", null).build());
            }
            // The cursor is closed on both branches.
            c.close();
        }

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d(logTag, "ACTION_NOTIFICATION_CLICKED");
        }
    }


}
