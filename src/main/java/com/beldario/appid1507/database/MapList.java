/*
 * Maps the map_list table of the given database file at the default version.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MapList extends DbManager {
    public MapList(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// map_id is a separate INTEGER column from the autoincrement id key.
		return	"CREATE TABLE map_list (" +
                    "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                    "map_id INTEGER , " +
                    "map_name TEXT, " +
                    "map_icon TEXT" +
                ")";
	}

	@Override
	public String getTableName() {
		return "map_list";
	}

}
