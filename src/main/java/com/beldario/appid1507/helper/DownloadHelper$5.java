package com.beldario.appid1507.helper;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.menu.DownloadButton;

/**
 * Polls DownloadManager every second for the saved id of one object type. It stops when the
 * download succeeds, fails, disappears or downloading is cleared.
 */
class DownloadHelper$5 implements Runnable {
	
	final DownloadHelper helper;	
	
	final int objectType;
	final DownloadButton button;
	final ProgressBar progressBar;
	final TextView textProgress;
	
	DownloadHelper$5(DownloadHelper helper, int objectType, DownloadButton button, ProgressBar progressBar, TextView textProgress){
		this.helper = helper;	
		this.objectType = objectType;
		this.button = button;
		this.progressBar = progressBar;
		this.textProgress = textProgress;
	}
	
	public void run() {
		Log.d(helper.LOG_TAG, "START NEW THREAD");
		
		helper.downloading = true;
		
		while(helper.downloading){
			
			SystemClock.sleep(1000);
			
			DownloadManager.Query q = new DownloadManager.Query();
			// Read again on each pass, so a newer download of the same type is followed without
			// restarting the thread.
			final long enqueue = helper.getEnqueue(objectType);
			Log.d(helper.LOG_TAG, "enqueue = " + enqueue);
			q.setFilterById(enqueue);
			final Cursor cursor = helper.dm.query(q);
			
			// No row means the id is unknown or was removed, which ends polling.
			if (cursor.moveToFirst()) {
				final int bytes_downloaded = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				final int bytes_total = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	
				final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
					// The final update below is still posted before the loop exits.
					helper.downloading = false;
				}
	
				// Multiplied as a long to avoid int overflow. For example, 5,000,000 of 20,000,000
				// bytes gives 25. While the total is unknown (-1 or 0) the progress is 0.
				final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;						
	
				
				helper.activity.runOnUiThread(new DownloadHelper$5$1(this, bytes_downloaded, bytes_total, dl_progress));
			}
			else{
				helper.downloading = false;
			}
			
			cursor.close();
		}
	}
	
}
