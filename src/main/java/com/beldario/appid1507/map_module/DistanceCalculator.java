package com.beldario.appid1507.map_module;

import android.content.Context;
import android.location.Location;
import android.util.SparseArray;

import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Distances from the user's location to marker rows. Without a location the guide's centre
 * (latitude_center, longitude_center) is the origin; without either every distance is 0.
 */
public class DistanceCalculator {

	MyPreferencesManager preferences;

	public DistanceCalculator() {
	}

	public DistanceCalculator(MyPreferencesManager preferences) {
		this.preferences = preferences;
	}

	/**
	 * The rows with their distance in km, nearest first. A row without coordinates gets 0.
	 */
	public DistanceResult[] calculateDistances(Location location, SparseArray<HashMap<String, String>> items) {
		if (items == null) {
			return new DistanceResult[0];
		}
		Location origin = location != null ? location : centre();
		DistanceResult[] results = new DistanceResult[items.size()];
		for (int i = 0; i < items.size(); i++) {
			HashMap<String, String> item = items.valueAt(i);
			Location point = toLocation(item.get("latitude"), item.get("longitude"));
			double distance = origin != null && point != null ? origin.distanceTo(point) / 1000.0 : 0;
			results[i] = new DistanceResult(item, distance);
		}
		if (origin != null) {
			Arrays.sort(results, new Comparator<DistanceResult>() {
				@Override
				public int compare(DistanceResult a, DistanceResult b) {
					return Double.compare(a.distance, b.distance);
				}
			});
		}
		return results;
	}

	/**
	 * "x.xx km" from the current location to the marker with this server id, or "" when either is
	 * unknown.
	 */
	public String getDistanceText(Context context, String serverId) {
		HashMap<String, String> marker = findMarker(context, serverId);
		LocationTracker tracker = new LocationTracker(context, "DistanceCalculator");
		Location location = tracker.getLocation();
		tracker.stop();
		Location point = marker == null ? null : toLocation(marker.get("latitude"), marker.get("longitude"));
		if (location == null || point == null) {
			return "";
		}
		return String.format("%.2f", location.distanceTo(point) / 1000.0) + " km";
	}

	/**
	 * The name of the category (map) that the marker with this server id belongs to.
	 */
	public String getTypeName(Context context, String serverId) {
		HashMap<String, String> marker = findMarker(context, serverId);
		return marker == null || marker.get("map_name") == null ? "" : marker.get("map_name");
	}

	/**
	 * True when the point has no coordinates to show on a map.
	 */
	public boolean imDisplayNoPoints(DistanceResult point) {
		return toLocation(point.data.get("latitude"), point.data.get("longitude")) == null;
	}

	private HashMap<String, String> findMarker(Context context, String serverId) {
		MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context));
		SparseArray<HashMap<String, String>> rows = markersTable.select(
				new String[] { "latitude", "longitude", "map_name" }, "server_id = ?", new String[] { serverId });
		markersTable.closeDatabase();
		return rows.size() > 0 ? rows.get(0) : null;
	}

	private Location centre() {
		if (preferences == null) {
			return null;
		}
		return toLocation(preferences.loadStringPreferences("latitude_center"),
				preferences.loadStringPreferences("longitude_center"));
	}

	private static Location toLocation(String latitude, String longitude) {
		try {
			double lat = Double.parseDouble(latitude);
			double lon = Double.parseDouble(longitude);
			if (lat == 0 && lon == 0) {
				return null;
			}
			Location location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(lon);
			return location;
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}
}
