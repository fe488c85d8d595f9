/*
 * Maps the easy_search table in user_db.sqlite; its schema matches the history table plus a
 * required is_history flag.
 */
package com.beldario.appid1507.database;

import android.content.Context;

import com.beldario.appid1507.helper.Settings;

public class EasySearchTable extends DbManager {
	public EasySearchTable(Context context) {
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// is_history is NOT NULL like the rest, so every insert must set it or DbManager.insert
		// returns -1.
		return	"CREATE TABLE easy_search (" +
					"_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"name TEXT NOT NULL , " +
					"address TEXT NOT NULL, " +
					"server_id TEXT NOT NULL, " +
					"latitude TEXT NOT NULL, " +
					"longitude TEXT NOT NULL, " +
					"map_id TEXT NOT NULL, " +
					"is_history BOOL NOT NULL" +
				")";
	}

	@Override
	public String getTableName() {
		return "easy_search";
	}
	
	/**
	 * Eight columns in schema order, for select.
	 */
	public final String[] ALL_COLUMNS = {"_id", "name", "address", "server_id", "latitude", "longitude", "map_id", "is_history"};

}
