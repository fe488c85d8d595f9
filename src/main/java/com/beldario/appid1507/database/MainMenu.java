/*
 * Maps the main_menu table of the given database file, opened at the default version.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MainMenu extends DbManager {
    public MainMenu(Context context, String dbName) {
        super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// This SQL runs only through createTable, or onCreate when the file is user_db.sqlite;
		// columns without a type accept any value.
		return	"CREATE TABLE main_menu (" +
				"id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
				"icon_url, " +
				"title, " +
				"type, " +
				"url, " +
                "buttons_order INTEGER, " +
                "button_id INTEGER, " +
                "updated BOOL" +
                ")";
	}

	@Override
	public String getTableName() {
		return "main_menu";
	}

}
