/*
 * Keeps one map's Foursquare markers in the local database in step with results from the
 * Foursquare venue search. onHandleIntent first checks a per-map timestamp in preferences and the
 * stored sqlite schema version, then picks the search point and fetches and parses the JSON. It
 * deletes the map's previous Foursquare rows and inserts or updates up to 50 venues, using
 * findMarkerIdNear to reuse a marker lying close by. Success saves the timestamp and broadcasts
 * com.beldario.SYNC_COMPLETE; early stops through sendSyncError broadcast com.beldario.SYNC_ERROR
 * instead, while the three returns taken when the JSON lacks an object, response or venues
 * broadcast nothing.
 */
package com.beldario.appid1507.map_module;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.VersionTable;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * IntentService handles intents one at a time on its worker thread, so the network and database
 * work in onHandleIntent stays off the main thread.
 */
public class FoursquareService extends IntentService {
	final String logTag = "FoursquareService";

	public FoursquareService() {
		super("FoursquareService");
	}

	/**
	 * Returns the id of the first marker of the given map lying under 150 metres from (lat, lng),
	 * or -1 when none does; distances come from Location.distanceTo, not from a flat
	 * approximation.
	 */
	private int findMarkerIdNear(float lat, float lng, MarkersTable markerTable, String currentMapId) {
		int foundMarkerId = -1;
		Location foundLocation = new Location("point A");
		foundLocation.setLatitude(lat);
		foundLocation.setLongitude(lng);
		String[] columns = {
				"latitude", "longitude", "id"
		};
		String[] whereArgs = {
				currentMapId
		};
		// Each row maps column name to a string value, so coordinates and id are parsed back from
		// text below.
		SparseArray<HashMap<String, String>> markers = markerTable.select(columns, "map_id=?", whereArgs);

		for (int j = 0; j < markers.size(); j++) {
			HashMap<String, String> marker = markers.get(j);
			Location markerLocation = new Location("point B");
			markerLocation.setLatitude(Float.parseFloat(marker.get("latitude")));
			markerLocation.setLongitude(Float.parseFloat(marker.get("longitude")));
			// Example: a marker 120 m away matches and ends the scan; one at 150 m or more leaves
			// the result at -1 and the scan goes on.
			if (foundLocation.distanceTo(markerLocation) < 150.0F) {
				foundMarkerId = Integer.parseInt(marker.get("id"));
				break;
			}
			else
				foundMarkerId = -1;
		}
		return foundMarkerId;
	}

