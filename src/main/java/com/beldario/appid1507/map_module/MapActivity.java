/*
 * Normal-mode map screen that lists one map's markers with distances from markerFilter, reading
 * them from the local database and refreshing them after a Foursquare sync. onCreate starts
 * FoursquareService for the current map and registers venuesReceiver for its completion broadcast.
 * The receiver then reloads items with getMapItems, rebuilds the list adapter through
 * onLocationChanged and reloads the map content. getMapItems picks its query from serverId first,
 * then from searchQuery.
 */
package com.beldario.appid1507.map_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.database.VersionTable;

import java.util.HashMap;

public class MapActivity extends BaseMapActivity {
	final String logTag = "MapActivity";
	protected MapAdapter adapter;
	public final String displayMode = "Normal";
	/**
	 * Last position passed to onLocationChanged; the sync receiver, onCreate and onResume reuse
	 * it.
	 */
	private Location lastLocation;

	public MapActivity() {
		super();
		mapType = "Normal";
	}

	/**
	 * The map's points are brought up to date with the Foursquare venues around the user (or the
	 * guide's centre); the list follows when the sync is done.
	 */
	BroadcastReceiver venuesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getMapItems stores its result in mapItems, which onLocationChanged reads next, so
			// this order matters.
			getMapItems();
			// lastLocation is passed on as is, even when no location has arrived yet and it is
			// still null.
			onLocationChanged(lastLocation, circleView, smallCircleView);
			loadMapContent();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty mapId skips both registration and sync; onDestroy tests the same condition so
		// it only unregisters a receiver that was registered here.
		if (!mapId.equals("")) {
			registerReceiver(venuesReceiver, new IntentFilter("com.beldario.SYNC_COMPLETE"));
			Intent sync = new Intent(this, FoursquareService.class);
			sync.putExtra("mapId", mapId);
			// While lastLocation is still null no coordinates are sent, and the service then
			// searches around the saved map centre.
			if (lastLocation != null) {
				sync.putExtra("latitude", lastLocation.getLatitude());
				sync.putExtra("longitude", lastLocation.getLongitude());
			}
			startService(sync);
		}
	}

	@Override
	public void onDestroy() {
		if (!mapId.equals("")) {
			unregisterReceiver(venuesReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected BaseAdapter createListAdapter() {
		// Null until onLocationChanged has built an adapter from a non-empty item list.
		return adapter;
	}

	@Override
	protected void onLocationChanged(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		lastLocation = location;
		Log.d(logTag, "data.size()= " + (mapItems != null ? mapItems.size() : 0));
		// With no items the previous adapter and buttons are left as they were.
		if (mapItems != null && mapItems.size() > 0) {
			hideButtons();
			setupMapButton(1);
			adapter = new MapAdapter(this, markerFilter.calculateDistances(location, mapItems), circleView, smallCircleView);
			if (listView != null)
				listView.setAdapter(adapter);
		}
	}

	@Override
	protected void showMapDetails(HashMap<String, String> map, RelativeLayout mapDetails, View mapView, GoogleMap googleMap) {
		if (mapViewController != null) {
			mapViewController.showMapDetails(map, mapDetails, mapView, googleMap);
		}
	}

	@Override
	protected void loadMapContent() {
		if (mapViewController != null) {
			mapViewController.loadContent();
		}
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		// Besides loading data, this shows the text query bar with the current search or hides it
		// when there is none.
		boolean withQuery = false;
		if (searchQuery != null && !searchQuery.equals("")) {
			withQuery = true;
			if (textQuery != null && textQueryLayout != null) {
				textQuery.setText(searchQuery);
				textQueryLayout.setVisibility(View.VISIBLE);
				textQueryLayout.bringToFront();
			}
		}
		else {
			if (textQueryLayout != null) {
				textQueryLayout.setVisibility(View.GONE);
			}
		}

		// The version only changes select1, used for the serverId lookup in the markers table;
		// versions above 1 add the descriptionAuthor, website, rating and author columns.
		int dbVersion = 0;
		DbManager dbManager = new VersionTable(this, mainDbFileName);
		if (dbManager.isTableExists()) {
			String[] select = { "sqlite" };
			SparseArray<HashMap<String, String>> sqliteArray = dbManager.select(select);
			if (sqliteArray != null && sqliteArray.size() != 0)
				dbVersion = Integer.valueOf(sqliteArray.get(0).get("sqlite"));
		}

		dbManager.closeDatabase();
		String[] select1;
		if (dbVersion > 1) {
			select1 = new String[] {
					"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "descriptionAuthor", "website", "ratingPlus",
					"ratingMinus", "author"
			};
		}
		else {
			select1 = new String[] {
					"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"
			};
		}

		dbManager = new MarkersTable(this, mainDbFileName);
		DbManager dbManager2 = new UserTable(this);
		String select2[] = {
				"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "recommended"
		};

		if (serverId != null) {
			String[] where1 = {
				serverId
			};
			mapItems = dbManager2.select(select2, "server_id=?", where1, null, null, "id", null);
			// Falls back to the markers table when the user table has no row with that server id.
			if (mapItems.size() == 0) {
				mapItems = dbManager.select(select1, "server_id=?", where1, null, null, "id", null);
			}
		}
		else {
			if (withQuery) {
				// The second pattern capitalises the first letter, so a query of cafe also tries
				// Cafe; SQLite's LIKE already ignores ASCII case by default.
				String text = searchQuery.substring(0, 1).toUpperCase() + searchQuery.substring(1);
				String whereArgs1[] = {
						mapId, "%" + searchQuery + "%", "%" + text + "%"
				};
				mapItems = dbManager.select(select2, "map_id=? AND (name LIKE ? OR name LIKE ?)", whereArgs1, null, null, "id", null);
			}
			else {
				String[] where2 = {
					mapId
				};
				mapItems = dbManager.select(select2, "map_id=?", where2, null, null, "id", null);
			}
		}

		dbManager.closeDatabase();
		dbManager2.closeDatabase();
		return mapItems;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_listview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.map_favorite_list_action_bar_search:
			super.showTextSearchDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
		if (adapter != null) {
			logger.info("Refresh ListView");
			// Reuses the existing adapter and only swaps in items with distances recomputed from
			// the last location.
			adapter.setItems(markerFilter.calculateDistances(lastLocation, mapItems));
		}
	}

	@Override
	public void setActionBarTitle() {
	}

}
