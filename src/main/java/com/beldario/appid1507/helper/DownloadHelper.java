/*
 * Starts and tracks file downloads through the system DownloadManager for an activity.
 * beginDownload checks Wi-Fi when wifiOnly is set and asks the user before going on. startDownload
 * then deletes any old copy, checks free space and enqueues the request, saving its id under a
 * per-type preference key. showProgress runs a ProgressPoller thread that rereads that id every
 * second and posts ProgressUpdate runs to the UI thread, while stopDownload clears the shared
 * downloading flag and removes the download. startDownloadSQLite is a separate path for the main
 * database with its own space rule.
 */
package com.beldario.appid1507.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.menu.DownloadButton;
import com.beldario.appid1507.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

/**
 * Queues map and database files with the system DownloadManager into /mobotex/ on external
 * storage. The download id for each object type is kept in preferences, so progress can be polled
 * and downloads cancelled later.
 */
public class DownloadHelper {
	
	/**
	 * Object type codes. Any value other than VECTOR_MAP or RASTER_MAP is stored and read under
	 * the db key.
	 */
	public static final int VECTOR_MAP = 0;
	public static final int RASTER_MAP = 1;
	public static final int DB = 2;	
	final String LOG_TAG = "DownloadHelper";
	
	DownloadManager dm;
	Activity activity;
	/**
	 * Shared by the poller thread and callers of stopDownload. It is volatile, so a clear made on
	 * one thread ends the other thread's loop at its next check.
	 */
	public volatile boolean downloading;
	
	MyPreferencesManager myPreferencesManager;
	
	Logger log; 
	
	public DownloadHelper(Activity activity){
		log = Helper.getMyLog(DownloadHelper.class.getName());
		
		this.activity = activity;		
		dm = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);	
		
