/*
 * Handles DownloadManager broadcasts for the vector map download and starts unpacking the file
 * after a successful download. The download id comes from downloadHelper under VECTOR_MAP, and the
 * status of that row decides between an analytics error event and the unzip path. Unzipping runs
 * through the hosting BaseMapActivity when its unzipTask exists and has not started, otherwise
 * through UnZipService with the map file name; both routes unregister the receiver from the
 * activity.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.preferences.SettingsActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class MapForgeDownloadReceiver extends BroadcastReceiver {
	final String logTag = "MapForgeReceiver";
	DownloadHelper downloadHelper;
	String mapFileName;
	EasyTracker tracker;
	Activity activity;
	
	/**
	 * This form leaves every field null, while onReceive relies on the activity, helper and file
	 * name set by the other constructor.
	 */
	public MapForgeDownloadReceiver(){
	}
	
	public MapForgeDownloadReceiver(Activity activity, DownloadHelper downloadHelper, String mapFileName){
		this.activity = activity;
		this.downloadHelper = downloadHelper;
		this.mapFileName = mapFileName;
		tracker = EasyTracker.getInstance(this.activity);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 

		Log.d(logTag, "ACTION");
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			Log.d(logTag, "Download complete");
			DownloadManager.Query query = new DownloadManager.Query(); 
		    // The broadcast's own download id extra is not read; the stored vector map id selects
		    // the row instead.
		    long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP); 
			Log.d(logTag, "enqueue= " + enqueue);
		    query.setFilterById(enqueue); 
		    Cursor c = downloadHelper.getDownloadManager().query(query); 
		    if (c.moveToFirst()) { 
		      int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS); 
		      Log.d(logTag, "columnIndex= " + columnIndex);
		      if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) { 
		    	  tracker.send(MapBuilder.createEvent("map", "vector", "end download success", null).build());
					if (activity instanceof SettingsActivity) {
						SettingsActivity settingsActivity = (SettingsActivity) activity;
						// the receiver unregisters itself below
						settingsActivity.mapDownloadReceiver = null;
						if(settingsActivity.vectorButton != null){
							settingsActivity.vectorButton.setType("startDownload", 100);
							settingsActivity.refreshVectorButton();
						}
					}
			    	if(activity instanceof BaseMapActivity){
			    		BaseMapActivity mapActivity = (BaseMapActivity) activity;
			    		// Testing unzipStarted keeps a second completion broadcast from starting a
			    		// second unzip through the activity.
			    		if(mapActivity.unzipTask != null && mapActivity.unzipTask.unzipStarted == false){ 
				    		tracker.send(MapBuilder.createEvent("map", "vector", "start unzip through activity", null).build());
				    		mapActivity.unzipOfflineMap();
							activity.unregisterReceiver(this);
							// The cursor is closed here because this path returns before the close
							// at the end.
							c.close();
			    			return;
			    		}
			    	}
			    	// Активити нет, запускаем сервис
			    	tracker.send(MapBuilder.createEvent("map", "vector", "start unzip through service", null).build());
		    		// Also reached from SettingsActivity, and from a map activity whose unzip has
		    		// already started or that has no unzip task.
		    		Intent unzipIntent = new Intent(activity, UnZipService.class);
		    		unzipIntent.putExtra("mapFileName", mapFileName);

		    		activity.startService(unzipIntent);
					// The receiver unregisters only on success; after an error status it stays
					// registered for later broadcasts.
					activity.unregisterReceiver(this);
			    }
		      else{
		    	  tracker.send(MapBuilder.createEvent("map", "vector", "end download with error", null).build());
		      }
		    }
		    else{
		    	  tracker.send(MapBuilder.createEvent("map", "vector", "end download, cursor is null", null).build());
		    }
		    c.close();
		} 
		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) { 
			Log.d(logTag, "ACTION_NOTIFICATION_CLICKED"); 
		} 
	} 
}
