package com.beldario.appid1507.start;

import android.os.Environment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.helper.ColorsManager;

import org.json.simple.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads the main JSON of the backend: stores the guide's settings in the preferences, keeps the
 * JSON at <ext>/mobotex/data/main_json_<appId>, and downloads the main database when its hash
 * differs from the installed one or an update is asked for; otherwise it finishes the start.
 * Without an answer it falls back to the installed or bundled database.
 */
public class DbUpdater {

	static final String LOG_TAG = "DbUpdater";
	static final String[] STRING_PREFERENCES = { "latitude_center", "longitude_center", "banner_author",
			"top_banner_url", "telephone", "offline_map_name", "offline_map_url",
			"offline_map_file_size_v2", "offline_map_file_size_mbtiles", "offline_map_scale_mbtiles",
			"offline_map_name_mbtiles", "offline_map_url_mbtiles", "map_zoom", "is_offline_map_paid",
			"start_default_language", "admob_number_banner", "url_prefix" };
	static final String[] INT_PREFERENCES = { "showCart", "map_setting_type_server" };

	StartActivity activity;
	EasyTracker tracker;

	public DbUpdater(StartActivity activity, EasyTracker tracker) {
		this.activity = activity;
		this.tracker = tracker;
	}

	public void onMainJsonLoaded(Object result) {
		if (!(result instanceof JSONObject)) {
			tracker.send(MapBuilder.createEvent("start", "main json", "not loaded", null).build());
			activity.checkDatabase();
			return;
		}
		JSONObject json = (JSONObject) result;
		for (String key : STRING_PREFERENCES) {
			if (json.get(key) != null) {
				activity.preferences.saveStringPreferences(key, json.get(key).toString());
			}
		}
		for (String key : INT_PREFERENCES) {
			if (json.get(key) != null) {
				activity.preferences.saveIntPreferences(key, Integer.parseInt(json.get(key).toString()));
			}
		}
		if (json.get("title_color") != null) {
			new ColorsManager(activity).setTitleColor(ColorsManager.getColorByArray(json.get("title_color"), 255));
		}
		saveJson(json);

		String sqliteUrl = json.get("sqlite_url") == null ? "" : json.get("sqlite_url").toString();
		activity.pendingHash = json.get("sqlite_hash") == null ? "" : json.get("sqlite_hash").toString();
		activity.dbFileSize = json.get("sqlite_size") == null ? 0 : Float.parseFloat(json.get("sqlite_size").toString());
		String installedHash = activity.preferences.loadStringPreferences(activity.sqliteHashKey);
		if (!sqliteUrl.equals("") && (!activity.pendingHash.equals(installedHash)
				|| activity.preferences.loadIntPreferences("is_db_need_update") == 1)) {
			activity.startDbDownload(activity.dbFileSize, sqliteUrl);
		} else {
			activity.checkDatabase();
		}
	}

	private void saveJson(JSONObject json) {
		File dir = new File(Environment.getExternalStorageDirectory(), "mobotex/data");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "main_json_" + activity.appId));
			out.write(json.toJSONString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "main json not saved: " + e);
		}
	}
}