		myPreferencesManager = new MyPreferencesManager(this.activity);
	}
	
	/**
	 * Free bytes are blocks times block size. For example, 10,000 free blocks of 4,096 bytes give
	 * 40,960,000 bytes, so a 50,000,000-byte file fails and the alert is shown.
	 */
	private boolean isHaveFreeSpace(float vectorSize){
		boolean haveFreeSpace = true;
		StatFs stat          = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long freeBlocks       = stat.getAvailableBlocks();
        long blockSize        = stat.getBlockSize();
        
        long available = freeBlocks * blockSize;
	    
	    if (available < vectorSize){
	    	haveFreeSpace = false;
	    	showNoSpaceAlert(available, vectorSize);
	    }
		
		return haveFreeSpace;
	}		
	
	/**
	 * A null or empty url, or one Uri.parse rejects, enqueues nothing and saves no id, so the id
	 * saved earlier for the type stays in preferences.
	 */
	private void makeDownloadRequest(String url, String filename, boolean onlyWifi, int objectType){
		
		Log.d(LOG_TAG, "file url = " + url);
		
		Uri uri = null;
		
		if((url != null)&&(!url.equals(""))){		
			try{
				uri = Uri.parse(url);
			}
			catch (Exception e) {
				return;				
			}
		}
		
		if ((uri != null)){			
			DownloadManager.Request request = new DownloadManager.Request(uri);
			
			// Same folder and name that startDownload deletes beforehand.
			request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", filename)));
			
			// When onlyWifi is false no network restriction is set, so DownloadManager may use any
			// network.
			if (onlyWifi) request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
	    	
	    	request.setTitle(activity.getString(R.string.app_name));
	
	    	// The returned id is what getEnqueue later reads for polling and what stopDownload
	    	// removes.
	    	Long enqueue = dm.enqueue(request);
	    	saveEnqueue(enqueue, objectType);				
		}		
	}
	
	/**
	 * Only an EasyMapActivity host gets its right-drawer fragment registered.
	 */
	final void registerFragmentForRightDrawer(){
		if(activity instanceof EasyMapActivity){
			EasyMapActivity easyMapActivity = (EasyMapActivity) activity;
			easyMapActivity.registerRightDrawerFragment();
		}
	}
	
	/**
	 * Hooks progress into the offline map fragment only when the host is a BaseMapActivity and
	 * that fragment exists.
	 */
	final void registerProgressForMapButton(){
		if(activity instanceof BaseMapActivity){
			BaseMapActivity baseMapActivity = (BaseMapActivity) activity;
			if(baseMapActivity.offlineMapFragment != null){
				baseMapActivity.offlineMapFragment.registerDownloadProgress();
			}			
		}
	}
	
	/**
	 * One key per type, so a new download of a type overwrites the id of the previous one.
	 */
	private void saveEnqueue(long enqueue, int objectType){
		if(objectType == VECTOR_MAP){
			Log.d(LOG_TAG, "saved vector enqueue= " + enqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_vector", enqueue);			
		}
		else if(objectType == RASTER_MAP){
			Log.d(LOG_TAG, "saved raster enqueue= " + enqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_raster", enqueue);	
		}
		else{
			Log.d(LOG_TAG, "saved db enqueue= " + enqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
		}
	}
	
	
	
	private void showNoSpaceAlert(long available, float vectorSize){
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);	
		
		// Integer division truncates. For example, 40,960,000 bytes shows as 39 Mb, while a needed
		// 52,428,800 bytes shows as 50.00 Mb.
		long kb_available = available/(1024*1024);
			
        
        mAlertDialog.setMessage(activity.getString(R.string.map_no_space_1) + String.format("%.2f", (vectorSize/(float)(1024 * 1024)))+ " Mb, " + activity.getString(R.string.map_no_space_2) + kb_available + " Mb");
        
        
        mAlertDialog.setPositiveButton("OK", new NoSpaceOkListener(this));
        mAlertDialog.show();

	}
	
	/**
	 * The old file is deleted before the space check, so even a failed check leaves no previous
	 * copy at that path.
	 */
	final void startDownload(float vectorSize, String url, String filename, boolean onlyWifi, int loadType){
		
		File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + filename);
        
        if(file.exists()){
        	file.delete();
        }
    	
    	if(isHaveFreeSpace(vectorSize)){
    		makeDownloadRequest(url, filename, onlyWifi, loadType);
    	}
    	
	}
	
	/**<b>float fileDataSize</b> - file size in bytes;<br>
	 * <b>String fileUrl</b> - vectorFilePath;<br> 
	 * <b>String fileName</b> - vectorFileName;<br>
	 * <b>int objectType</b> - VECTOR_MAP or RASTER_MAP or DB.<br>
	 * <b>boolean wifiOnly</b> - ask before downloading when Wi-Fi is not connected<br>
	 */
	public void beginDownload(float fileDataSize, String fileUrl, String fileName, int objectType, boolean wifiOnly){
		// Starts true, so the download goes ahead when wifiOnly is false, when there is no
		// ConnectivityManager or when no Wi-Fi NetworkInfo is returned.
		boolean isWifiConnected = true;		
		
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = null;
		if (cm != null){
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		
		if(wifiOnly && netInfo != null && !netInfo.isConnected()){
			isWifiConnected = false;
		}
		 
		// With Wi-Fi off the choice moves to the dialog. OK starts the download without the Wi-Fi
		// restriction, and Cancel lets a map activity recheck its offline map status.
		if(!isWifiConnected){
			AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
		    mAlertDialog.setMessage( activity.getString(R.string.default_no_wifi));
		    mAlertDialog.setPositiveButton(android.R.string.ok, new NoWifiConfirmListener(this, fileDataSize, fileUrl, fileName, objectType));
		    
		    mAlertDialog.setNegativeButton(android.R.string.cancel, new NoWifiCancelListener(this));
		    mAlertDialog.show();
		}
		else{
			// Passing wifiOnly restricts the request to Wi-Fi when it was asked for, matching the
			// check just made.
			startDownload(fileDataSize, fileUrl, fileName, wifiOnly, objectType);  
    		registerProgressForMapButton();
    		registerFragmentForRightDrawer();
		}
		
	}
	
	public DownloadManager getDownloadManager(){
		return dm;
	}
	
	/**
	 * Uses the same key choice as saveEnqueue, so unknown types read the db key.
	 */
	public long getEnqueue(int objectType){
		if (objectType == VECTOR_MAP){
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");					
		}
		else if (objectType == RASTER_MAP){
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
		}
		else{
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
		}
	}

	/**
	 * Each call starts a new thread, which sets downloading to true when it runs. All pollers
	 * share that flag, so one that finishes stops the others too.
	 */
	public Thread showProgress(final ProgressBar progressBar, final TextView textProgress, final DownloadButton button, final int objectType) {
		Thread t = new Thread(new ProgressPoller(this, objectType, button, progressBar, textProgress));
		
		t.start();
		
		return t;
	}

	/**
	 * Unlike startDownload, this always targets main.sqlite, skips the Wi-Fi check and deletes no
	 * existing file first.
	 */
	public void startDownloadSQLite(EasyTracker t, float fileDataSize, String fileUrl){
		File file = null;     
		
		
		StatFs stat          = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long freeBlocks      = stat.getAvailableBlocks();
		long blockSize       = stat.getBlockSize();
		long available         = freeBlocks * blockSize;
		
		// the database needs twice its download size in free space
        if(!(available < fileDataSize*2)){
        	
        	
        	// Equal space passes. For example, with 60,000,000 bytes free a 30,000,000-byte file
        	// is downloaded.
        	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        	request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", "main.sqlite")));
        	request.setTitle(activity.getString(R.string.app_name));
        	Long enqueue = dm.enqueue(request);
        	// Saved under the DB key, so getEnqueue(DB), polling and stopDownload(DB) find this
        	// download.
        	myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
        }
        else{        	
			// The existing database is looked for in the app's database folder, the parent of
			// user_db.sqlite, not in the download folder.
			String path = activity.getDatabasePath("user_db.sqlite").getParent();
            file = new File(path, "main.sqlite");
            MainMenu dbHelper = new MainMenu(activity, new Settings().getDbFileName(activity));
            
            // Going on without a download needs a non-empty main.sqlite, a StartActivity host and
            // MainMenu's table check to pass.
            if(file.exists() && file.length()>0 && activity instanceof StartActivity && dbHelper.isTableExists()){
            	Log.d(LOG_TAG, "to.length()= "+file.length());
            	// Each no-space branch sends its own analytics event, so the two outcomes can be
            	// told apart.
            	t.send(MapBuilder.createEvent("start", "db updater", "start download - no free space have database", null).build());
            	StartActivity startActivity = (StartActivity) activity;
        		startActivity.finishStart();
        	}
            else{
            	t.send(MapBuilder.createEvent("start", "db updater", "start download - no free space no database", null).build());
            	AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
                
                long availMb = available/(1024*1024);
                // The needed size shown is doubled too. For example, 30,000,000 bytes shows as
                // 57.22 Mb.
                mAlertDialog.setMessage(activity.getString(R.string.map_no_space_1) + String.format("%.2f", fileDataSize*2/(float)(1024 * 1024))+ " Mb, " + activity.getString(R.string.map_no_space_2) + availMb + " Mb");
                mAlertDialog.setPositiveButton("OK", new DbNoSpaceOkListener(this));
                mAlertDialog.show();
            }    

            // Closed after both no-space branches; the download branch never opens it.
            dbHelper.closeDatabase();        
        }
	}
	
	/**
	 * Clearing the flag first ends any polling loop at its next pass. The id removed is the last
	 * one saved for the type.
	 */
	public void stopDownload(int objectType){
		downloading = false;		
		dm.remove(getEnqueue(objectType));
	}	

	/**
	 * Repeats beginDownload's else branch once the user accepts, but with onlyWifi false so the
	 * request may use any network.
	 */
	static class NoWifiConfirmListener implements DialogInterface.OnClickListener{

		final DownloadHelper helper;	

		final float fileDataSize;
		final String fileUrl, fileName;
		final int objectType;

		/**<b>float fileDataSize</b> - file size in bytes;<br>
		 * <b>String fileUrl</b> - vectorFilePath;<br> 
		 * <b>String fileName</b> - vectorFileName;<br>
		 * <b>int objectType</b> - VECTOR_MAP or RASTER_MAP or DB.<br>
		 */
		NoWifiConfirmListener(DownloadHelper helper, float fileDataSize, String fileUrl, String fileName, int objectType){
			this.helper = helper;	

			this.fileDataSize = fileDataSize;
			this.fileUrl = fileUrl;
			this.fileName = fileName;
			this.objectType = objectType;
		}

		@Override
	    public void onClick(DialogInterface dialog, int id) {		 
	    	helper.startDownload(fileDataSize, fileUrl, fileName, false, objectType);
			helper.registerProgressForMapButton();
			helper.registerFragmentForRightDrawer();
	    }
	}

	static class NoWifiCancelListener implements DialogInterface.OnClickListener{

		final DownloadHelper helper;	

		NoWifiCancelListener(DownloadHelper helper){
			this.helper = helper;	
		}

		/**
		 * Cancel downloads nothing and only makes a map host recheck its offline map status.
		 */
		@Override
	    public void onClick(DialogInterface dialog, int which) {            
			if(helper.activity instanceof BaseMapActivity){
	    		BaseMapActivity baseMapActivity = (BaseMapActivity) helper.activity;
	    		baseMapActivity.checkOfflineMapStatus();
	    	}            
	    }
	}

	static class NoSpaceOkListener implements DialogInterface.OnClickListener{

		final DownloadHelper helper;	

		NoSpaceOkListener(DownloadHelper helper){
			this.helper = helper;	
		}

		/**
		 * OK only closes the dialog; nothing is downloaded after a failed space check.
		 */
		@Override
	    public void onClick(DialogInterface dialog, int id) {
	    }
	}

	static class DbNoSpaceOkListener implements DialogInterface.OnClickListener{

		final DownloadHelper helper;	

		DbNoSpaceOkListener(DownloadHelper helper){
	    	this.helper = helper;
	    }

		@Override
	    public void onClick(DialogInterface dialog, int id) {
	    	// The download receiver is unregistered first because the activity finishes here
	    	// without the database download.
	    	if(helper.activity instanceof StartActivity){
	    		helper.activity.unregisterReceiver(((StartActivity) helper.activity).downloadReceiver);
	    	}
	    	helper.activity.finish();
	    }
	}

	/**
	 * Polls DownloadManager every second for the saved id of one object type. It stops when the
	 * download succeeds, fails, disappears or downloading is cleared.
	 */
	static class ProgressPoller implements Runnable {

		final DownloadHelper helper;	

		final int objectType;
		final DownloadButton button;
		final ProgressBar progressBar;
		final TextView textProgress;

		ProgressPoller(DownloadHelper helper, int objectType, DownloadButton button, ProgressBar progressBar, TextView textProgress){
			this.helper = helper;	
			this.objectType = objectType;
			this.button = button;
			this.progressBar = progressBar;
			this.textProgress = textProgress;
		}

		public void run() {
			Log.d(helper.LOG_TAG, "START NEW THREAD");

			// Set on the new thread, so polling runs even after an earlier stopDownload.
			helper.downloading = true;

			while(helper.downloading){

				// The sleep comes before the query. A stop during the sleep still lets one more
				// query and update run.
				SystemClock.sleep(1000);

				DownloadManager.Query q = new DownloadManager.Query();
				// Reread each pass, so a newer download of the same type saved meanwhile is picked
				// up.
				final long enqueue = helper.getEnqueue(objectType);
				Log.d(helper.LOG_TAG, "enqueue = " + enqueue);
				q.setFilterById(enqueue);
				final Cursor cursor = helper.dm.query(q);

				if (cursor.moveToFirst()) {
					final int bytes_downloaded = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					final int bytes_total = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

					final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// A final status still posts one last update below before the loop exits.
					if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
						helper.downloading = false;
					}

					// Multiplied as a long to avoid int overflow. For example, 5,000,000 of 20,000,000
					// bytes gives 25. While the total is unknown (-1 or 0) the progress is 0.
					final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;						


					// Views may only be touched on the UI thread, so the values are handed over in
					// a ProgressUpdate.
					helper.activity.runOnUiThread(new ProgressUpdate(this, bytes_downloaded, bytes_total, dl_progress));
				}
				else{
					helper.downloading = false;
				}

				cursor.close();
			}
		}

	}

	/**
	 * Applies one polled result to whichever views were given. Each view is skipped once
	 * downloaded equals total, so a finished download's 100% is never shown and the views keep
	 * their previous value.
	 */
	static class ProgressUpdate implements Runnable {

		final ProgressPoller task;	

		final int bytesDownloaded;
		final int bytesTotal;
		final int progress;

		ProgressUpdate(ProgressPoller task, int bytesDownloaded, int bytesTotal, int progress){
			this.task = task;	
			this.bytesDownloaded = bytesDownloaded;
			this.bytesTotal = bytesTotal;
			this.progress = progress;		
		}

		public void run() {
			// The button switches to its cancel form, showing the percentage, while bytes remain.
			if(task.button != null && bytesDownloaded != bytesTotal){
				task.button.setType("cancel", progress);		
			}
			if(task.progressBar != null && bytesDownloaded != bytesTotal){						    		
				task.progressBar.setProgress(progress);
	    	}
			if(task.textProgress != null && bytesDownloaded != bytesTotal){	
				task.textProgress.setText(progress + "%");							    		
	    	}
		}
	}
}
