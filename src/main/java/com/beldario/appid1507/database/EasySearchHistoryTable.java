/*
 * Maps the easy_search_history table in user_db.sqlite and supplies its schema for onCreate or
 * createTable.
 */
package com.beldario.appid1507.database;

import android.content.Context;

import com.beldario.appid1507.helper.Settings;

public class EasySearchHistoryTable extends DbManager {
	public EasySearchHistoryTable(Context context) {
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// Every column but _id is NOT NULL, so an insert missing any of them makes
		// DbManager.insert return -1.
		return	"CREATE TABLE easy_search_history (" +
					"_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"name TEXT NOT NULL , " +
					"address TEXT NOT NULL, " +
					"server_id TEXT NOT NULL, " +
					"latitude TEXT NOT NULL, " +
					"longitude TEXT NOT NULL, " +
					"map_id TEXT NOT NULL" +
				")";
	}

	@Override
	public String getTableName() {
		return "easy_search_history";
	}
	
	/**
	 * All seven columns in schema order, for select calls that need each field.
	 */
	public final String[] ALL_COLUMNS = {"_id", "name", "address", "server_id", "latitude", "longitude", "map_id"};

}
