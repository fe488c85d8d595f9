/*
 * Binds the shared helper to the map_list_first table; its creation SQL is an empty string.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MapListFirst extends DbManager {
    public MapListFirst(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		return	"";
	}

	@Override
	public String getTableName() {
		return "map_list_first";
	}

}