	/**
	 * MapActivity's receiver listens for SYNC_COMPLETE, not this action, so there a failed sync
	 * just means no list refresh.
	 */
	private void sendSyncError() {
		Intent intent = new Intent("com.beldario.SYNC_ERROR");
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyPreferencesManager pm = new MyPreferencesManager(this);

		String mapId = intent.getStringExtra("mapId");
		// Unless the stored centre strings parse as numbers, Double.valueOf throws here before any
		// sync work is done.
		Double latitudeCenter = Double.valueOf(pm.loadStringPreferences("latitude_center"));
		Double longitudeCenter = Double.valueOf(pm.loadStringPreferences("longitude_center"));
		// Without these extras the search point is 0,0, which the distance check below then
		// replaces with the saved centre unless that centre lies within 300 km of 0,0.
		Double latitude = intent.getDoubleExtra("latitude", 0);
		Double longitude = intent.getDoubleExtra("longitude", 0);

		// The key includes the map id, so each map is throttled on its own; 0 means no successful
		// sync has been recorded for it.
		long updateTime = pm.loadLongPreferences("foursquare_update_time_" + mapId);
		long currentTime = System.currentTimeMillis();
		Log.d(logTag, "savedTime= " + updateTime);
		Log.d(logTag, "currentTime= " + currentTime);

		// Минимальный интервал между обновлениями
		long delta = 1000 * 60 * 10;

		// Example: a last sync 4 minutes ago gives 240000 ms < 600000 ms, so the run ends with
		// SYNC_ERROR; after 10 minutes or more it goes ahead.
		if (updateTime != 0 && ((currentTime - updateTime) < delta)) {
			sendSyncError();
			return;
		}

		// Проверяем расширенность бд
		int sqliteVersion = 0;
		// The version table is closed again before any network call; the markers table is only
		// opened after a response has been parsed.
		DbManager dbManager = new VersionTable(this, new Settings().getDbFileName(this));
		if (dbManager.isTableExists()) {
			String[] select = { "sqlite" };
			SparseArray<HashMap<String, String>> sqliteArray = dbManager.select(select);
			if (sqliteArray != null && sqliteArray.size() != 0)
				sqliteVersion = Integer.valueOf(sqliteArray.get(0).get("sqlite"));
		}
		dbManager.closeDatabase();
		// Если таблицы еще нет, то версия 0
		// Если версия ниже 7
		if (sqliteVersion < 7) {
			sendSyncError();
			return;
		}

		// Если точка далеко от центра карты, ищем от центра карты
		Location centerLocation = new Location("A point");
		centerLocation.setLatitude(latitudeCenter);
		centerLocation.setLongitude(longitudeCenter);

		Location requestedLocation = new Location("B point");
		requestedLocation.setLatitude(latitude);
		requestedLocation.setLongitude(longitude);

		// Example: a user 500 km from the stored centre is searched around the centre instead,
		// while one 20 km away is searched around their own position.
		if (!(centerLocation.distanceTo(requestedLocation) < 300000.0F)) {
			latitude = latitudeCenter;
			longitude = longitudeCenter;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20150112&ll=");
		// Double's string form is locale-independent, so ll always gets a dot as decimal separator
		// and a comma between latitude and longitude.
		sb.append(latitude);
		sb.append(",");
		sb.append(longitude);
		sb.append("&categoryId=4bf58dd8d48988d1fd941735");

		String url = sb.toString();
		HttpGet httpGet = new HttpGet(url);
		InputStream inputStream = null;
		String result = null;
		// The client_secret value is masked with *** so the credential does not reach the log.
		Log.d(logTag, "parse url= " + url.replaceAll("client_secret=[^&]*", "client_secret=***"));

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// BufferedHttpEntity copies the body into memory, so the reading below no longer
			// depends on the open connection stream.
			httpEntity = new BufferedHttpEntity(httpEntity);
			inputStream = httpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			sb = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}

			inputStream.close();
			result = sb.toString();
			JSONParser parser = new JSONParser();
			// A top level that is valid JSON but not an object raises ClassCastException, which
			// none of the three catch clauses below handle.
			JSONObject response = (JSONObject) parser.parse(result);
			if (response == null)
				return;
			JSONObject records = (JSONObject) response.get("response");
			if (records == null)
				return;
			JSONArray recordsArray = (JSONArray) records.get("venues");
			if (recordsArray == null)
				return;

			float foundLatitude, foundLongitude;

			// Удаление предыдущих
			MarkersTable markerTable = new MarkersTable(this, new Settings().getDbFileName(this));
			// Only rows with author Foursquare for this map are removed; markers of other authors
			// stay and may be overwritten below when a venue lies near them.
			int deleted = markerTable.delete("author=? AND map_id=?", new String[] {
					"Foursquare", mapId
			});
			Log.d(logTag, "Удалено маркеров= " + deleted);

			// Caps the import at 50 venues: 80 returned gives 50, 12 gives 12.
			int count = recordsArray.size() < 50 ? recordsArray.size() : 50;

			for (int i = 0; i < count; i++) {
				JSONObject foundObj = (JSONObject) recordsArray.get(i);
				if (foundObj != null) {
					JSONObject foundLocationObj = (JSONObject) foundObj.get("location");
					// A venue without location, contact or name aborts the loop and closes the
					// table. Rows written so far stay, deleted markers are not restored, and the
					// timestamp is not saved.
					if (foundLocationObj == null) {
						markerTable.closeDatabase();
						sendSyncError();
						return;
					}
					foundLatitude = Float.parseFloat(foundLocationObj.get("lat").toString());
					foundLongitude = Float.parseFloat(foundLocationObj.get("lng").toString());
					// This runs after the delete, so a match can only be a marker of another
					// author or one written earlier in this loop; a match turns the insert into an
					// update of that row with author set to Foursquare.
					int markerIdToReplace = findMarkerIdNear(foundLatitude, foundLongitude, markerTable, mapId);

					JSONObject foundContactObj = (JSONObject) foundObj.get("contact");
					if (foundContactObj == null) {
						markerTable.closeDatabase();
						sendSyncError();
						return;
					}

					ContentValues cv = new ContentValues();

					// Columns with no Foursquare source get empty or false values; country, city,
					// tel_ext and address are put only when present, so on an update the row keeps
					// its previous values for those absent ones.
					cv.put("icon_url", "");
					if (foundObj.get("name") == null) {
						markerTable.closeDatabase();
						sendSyncError();
						return;
					}
					cv.put("name", foundObj.get("name").toString());
					cv.put("latitude", foundLatitude);
					cv.put("longitude", foundLongitude);
					cv.put("more_info_url", "");
					cv.put("description", "");
					cv.put("descriptionUrl", "");
					cv.put("descriptionAuthor", "");
					cv.put("favorite", false);
					cv.put("map_name", "");
					cv.put("map_id", mapId);
					cv.put("recommended", false);
					cv.put("user_point", false);
					cv.put("server_id", foundObj.get("id").toString());
					// TODO - Support null /\/\!!!
					if (foundLocationObj.get("country") != null) {
						cv.put("country", foundLocationObj.get("country").toString());
					}
					if (foundLocationObj.get("city") != null) {
						cv.put("city", foundLocationObj.get("city").toString());
					}
					cv.put("tel", "");
					if (foundContactObj.get("formattedPhone") != null) {
						cv.put("tel_ext", foundContactObj.get("formattedPhone").toString());
					}
					if (foundObj.get("url") != null) {
						cv.put("website", foundObj.get("url").toString());
					}
					else {
						cv.put("website", "");
					}
					cv.put("opening_hours", "");
					cv.put("email", "");
					if (foundLocationObj.get("address") != null) {
						cv.put("address", foundLocationObj.get("address").toString());
					}
					cv.put("gallery", "");
					cv.put("gallery_author", "");
					cv.put("author", "Foursquare");
					cv.put("ratingPlus", 0);
					cv.put("ratingMinus", 0);

					// -1 from findMarkerIdNear means no marker within 150 m, so a new row is
					// added.
					if (markerIdToReplace == -1) {
						markerTable.insert(cv);
					}
					else {
						markerTable.update(cv, "id=?", new String[] {
							String.valueOf(markerIdToReplace)
						});
					}
				}
			}
			// The timestamp is saved only here, after the loop finishes, so any run that stops
			// earlier leaves the next intent free to sync again at once.
			markerTable.closeDatabase();
			pm.saveLongPreferences("foursquare_update_time_" + mapId, currentTime);

			Intent syncComplete = new Intent("com.beldario.SYNC_COMPLETE");
			sendBroadcast(syncComplete);
		}
		catch (ClientProtocolException e) {
			sendSyncError();
		}
		catch (IOException e) {
			sendSyncError();
		}
		catch (ParseException e) {
			sendSyncError();
		}
	}
}
