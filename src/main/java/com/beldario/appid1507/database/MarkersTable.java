/*
 * Maps the markers table of a given database file and publishes column-name constants for six of
 * its columns.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MarkersTable extends DbManager {
    /**
     * Each constant equals a column name in the schema below, so it can be passed to select or
     * used as a ContentValues key.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ADDRESS = "address";

    public MarkersTable(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// name, latitude and longitude are NOT NULL, so DbManager.insert returns -1 for a row
		// lacking any of them; markers_virtual copies these and server_id from this table.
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
		            "updated BOOL" +
                ")";
	}

	@Override
	public String getTableName() {
		return "markers";
	}

}
