/*
 * Polls the system DownloadManager once a second on a worker thread and shows one download's
 * percentage in an optional progress bar, text view and download button. The download id is read
 * again from preferences on every poll, chosen by map type. The volatile downloading flag is
 * shared between threads. The loop sets it true, and it turns false on success, failure, a missing
 * download row or a stopProgress call.
 */
package com.beldario.appid1507.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.menu.DownloadButton;

public class ProgressManager {
	final String LOG_TAG = "ShowProgress";
	Activity activity;
	DownloadManager dm;
	public volatile boolean downloading = false;
	
	MyPreferencesManager myPreferencesManager;
	
	public ProgressManager(Activity activity, MyPreferencesManager myPreferencesManager){
		this.activity = activity;
		this.dm = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		this.myPreferencesManager = myPreferencesManager;
	}
	
	/**
	 * VECTOR_MAP and RASTER_MAP have their own preference keys, and any other type uses the
	 * database download key.
	 */
	final long getEnqueue(int type) {
		if (type == DownloadHelper.VECTOR_MAP)
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
		else if (type == DownloadHelper.RASTER_MAP)
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
		else
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
	}
	
	public void startProgress(final ProgressBar bar, final TextView text, final DownloadButton button, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is set inside the new thread, so a stopProgress call made before this
				// line runs has no effect.
				downloading = true;
				while (downloading) {
					final DownloadManager.Query q = new DownloadManager.Query();
					SystemClock.sleep(1000);
					
					long enqueue = getEnqueue(type);
					
					Log.d(LOG_TAG, "enqueue = "+enqueue);
					q.setFilterById(enqueue);
					Cursor c = dm.query(q);
					// No row for the id means the download is unknown or was removed, and polling
					// stops.
					if (c.moveToFirst()) {
						final int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						final int bytesTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
							downloading = false;
						}
						// The multiplication is done in long to avoid int overflow. Example: 750
						// of 1000 bytes gives 75. A total of 0 or less (size not known yet) gives
						// 0.
						final int dl_progress = bytesTotal > 0 ? (int) ((bytes_downloaded * 100L) / bytesTotal) : 0;
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The views are skipped once downloaded equals total, so the final
								// 100% is never written from here.
								if (button != null && bytes_downloaded != bytesTotal)
									button.setType("cancel", dl_progress);
								if (bar != null && bytes_downloaded != bytesTotal)
									bar.setProgress(dl_progress);
								if (text != null && bytes_downloaded != bytesTotal)
									text.setText(dl_progress+"%");
							}
						});
					} else {
						downloading = false;
					}
					c.close();
				}
			}
		}).start();
	}
	
	public void stopProgress() {
		downloading=false;
	}
}
