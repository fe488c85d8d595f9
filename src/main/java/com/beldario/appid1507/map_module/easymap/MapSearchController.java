package com.beldario.appid1507.map_module.easymap;

import android.content.ContentValues;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.AddressTable;
import com.beldario.appid1507.database.AddressVirtualTable;
import com.beldario.appid1507.database.EasySearchHistoryTable;
import com.beldario.appid1507.database.EasySearchTable;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.MarkersVirtualTable;
import com.beldario.appid1507.database.VersionTable;
import com.beldario.appid1507.map_module.MapPlace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main map's search: markers, then categories, then addresses (offline table and the online
 * geocoder), listed under the search bar; a chosen result is kept in the history and shown on
 * the map.
 */
public class MapSearchController {

	static final String[] MARKER_COLUMNS = { "name", "latitude", "longitude", "server_id" };
	static final String[] ADDRESS_COLUMNS = { "name", "msa_address", "latitude", "longitude", "server_id" };
	static final String LIMIT = "20";

	EasyMapActivity activity;
	List<MapPlace> searchResults = new ArrayList<MapPlace>();
	int dbVersion;

	MapSearchController(EasyMapActivity activity) {
		this.activity = activity;
		VersionTable versionTable = new VersionTable(activity, activity.mainDbFileName);
		if (versionTable.isTableExistsWithoutCreating()) {
			SparseArray<HashMap<String, String>> rows = versionTable.select(new String[] { "sqlite" });
			if (rows.size() > 0) {
				dbVersion = Integer.parseInt(rows.get(0).get("sqlite"));
			}
		}
		versionTable.closeDatabase();
	}

	void loadHistory() {
		new LoadHistoryTask(this).execute();
	}

	void search(String query) {
		searchResults.clear();
		activity.findViewById(R.id.search_loader).setVisibility(View.VISIBLE);
		new LoadMarkersTask(this, query).execute();
	}

	void onMarkersLoaded(String query) {
		new SearchMapsTask(this, query).execute();
	}

	void onMapsLoaded(String query) {
		new LoadAddressesTask(this, query).execute();
		activity.searchAddressOnline(query);
	}

	/**
	 * Answer of an online geocoder: 0 Yandex, 1 Bing; null when it failed.
	 */
	public void onSearchResult(String json, int provider) {
		new ParseAddressesTask(this, json, provider).execute();
	}

	SparseArray<HashMap<String, String>> findMarkersLatin(String query, MarkersVirtualTable table) {
		return table.select(MARKER_COLUMNS, "markers_virtual MATCH ?", new String[] { query + "*" }, null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> findMarkersNonLatin(String query, MarkersVirtualTable table) {
		return table.select(MARKER_COLUMNS, "name LIKE ? OR name LIKE ?", likeArgs(query), null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> findMarkersInTable(String query, MarkersTable table) {
		return table.select(MARKER_COLUMNS, "name LIKE ? OR name LIKE ?", likeArgs(query), null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> findAddresses(String query, AddressVirtualTable table) {
		return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[] { query + "*" }, null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> findAddressesInTable(String query) {
		AddressTable table = new AddressTable(activity, activity.mainDbFileName);
		SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
		if (table.isTableExistsWithoutCreating()) {
			rows = table.select(ADDRESS_COLUMNS, "msa_address LIKE ? OR msa_address LIKE ?", likeArgs(query), null, null, null, LIMIT);
		}
		table.closeDatabase();
		return rows;
	}

	private static String[] likeArgs(String query) {
		String capitalised = query.isEmpty() ? query : query.substring(0, 1).toUpperCase() + query.substring(1);
		return new String[] { "%" + query + "%", "%" + capitalised + "%" };
	}

	/**
	 * Replaces the kept results with the current ones, then lists them (or shows them on the map).
	 */
	void saveResults(boolean refreshMap) {
		clearSavedResults();
		new SaveItemsTask(this, refreshMap).execute();
	}

	void clearSavedResults() {
		EasySearchTable table = new EasySearchTable(activity);
		table.createTableIfNotExists();
		table.delete();
		table.closeDatabase();
	}

	void showResults() {
		activity.findViewById(R.id.search_loader).setVisibility(View.GONE);
		activity.searchResultsLayout.removeAllViews();
		for (MapPlace place : searchResults) {
			TextView row = (TextView) activity.getLayoutInflater().inflate(R.layout.spinner_layout,
					activity.searchResultsLayout, false);
			row.setText(place.getAddress() == null || place.getAddress().equals(place.getName()) ? place.getName()
					: place.getName() + "\n" + place.getAddress());
			row.setOnClickListener(new SearchClickListener(this, place.getName(), place.getAddress(),
					String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude()), place.getServerId(),
					place.getMapId()));
			activity.searchResultsLayout.addView(row);
		}
		activity.searchResultsLayout.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * A category opens its map; a place goes into the history and is shown alone on the map.
	 */
	void onResultSelected(String name, String address, String latitude, String longitude, String serverId, String mapId) {
		EasySearchHistoryTable history = new EasySearchHistoryTable(activity);
		history.createTableIfNotExists();
		ContentValues cv = new ContentValues();
		cv.put("name", name == null ? "" : name);
		cv.put("address", address == null ? "" : address);
		cv.put("server_id", serverId == null ? "" : serverId);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("map_id", mapId == null ? "" : mapId);
		history.insert(cv);
		history.closeDatabase();
		activity.easySearchController.setSearchMode(false);
		if (mapId != null && !mapId.equals("") && Double.parseDouble(latitude) == 0) {
			activity.resetSearch();
			activity.selectedCategoryId = mapId;
			activity.showSelectedCategory();
			return;
		}
		MapPlace place = new MapPlace();
		place.setName(name);
		place.setAddress(address);
		place.setServerId(serverId);
		place.setMapId(mapId);
		place.setLatitude(Double.parseDouble(latitude));
		place.setLongitude(Double.parseDouble(longitude));
		searchResults.clear();
		searchResults.add(place);
		saveResults(true);
	}
}
