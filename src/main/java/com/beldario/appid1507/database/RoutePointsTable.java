/*
 * Maps the route_points table of user_db.sqlite: the user marker schema of UserTable extended with
 * rating counts, route_id, my_order and distance.
 */
package com.beldario.appid1507.database;

import android.content.Context;

import com.beldario.appid1507.helper.Settings;

public class RoutePointsTable extends DbManager {
	public RoutePointsTable(Context context) {
		// Shares user_db.sqlite and its version with the other user tables, so this table exists
		// only after its own onCreate, createTable or createTableIfNotExists call.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// Only name, latitude and longitude are NOT NULL; every other column may be left out of an
		// insert.
		return	"CREATE TABLE route_points (" +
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
                    "descriptionAuthor INTEGER, " +
                    "ratingPlus INTEGER," +
                    "ratingMinus INTEGER, " +
                    "route_id INTEGER, " +
                    "my_order INTEGER, " +
                    "distance TEXT" +
				")";
	}

	@Override
	public String getTableName() {
		return "route_points";
	}

    /**
     * Static list of all 31 schema columns in table order, usable without an instance; passed to
     * select, each row map gets every column.
     */
    public static final String[] allUserColumns =  {"id", "icon_url", "name", "latitude", "longitude", "more_info_url",
            "description", "favorite", "map_name", "map_id", "recommended", "user_point", "server_id",
            "country", "city", "address", "gallery", "gallery_author", "author", "updated", "tel_ext", "website", "email",
            "opening_hours", "descriptionUrl", "descriptionAuthor", "ratingPlus", "ratingMinus", "route_id", "my_order", "distance"};
}
