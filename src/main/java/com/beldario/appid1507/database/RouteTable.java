/*
 * Maps the route table of user_db.sqlite and replaces the base upgrade step.
 */
package com.beldario.appid1507.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldario.appid1507.helper.Settings;

public class RouteTable extends DbManager {
	public RouteTable(Context context) {
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		return	"CREATE TABLE route (" +
					"id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"name TEXT NOT NULL , " +
					"type TEXT NOT NULL, " +
					"app_id INTEGER NOT NULL" +
				")";
	}

	@Override
	public String getTableName() {
		return "route";
	}

	/**
	 * Overrides DbManager.onUpgrade without calling it, so coupons is not dropped when this helper
	 * performs the upgrade; any version rise adds app_id, giving existing routes 0.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
		if (newVersion > oldVersion) {
			db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
		}
	}
}
