package com.beldario.appid1507.map_module;

import android.os.AsyncTask;

/**
 * Unpacks the downloaded vector map while its map screen is open, then refreshes the screen.
 */
public class UnZipTask extends AsyncTask<Void, Void, Boolean> {

	public boolean unzipStarted = false;
	BaseMapActivity activity;
	String mapFileName;

	public UnZipTask(BaseMapActivity activity, String mapFileName) {
		this.activity = activity;
		this.mapFileName = mapFileName;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		unzipStarted = true;
		return UnZipService.unzip(UnZipService.mapZip(mapFileName));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.checkOfflineMapStatus();
	}
}
