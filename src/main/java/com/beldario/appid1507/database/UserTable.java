/*
 * Maps the markers table of user_db.sqlite, a richer schema than MarkersTable defines for other
 * files under the same table name.
 */
package com.beldario.appid1507.database;

import android.content.Context;

import com.beldario.appid1507.helper.Settings;

public class UserTable extends DbManager {
	public UserTable(Context context) {
		// Opens user_db.sqlite at Settings.USER_DB_VERSION; if this is the first helper to open a
		// new file, onCreate builds markers here.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// Same first twenty columns as MarkersTable plus contact, hours and description-source
		// fields; name, latitude and longitude must be set on every insert.
		return	"CREATE TABLE markers (" +
					"id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"icon_url , " +
					"name NOT NULL , " +
					"latitude FLOAT NOT NULL, " +
					"longitude FLOAT NOT NULL, " +
					"more_info_url, " +
					"description," +
					"favorite BOOL, " +
					"map_name TEXT, " +
					"map_id INTEGER, " +
					"recommended BOOL, " +
					"user_point BOOL, " +
		            "server_id INTEGER, " +
		            "country , " +
		            "city , " +
		            "address, " +
					"gallery, " +
					"gallery_author TEXT, " +
		            "author TEXT, " +
		            "updated BOOL, " +
                    "tel_ext TEXT, " +
                    "website, " +
                    "email, " +
                    "opening_hours, " +
                    "descriptionUrl TEXT, " +
                    "descriptionAuthor INTEGER" +
                ")";
	}

	@Override
	public String getTableName() {
		return "markers";
	}

    /**
     * All 26 columns in schema order; RoutePointsTable.allUserColumns repeats them and appends
     * five more.
     */
    public static final String[] allUserColumns =  {"id", "icon_url", "name", "latitude", "longitude", "more_info_url",
		            "description", "favorite", "map_name", "map_id", "recommended", "user_point", "server_id",
                    "country", "city", "address", "gallery", "gallery_author", "author", "updated", "tel_ext", "website", "email",
                    "opening_hours", "descriptionUrl", "descriptionAuthor"};
}
