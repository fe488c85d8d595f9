/*
 * Loads the points for the base map screen from the user table: rows marked as favourites or as
 * the user's own points. It stores them in mapItems for the inherited list and map code, and
 * titles the action bar.
 */
package com.beldario.appid1507.map_module;

import android.util.SparseArray;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.UserTable;

import java.util.HashMap;

/**
 * The user's favourite points and own points, on a list and a map.
 */
public class FavoriteMapActivity extends MapActivity {

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		UserTable userTable = new UserTable(this);
		// The table is created first, so the select has a table to read on first use.
		userTable.createTableIfNotExists();
		// A row qualifies when either favorite or user_point is "1".
		mapItems = userTable.select(new String[] { "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url",
				"favorite", "id", "map_id", "map_name", "recommended" }, "favorite=? OR user_point=?", new String[] { "1", "1" }, "id");
		// The database is closed as soon as the rows are read.
		userTable.closeDatabase();
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.default_favorite);
		}
	}
}
